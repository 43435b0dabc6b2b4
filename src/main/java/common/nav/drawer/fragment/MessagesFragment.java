package common.nav.drawer.fragment;

import androidx.fragment.app.Fragment;

/**
 * The drawer's messages section, placed in the drawer screens' frame.
 */
public class MessagesFragment extends Fragment {
}
