package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.database.PrinterStatusDao;

import bluetooth.PrintedJobs;

import com.pelterix.common.types.PrinterStatus;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import printer.command.PrinterPrefs;
import standin.StandInServer;

/** E1: the printer settings (drawer → Settings → Printer) and their test print. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintedJobs.class)
public class PrinterSettingsTest {

    StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTestPrintNeedsAModelThenReachesThePairedPrinter() throws Exception {
        // driver1's device has its printer paired, with no model chosen yet
        server.find("drivers", "user", "driver1").getAsJsonObject("printer").remove("model");
        TestSupport.logIn("driver1", "pass1234");
        TestSupport.bindableService();
        PrinterSettingsActivity screen = openPrinterSettings();
        assertNotNull(TestSupport.findText(TestSupport.laidOut(screen.findViewById(R.id.recycler_view)),
                "Paired printer: Receipt printer (00:11:22:33:44:55)"));

        screen.findViewById(R.id.btn_print_demo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.printer_no_model), ShadowToast.getTextOfLatestToast());
        ArrayList<PrinterStatus> history = PrinterStatusDao.getStatusHistoryForDriver("D-1001", screen);
        assertEquals(1, history.size());
        assertEquals("00:11:22:33:44:55", history.get(0).source);

        chooseModel(screen, "Desk 80 mm with cutter");
        screen.findViewById(R.id.btn_print_demo).performClick();

        // the model's init code (code page 2), the template, then its end code (a cut)
        String job = PrintedJobs.nextJob();
        assertTrue(job.startsWith("\033@\033t\002"));
        assertTrue(job.contains("PRINT TEST\n"));
        assertTrue(job.contains("The printer and its model work.\n"));
        assertTrue(job.contains("PRINT-TEST"));
        assertTrue(job.endsWith("\035V\001\n\n\n\033@"));
    }

    /** Drawer → Settings → Printer: the printer settings as the settings list opens them. */
    static PrinterSettingsActivity openPrinterSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = TestSupport.laidOut(settings.findViewById(R.id.recycler_view));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(PrinterSettingsActivity.class, intent).setup().get();
    }

    /** Taps the option row at position, and returns the screen it starts for its result. */
    static Intent tapOption(PrinterSettingsActivity screen, int position) {
        RecyclerView options = TestSupport.laidOut(screen.findViewById(R.id.recycler_view));
        options.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Chooses the model of that name in the model selector, saves it and hands the result back. */
    static void chooseModel(PrinterSettingsActivity screen, String name) {
        Intent request = tapOption(screen, 1);
        PrinterModelSelectorActivity selector = Robolectric.buildActivity(PrinterModelSelectorActivity.class, request).setup().get();
        RecyclerView models = selector.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> models.getAdapter() != null && models.getAdapter().getItemCount() > 0);
        ((android.view.View) TestSupport.findText(TestSupport.laidOut(models), name).getParent()).performClick();
        selector.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(selector::isFinishing);
        shadowOf(screen).receiveResult(request, shadowOf(selector).getResultCode(), null);
    }
}
