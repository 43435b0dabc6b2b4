package common.nav.drawer.fragment;

import androidx.fragment.app.Fragment;

/**
 * The drawer's settings section, placed in the drawer screens' frame.
 */
public class SettingsFragment extends Fragment {
}
