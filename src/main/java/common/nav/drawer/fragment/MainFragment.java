package common.nav.drawer.fragment;

import androidx.fragment.app.Fragment;

/**
 * The drawer's main section, placed in the drawer screens' frame.
 */
public class MainFragment extends Fragment {
}
