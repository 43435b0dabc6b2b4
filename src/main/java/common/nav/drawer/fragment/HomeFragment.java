package common.nav.drawer.fragment;

import androidx.fragment.app.Fragment;

/**
 * The drawer's home section, placed in the drawer screens' frame.
 */
public class HomeFragment extends Fragment {
}
