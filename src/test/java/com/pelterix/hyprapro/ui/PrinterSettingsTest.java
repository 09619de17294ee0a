package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.PrinterStatusDao;

import bluetooth.PrintedJobs;

import com.pelterix.common.types.PrinterStatus;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.print.ui.PrinterListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import printer.command.PrinterPrefs;
import standin.StandInServer;

/** The printer settings (drawer → Settings → Printer), their test print, the bluetooth picker and the model selector. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintedJobs.class)
public class PrinterSettingsTest {

    StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The server starts before login, so a test can change driver1's stored printer before
        // logging in.
        server = TestSupport.startServer();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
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

        // With no model chosen, the test print only shows a toast and records a printer status.
        screen.findViewById(R.id.btn_print_demo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.printer_no_model), ShadowToast.getTextOfLatestToast());
        // The status is recorded for driver1's id, with the paired printer's address as its
        // source.
        ArrayList<PrinterStatus> history = PrinterStatusDao.getStatusHistoryForDriver("D-1001", screen);
        assertEquals(1, history.size());
        assertEquals("00:11:22:33:44:55", history.get(0).source);

        // Choosing the desk model lets the same button then print.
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

    @Test
    public void thePickerListsBondedAndFoundPrintersAndKeepsThePick() {
        TestSupport.logIn("driver1", "pass1234");
        TestSupport.bindableService();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Two bonded devices are set before the screen opens, so the picker's paired list shows
        // both.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(device("00:11:22:33:44:55", "Receipt printer"),
                device("00:11:22:33:44:66", "Van printer"))));
        PrinterSettingsActivity screen = openPrinterSettings();

        // the driver refuses to let the app scan the first time
        Intent request = tapOption(screen, 0);
        PrinterListActivity picker = Robolectric.buildActivity(PrinterListActivity.class, request).setup().get();
        assertTrue(Arrays.asList(shadowOf(picker).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_SCAN));
        // The results deny scan and grant connect, and the picker finishes at once.
        picker.onRequestPermissionsResult(10, new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(picker.isFinishing());
        // Handing the picker's result back is what makes the settings screen show the bluetooth
        // permission banner.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle(); // the banner is added on the main thread
        assertNotNull(TestSupport.findText(screen.getWindow().getDecorView(), screen.getString(R.string.permission_bluetooth)));

        // then grants it: two bonded printers, and a third found by scanning
        request = tapOption(screen, 0);
        picker = Robolectric.buildActivity(PrinterListActivity.class, request).setup().get();
        // This time the scan permission is granted on the application as well as in the results
        // passed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        picker.onRequestPermissionsResult(10, new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Before scanning, only the two bonded devices are listed.
        assertEquals(2, ((RecyclerView) picker.findViewById(R.id.paired_list)).getAdapter().getItemCount());
        picker.findViewById(R.id.scan_button).performClick();
        // The scan button starts discovery on the adapter.
        assertTrue(adapter.isDiscovering());
        // A device found by the scan arrives as an ACTION_FOUND broadcast; idling delivers it to
        // the picker.
        picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:77", "Desk printer")));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView found = TestSupport.laidOut(picker.findViewById(R.id.discovered_list));
        assertEquals(1, found.getAdapter().getItemCount());

        // Tapping the found device sets RESULT_OK and stores its address in PrinterPrefs.
        found.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("00:11:22:33:44:77", new PrinterPrefs().getAddress(picker));
        // The result is fed back with no data, and the settings list still shows the picked
        // printer.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        assertNotNull(TestSupport.findText(TestSupport.laidOut(screen.findViewById(R.id.recycler_view)),
                "Paired printer: Desk printer (00:11:22:33:44:77)"));
    }

    @Test
    public void theModelChosenIsStoredWithItsParametersAndShown() {
        TestSupport.logIn("driver1", "pass1234");
        TestSupport.bindableService();
        PrinterSettingsActivity screen = openPrinterSettings();
        // the model that /GetPrn gave with the paired printer
        assertNotNull(TestSupport.findText(TestSupport.laidOut(screen.findViewById(R.id.recycler_view)), "Pocket 58 mm"));

        // Choosing a model requests its parameters from the server with the model code M2 in field
        // c.
        chooseModel(screen, "Desk 80 mm with cutter");

        assertEquals("M2", server.last("GetPrnParams").get("c"));
        PrinterPrefs prefs = new PrinterPrefs();
        // The desk model is stored with 48 characters a line, against 32 for the 58 mm model, and
        // its SevTrx entry with a primary style width of 280.
        assertEquals(48, (int) prefs.getInfo(screen).lineWidth);
        assertEquals(280, prefs.getParams(screen).getEntry("SevTrx").primaryStyle.width);
        assertNotNull(TestSupport.findText(TestSupport.laidOut(screen.findViewById(R.id.recycler_view)), "Desk 80 mm with cutter"));
    }

    @Test
    public void theSelectorAsksForAModelBeforeATestPrint() {
        server.find("drivers", "user", "driver1").getAsJsonObject("printer").remove("model");
        TestSupport.logIn("driver1", "pass1234");
        TestSupport.bindableService();
        // The selector is built with no request intent after the model was removed.
        PrinterModelSelectorActivity selector = Robolectric.buildActivity(PrinterModelSelectorActivity.class).setup().get();
        // The label joins the paired printer's name and address with an at sign.
        assertEquals("Receipt printer @ 00:11:22:33:44:55", ((TextView) selector.findViewById(R.id.lbl_info)).getText().toString());
        // The wait holds until the selector's model list request has been answered.
        TestSupport.idleUntil(() -> server.last("GetPrns") != null && TestSupport.answered());

        selector.findViewById(R.id.btn_print_demo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Without a model, the demo button shows the no-bound-printer message, and no parameters
        // are requested.
        assertNotNull(TestSupport.findText(selector.getWindow().getDecorView(), selector.getString(R.string.no_bound_printer)));
        assertNull(server.last("GetPrnParams"));
    }

    @Test
    public void theDevicePickerThatNothingStartsReturnsTheAddressPicked() {
        TestSupport.logIn("driver1", "pass1234");
        TestSupport.bindableService();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(device("00:11:22:33:44:55", "Receipt printer"))));
        // Built with no intent, this device list still returns the address of the device tapped.
        BluetoothDeviceListActivity picker = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();

        // With one bonded device, position 0 of recycler_view1 is that device.
        RecyclerView paired = TestSupport.laidOut(picker.findViewById(R.id.recycler_view1));
        paired.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("00:11:22:33:44:55", shadowOf(picker).getResultIntent().getStringExtra(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    private static BluetoothDevice device(String address, String name) {
        // Creates a device with the given address and sets its name, for the bonded set and the
        // found broadcast.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Drawer → Settings → Printer: the printer settings as the settings list opens them. */
    static PrinterSettingsActivity openPrinterSettings() {
        // Position 1 of the settings list opens the printer settings, and the intent it starts
        // builds that screen.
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
        // getNextStartedActivityForResult takes the intent off the queue, so each tap's request is
        // read only once.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Chooses the model of that name in the model selector, saves it and hands the result back. */
    static void chooseModel(PrinterSettingsActivity screen, String name) {
        // Position 1 of the printer settings list starts the model selector.
        Intent request = tapOption(screen, 1);
        PrinterModelSelectorActivity selector = Robolectric.buildActivity(PrinterModelSelectorActivity.class, request).setup().get();
        RecyclerView models = selector.findViewById(R.id.recycler_view);
        // The models load from the server, so the wait holds until the adapter has rows.
        TestSupport.idleUntil(() -> models.getAdapter() != null && models.getAdapter().getItemCount() > 0);
        ((android.view.View) TestSupport.findText(TestSupport.laidOut(models), name).getParent()).performClick();
        // Save stores the model and its parameters, and the selector then finishes.
        selector.findViewById(R.id.btn_save).performClick();
        TestSupport.idleUntil(selector::isFinishing);
        // Only the selector's result code is handed back, with no data.
        shadowOf(screen).receiveResult(request, shadowOf(selector).getResultCode(), null);
    }
}
