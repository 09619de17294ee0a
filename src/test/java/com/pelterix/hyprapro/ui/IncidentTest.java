/*
 * Drives the incident screen from the roadmap's drawer and follows one report to the server. The
 * save button stays hidden until the driver accepts calls and the server records the cab status
 * change. The screen is then reopened, two photos are taken through a simulated camera result,
 * text is typed and the report is saved. The test waits on server state until the report holds its
 * message, then checks its driver, photo count and text, and that the text field is emptied.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.core.MediaFiles;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** An incident report with its photos, sent part by part once the driver accepts calls. */
@RunWith(RobolectricTestRunner.class)
public class IncidentTest extends RoadmapTestBase {

    /**
     * Opens the screen the way the drawer does: the menu item makes the roadmap start an intent,
     * which is taken from its queue and built, so each call gives a new IncidentActivity.
     */
    IncidentActivity open() {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_incident_report));
        return Robolectric.buildActivity(IncidentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The camera's result for the next photo: a picture file where the app asked for it. */
    static void takePhoto(IncidentActivity incident, int number) throws Exception {
        // The capture click starts the camera intent that is answered below; the file must be
        // written in between so the result finds it.
        incident.findViewById(R.id.btn_capture).performClick();
        File file = new File(MediaFiles.getIncidentPath(MediaFiles.incidentName(number)));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A few bytes per photo, with the photo number as the third byte, so photos 1 and 2
            // are different files.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) number, (byte) 0xFF, (byte) 0xD9});
        }
        // No data intent comes back, so the photo reaches the screen only through the file written
        // above.
        shadowOf(incident).receiveResult(shadowOf(incident).getNextStartedActivity(), Activity.RESULT_OK, null);
    }

    @Test
    public void aReportWithTwoPhotosIsSentOnceCallsAreAccepted() throws Exception {
        // a device with a camera, the photos' storage granted
        shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        // External storage is pointed at the parent of the public Pictures folder, giving the
        // incident paths a directory that exists in the test.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        IncidentActivity before = open();
        // Before calls are accepted, the screen offers no save.
        assertEquals(View.GONE, before.findViewById(R.id.btn_save).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_calls);
        // Accepting calls sends a cab status change; the test waits for the request and its answer
        // before reopening, because the screen opened earlier still has its hidden button.
        TestSupport.idleUntil(() -> server.last("ChangeCabStatus") != null && TestSupport.answered());
        IncidentActivity incident = open();
        assertEquals(View.VISIBLE, incident.findViewById(R.id.btn_save).getVisibility());
        takePhoto(incident, 1);
        takePhoto(incident, 2);
        ((TextView) incident.findViewById(R.id.txt_report)).setText("Mirror broken in the depot");
        incident.findViewById(R.id.btn_save).performClick();

        // The report is sent part by part, so its record can exist on the server before its
        // message arrives; waiting on the message means every part has come in.
        TestSupport.idleUntil(() -> server.state().has("incidents")
                && server.state().getAsJsonArray("incidents").get(0).getAsJsonObject().has("message"));
        JsonObject report = server.state().getAsJsonArray("incidents").get(0).getAsJsonObject();
        assertEquals("D-1001", report.get("driver").getAsString());
        assertEquals(2, report.getAsJsonArray("photos").size());
        assertEquals("Mirror broken in the depot", report.get("message").getAsString());
        // the screen is cleared for the next report
        TestSupport.idleUntil(() -> ((TextView) incident.findViewById(R.id.txt_report)).getText().length() == 0);
    }
}
