/*
 * Checks the permission gate. LoginActivity asks for its permissions during setup, and denying
 * them sends the user to RequestMultiplePermissionActivity. That screen lists the four entries of
 * PERMISSIONS, and once they are granted it starts LoginActivity again. Permission results are
 * delivered by hand through onRequestPermissionsResult, with result arrays built by results.
 */
package com.pelterix.hyprapro.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestMultiplePermissionActivityTest {

    /**
     * The adapter count on the gate screen must equal this array's length, which is four.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS};

    @Before
    public void resetSnapshots() {
        TestSupport.resetSnapshots();
    }

    @Test
    public void aDeniedPermissionOpensTheGateAndGrantingGoesOnToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        // Answers request code 1 with every entry denied; reusing the asked array keeps the names
        // and results the same length.
        login.onRequestPermissionsResult(1, asked, results(asked.length, PackageManager.PERMISSION_DENIED));

        Intent gate = shadowOf(login).getNextStartedActivity();
        assertEquals(RequestMultiplePermissionActivity.class.getName(), gate.getComponent().getClassName());

        RequestMultiplePermissionActivity activity = Robolectric.buildActivity(RequestMultiplePermissionActivity.class, gate).setup().get();
        assertEquals(PERMISSIONS.length, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        activity.findViewById(R.id.btn_permission).performClick();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Grants the permissions in the shadow application before the code 100 callback, so a
        // later permission check agrees with the callback arrays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(100, requested, results(requested.length, PackageManager.PERMISSION_GRANTED));
        // Runs any work the result handler queued before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns count copies of one result code; a count of 0 gives an empty array.
     */
    private static int[] results(int count, int result) {
        int[] results = new int[count];
        java.util.Arrays.fill(results, result);
        return results;
    }
}
