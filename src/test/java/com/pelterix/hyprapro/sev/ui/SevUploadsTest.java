package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import app.core.AppSettings;
import app.core.LoginPrefs;
import app.database.OfflineHistoryDao;
import app.database.SettingsStore;
import app.database.ToSyncDao;

/**
 * What the SEV screens queue for the server (the dismissed transaction errors, the failed SEV
 * syncs) goes up with the service's checker: /SyncData and /SyncCS.
 */
@RunWith(RobolectricTestRunner.class)
public class SevUploadsTest extends SevTestBase {

    @Test
    public void theDismissedErrorsAndAFailedSyncGoUpAtTheCheckersAlarm() throws Exception {
        // the transaction errors of the login, dismissed
        AlertDialog prompt = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SevTransactionErrorsActivity errors = next(home);
        errors.findViewById(R.id.btn_dismiss_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a receipt made while the SEV server can't be reached, and the dashboard's sync of it fails
        enrol("ARQ", "M-1003");
        SevOptionsActivity dashboard = openDashboard();
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SettingsStore.setSevUrl("http://127.0.0.1:" + closed.getLocalPort() + "/sev", dashboard);
        }
        AppSettings.reset();
        submitOnPaper(newReceipt(dashboard, "12.50"));
        dashboard.findViewById(R.id.btn_sync).performClick();
        TestSupport.idleUntil(() -> !OfflineHistoryDao.getUnsyncedHistory(10, dashboard).isEmpty());
        // which ends the session: at the next login the service's checker sends both up
        assertNull(LoginPrefs.getInstance(dashboard).getLoginResponse());
        TestSupport.logIn("sev1", "pass9012");
        // the checker goes off once the login's replies are in
        TestSupport.idleUntil(TestSupport::answered);
        AlarmManager alarms = dashboard.getSystemService(AlarmManager.class);
        // the service schedules its checker once it has started
        TestSupport.idleUntil(() -> checker(alarms) != null);
        shadowOf(alarms).fireAlarm(checker(alarms));
        TestSupport.idleUntil(() -> ToSyncDao.getToSyncList(10, dashboard).isEmpty() && OfflineHistoryDao.getUnsyncedHistory(10, dashboard).isEmpty());

        JsonObject driver = server.find("drivers", "user", "sev1");
        assertEquals("E-1;E-2", driver.getAsJsonArray("synced").get(0).getAsJsonObject().get("c").getAsString());
        assertEquals(0, server.state().getAsJsonArray("sevTransactionErrors").size());
        JsonArray connections = driver.getAsJsonArray("connections");
        assertEquals(1, connections.size());
        assertEquals("M-1003", connections.get(0).getAsJsonObject().get("d").getAsString());
    }

    private static ShadowAlarmManager.ScheduledAlarm checker(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && "com.pelterix.hyprapro.ACTION_ALARM_CHECKER".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
