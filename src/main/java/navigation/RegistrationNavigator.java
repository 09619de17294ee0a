package navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.config.AppConfig;
import app.core.RegistrationPrefs;

import com.pelterix.hyprapro.R;

/**
 * Opens the screens of the registration graph (res/xml/registration.xml: the aapt here has no navigation resource type) from one of its
 * fragments, with the arguments each screen reads: the region code (start), the form page of the
 * registration (finger).
 */
public final class RegistrationNavigator {

    private RegistrationNavigator() {
    }

    public static void openStart(Fragment from, String code) {
        Bundle args = new Bundle();
        args.putString("code", code);
        NavHostFragment.findNavController(from).navigate(R.id.registration_start, args);
    }

    public static void openCell(Fragment from) {
        NavHostFragment.findNavController(from).navigate(R.id.registration_cell);
    }

    public static void openId(Fragment from) {
        NavHostFragment.findNavController(from).navigate(R.id.registration_id);
    }

    /** The form page of the registration, with its save button. */
    public static void openFinger(Fragment from) {
        Bundle args = new Bundle();
        args.putString("url", AppConfig.getRegistrationPath(RegistrationPrefs.getInstance(from.requireContext()).getRegistrationId()).substring(1));
        args.putInt("index", 0);
        NavHostFragment.findNavController(from).navigate(R.id.registration_finger, args);
    }

    public static void openProfile(Fragment from) {
        NavHostFragment.findNavController(from).navigate(R.id.registration_profile);
    }

    public static void openCompleted(Fragment from) {
        NavHostFragment.findNavController(from).navigate(R.id.registration_completed);
    }

    public static void openAfterCellValidation(Fragment from) {
        openId(from);
    }

    public static void openAfterDocuments(Fragment from) {
        openCompleted(from);
    }
}
