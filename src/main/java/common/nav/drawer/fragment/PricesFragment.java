package common.nav.drawer.fragment;

import androidx.fragment.app.Fragment;

/**
 * The drawer's prices section, placed in the drawer screens' frame.
 */
public class PricesFragment extends Fragment {
}
