package navigation;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.pelterix.hyprapro.R;

/**
 * Moves a registration fragment along the graph: to the next screen, back to the home screen once
 * its step is done on the server (the home screen asks the server which step follows), back to
 * where it came from, or out of the registration.
 */
public final class Navigation {

    private Navigation() {
    }

    public static void goToNextStep(Fragment from) {
        NavHostFragment.findNavController(from).navigate(R.id.registration_next);
    }

    public static void goToCompletion(Fragment from) {
        NavHostFragment.findNavController(from).popBackStack(R.id.registration_home, false);
    }

    /** On the main thread: the form page's bridge calls it from its own thread. */
    public static void cancel(Fragment from) {
        from.requireActivity().runOnUiThread(() -> NavHostFragment.findNavController(from).navigateUp());
    }

    public static void close(Fragment from) {
        from.requireActivity().finish();
    }
}
