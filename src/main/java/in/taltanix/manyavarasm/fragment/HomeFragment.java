package in.taltanix.manyavarasm.fragment;

import androidx.fragment.app.Fragment;

/**
 * The home section's place in the container; the store tabs of MenuActivity are the home screen.
 */
public class HomeFragment extends Fragment {
}
