/*
 * Debug screen that ties its buttons to test actions and can open one follow-up screen. onCreate
 * registers a receiver for Bluetooth discovery broadcasts, and onDestroy unregisters it, so the
 * two calls must stay paired. onCreate also shows a dialog that can open this app's system
 * settings page. onClick either acts at once or sets an intent, which the shared code after the
 * switch starts with a slide transition. The batch button shows progress and sends pending
 * invoices asynchronously. handleBatchResponse then stamps each confirmed invoice in the local
 * database, and either it or onBatchError dismisses the progress.
 */
package com.pelterix.hyprapro.ui;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.base.BaseDrawerActivity;
import app.billing.sales.SevRequests;
import app.config.LocationHelper;
import app.conditions.ConfirmDialog;
import app.core.AudioPlayer;
import app.core.CertificateKeyStore;
import app.core.DateUtils;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.core.UiUtils;
import app.db.InvoiceDao;
import app.db.InvoiceDetailAuditDao;
import app.db.SevDatabaseHelper;
import display.CharacterGrid;
import display.CharacterRow;
import display.LinkRow;
import com.google.gson.Gson;

import bluetooth.BluetoothPrinter;

import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.ItemGroup;
import com.pelterix.common.sev.types.ProductSummary;
import com.pelterix.common.types.ReceiptInfo;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import com.android.volley.VolleyError;

public class DebugActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Logs devices found during Bluetooth discovery while the activity exists; it keeps no list of
     * them.
     */
    private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A new device was found...
            String action = intent.getAction();
            // Any other action is ignored, though the filter registered in onCreate only delivers
            // ACTION_FOUND.
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice device = intent.getParcelableExtra
                        (BluetoothDevice.EXTRA_DEVICE);

                // Check class...
                String cls = device.getBluetoothClass().toString();
                // Only devices whose class string equals this fixed value are logged, with name,
                // address and class on separate lines.
                if(cls.equalsIgnoreCase("40680"))
                    Log.i("XXX", device.getName() + "\n" + device.getAddress()
                            + "\n" + device.getBluetoothClass());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        super.setupNavigationDrawer(); //Hamburger

        Button btn_settings = (Button) findViewById(R.id.btn_home_settings);
        btn_settings.setOnClickListener(this);

        Button btn_to_server = (Button) findViewById(R.id.btn_home_to_server);
        btn_to_server.setOnClickListener(this);

        Button btn2 = (Button) findViewById(R.id.btn2);
        btn2.setOnClickListener(this);
        //================================


        Button btn_msgs = (Button) findViewById(R.id.btn_messages);
        btn_msgs.setOnClickListener(this);

        Button btn_restart = (Button) findViewById(R.id.btn_restart_service);
        btn_restart.setOnClickListener(this);

        Button btn_relogin = (Button) findViewById(R.id.btn_sim_relogin);
        btn_relogin.setOnClickListener(this);

        Button btn_custom = (Button) findViewById(R.id.btn_custom);
        btn_custom.setOnClickListener(this);

        Button btn_clear = (Button) findViewById(R.id.btn_clear_cache);
        btn_clear.setOnClickListener(this);

        Button btn_audio = (Button) findViewById(R.id.btn_audio);
        btn_audio.setOnClickListener(this);

        Button btn_crash = (Button) findViewById(R.id.btn_crash);
        btn_crash.setOnClickListener(this);

        Button btn_batch = (Button) findViewById(R.id.btn_sev_batch_transaction);
        btn_batch.setOnClickListener(this);
        // Registering in onCreate rather than onResume means discovery results are logged for the
        // whole lifetime of the screen, including while it is in the background.
        registerReceiver(deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

        // Captures the activity so the dialog callback can reach the private openAppSettings
        // method.
        final DebugActivity that = this;
        // The dialog appears on every creation of the screen, whatever the actual permission
        // state, and the user's choice is passed unchanged to openAppSettings.
        ConfirmDialog.create(this
                    , getString(R.string.bluetooth_no_permission)
                    , "Pour remidier a ce problème svp choisir l'option [Settings] pour ...."
                    , R.string.accept
                    , R.string.no
                    , choice -> that.openAppSettings(choice)
            ).show();
    }

    /**
     * Returns at once when the user declined; otherwise it opens the system details page for this
     * app.
     */
    private void openAppSettings(boolean open_settings) {
        if(!open_settings) return;

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" scheme plus this app's package name selects which app's details page the
        // settings screen shows.
        intent.setData(Uri.parse("package:" + getPackageName()));
        // NEW_TASK together with NO_HISTORY and EXCLUDE_FROM_RECENTS keeps the settings page out
        // of the back stack and the recents list, so leaving it returns here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    BluetoothPrinter pendingTask = null;

    @Override protected int getHiddenMenuItemId() {return R.id.nav_debug;}

    @Override
    protected void onDestroy(){
        // Must run before super.onDestroy to pair the registration in onCreate; without it the
        // receiver would outlive the activity.
        if(deviceFoundReceiver != null) unregisterReceiver(deviceFoundReceiver);
        super.onDestroy();
    }

    /**
     * Builds rows of accented letters and symbols plus one link row, then hands the list to the
     * grid with this activity.
     */
    private void showAccentCharacters(){
        CharacterGrid c = new CharacterGrid(0);
        // A raw list, because it holds both CharacterRow and LinkRow entries.
        ArrayList list = new ArrayList<>();

        list.add(new CharacterRow("à â å á-À Â Å Á"));
        list.add(new CharacterRow("é ê ë è - É Ê Ë È"));
        list.add(new CharacterRow("ï î ì ô ö ò ó - Ï Î Ì Ô Ö Ò Ó"));
        list.add(new CharacterRow("û ù ú ç ÿ æ ñ ¢ - Û Ù Ú Ç Ÿ Æ Ñ"));
        list.add(new CharacterRow("ÄÅÉÆÖÜ£¥₧ƒªº¿⌐"));

        list.add(new LinkRow("https://cnfr.mev-web.ca?f=CDft8bOhUQwhXUn2FockPMPeqPlJdd3RRZN3bT2eIDE0HhJiM53sVa6GPMbEFygWNM53IJsl1v00kZWf7NLBuvikfcXUGrPCuV%2FI27EMC%2BgaGYNtb9%2B5YmbuNtN9X%2FWlzVCHuzpBdFJIpIpcX0v1gIg5OiFURK3xwrhNz9hAGW07%2FbD%2BEuodNDCZUopnwh04sOY3rgxSQHkd%2Bq5WIoHK5FGBp32oxG25cujbhOOAxRtCFe4xPEq1QH7OZ0kfL6HZVxgSpX3y%2FS%2BfaQDMGUDfZuhHS3hPa99YzPFjH4forsDHd%2BTM%2BZgoGeHu2VcG4WC%2BmAcJvzP8DRrwrScm7haAgyy9UA2oEPQhp7eyfBPazklDMz62CJCQWMFVL8%2BPIPHI88Qw6b%2BYAWkPF%2F8YaQp%2FaaEQHL3vH6M3XE7z8wwKtzrUy0hDEJUTOu3%2BLP2yttxdFcTx%2F05I5GR6dZhSiNuy3kTm9g%2BCtLm6rZSDHLg1Zmphx4vRxKKBt0gGDfKsxEr4"));

        c.show(list, 2, this);
    }

    /**
     * Request code 1 plays the picked audio URI and code 666 toasts the chosen Bluetooth address.
     * Any other code is only passed to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent result) {
        switch (requestCode) {
            case 1:
                // Only RESULT_OK is acted on, so a cancelled pick neither toasts a path nor plays
                // anything.
                if (resultCode == RESULT_OK) {
                    Uri uri = result.getData();
                    String path = uri.getPath();
                    Toast.makeText(this, "URI : " + path, Toast.LENGTH_SHORT).show();
                    AudioPlayer.getInstance().playUri(this, uri, false);
                }
                break;
            // Result of the bluetooth device list.
            case 666:
                if (resultCode == RESULT_OK) {
                    String address = result.getStringExtra(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // A missing or empty address is ignored without feedback.
                    if(address != null && !address.isEmpty())
                        Toast.makeText(this, address, Toast.LENGTH_SHORT).show();

                }
                break;
        }
        // Runs for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, result);
    }


    /**
     * Each case either acts immediately and breaks, or assigns intent for the launch code after
     * the switch. The batch case returns early when nothing is pending, which skips that code.
     */
    public void onClick(View v) {

        Intent intent = null;

        switch(v.getId()){
            case R.id.btn_home_settings:{
                showAccentCharacters();
                break;}

            case R.id.btn_home_to_server:{
                intent = new Intent(this, SaveToServerActivity.class);
                break;}
            case R.id.btn2:{
                // Writes the stored session, serialized with Gson, to the debug log.
                Log.d("SampleApp", new Gson().toJson(LoginPrefs.getInstance(this).getLoginResponse()));

                // Multiplies two fixed doubles and logs the product both as a double and cast to
                // float, showing how binary floating point prints at each precision; trailing
                // digits in the double form can disappear once the value is rounded to float.
                double a = 3.41;
                double b = 598.0;
                double c = b*a;
                double d = c;

                Log.e("XXX", c + "");
                Log.e("XXX", d + "");

                Log.e("XXX", "2039.9999999999998");



                Log.e("XXX", (float)c + "");

                break;}

            // NEW tests ==================
            case R.id.btn_messages:{
                ReceiptInfo info = new ReceiptInfo();
                info.width = 10;
                info.height = 1;
                info.terminalName = "0.41";
                info.footer = "M";
                info.reference = "Sample Cab";
                info.text = "ff0000 00ff00";
                info.location = 30;
                info.code = "100 Example Street";
                info.label = "200 Sample Road";
                info.operatorName = "Taxi";
                info.header = "La note ici";
                info.copies = 1;

                throw null;
            }
            case R.id.btn_restart_service:{
                // Stopping and then starting forces a full restart; a plain startService on a
                // running instance would not recreate it.
                stopService(new Intent(this, HTService.class));
                startService(new Intent(this, HTService.class));


                break;}
            case R.id.btn_sim_relogin:{
                // NEW_TASK with CLEAR_TASK replaces the whole task with the login screen, launched
                // with the relogin extra set to true.
                startActivity(new Intent(this, com.pelterix.hyprapro.login.LoginActivity.class).putExtra("relogin", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;}

            case R.id.btn_custom:{
                 LocationHelper.checkLocationStatus(this);
                break;}

            case R.id.btn_clear_cache:{
                // Only a non-negative count is toasted; a negative return gives no feedback.
                int c = UiUtils.clearCache(this);
                if(c >= 0)
                    Toast.makeText(this, "Deleted : " + c, Toast.LENGTH_SHORT).show();

                break;}

            case R.id.btn_audio:{
                CertificateKeyStore.logCertificates("XXX");
                break;}


            case R.id.btn_sev_batch_transaction:{

                // Both invoice numbers passed to the DAO are zero.
                int invoiceNo1 = 0; int invoiceNo2 = 0;
                Invoice[] invoices = InvoiceDao.getInvoiceBundles(invoiceNo1, invoiceNo2, this);
                // Null and empty results are treated alike; returning here also skips the intent
                // launch after the switch.
                if(invoices == null || invoices.length == 0){
                    Toast.makeText(this, "No Transaction to send as batch!!!", Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(this, String.format("There is %d Transactions in the bacth", invoices.length), Toast.LENGTH_SHORT).show();


                // The host from the stored session goes into the batch together with the device's
                // language code.
                String host = LoginPrefs.getInstance(this).getLoginResponse().host;
                ItemGroup batch = new ItemGroup(host, invoices, Locale.getDefault().getLanguage(), this);
                // Progress shown here is dismissed by handleBatchResponse or onBatchError,
                // whichever the request calls.
                showProgress();
                // The invoices array is captured so the success handler updates exactly the rows
                // that were sent.
                SevRequests.sendTrxBatch(getApplicationContext(), null, batch, response -> handleBatchResponse( invoices, response), error -> onBatchError(error));
                break;
            }
            default:
                break;
        }//switch

        // Open the selected screen, if any.
        if (intent != null) {
            // setFlags replaces any earlier flags; CLEAR_TOP closes screens above the target if it
            // is already in the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            } catch (ActivityNotFoundException e) {
                // A missing activity is reported as an error message instead of crashing the
                // screen.
                MessageDisplay.showErrorMessage(this, "ActivityNotFoundException !!!");
            }
        }

    }

    /**
     * Status -20 forces a logout, and any status other than 1 is ignored. For status 1, each sent
     * invoice gets the current time in ServerConfirmationDate. Invoices whose payload is an arq
     * type also have their audit rows deleted. Example: a batch of three with one arq invoice
     * updates three rows and passes one id to the delete.
     */
    private void handleBatchResponse(Invoice[] batch, ProductSummary result) {

        try {
            if(result.status == -20) {
                MyApplication.logoutToLogin(this, "invalid_session");
                return;
            }
            if(result.status != 1)
                return;

            // One column map is reused for every row, so all invoices in a batch share the same
            // confirmation timestamp.
            HashMap<String, String> columns = new HashMap<>(1);
            columns.put("ServerConfirmationDate", DateUtils.formatCompactSecond(new Date()));
            ArrayList<Integer> audits = new ArrayList<>();
            SQLiteDatabase db = null;
            SQLiteOpenHelper helper = null;
            // A single writable database serves the whole loop; the inner finally closes it and
            // the helper even if an update throws.
            try {
                helper = new SevDatabaseHelper(this);
                db = helper.getWritableDatabase();

                // Rows are addressed by the header's type field, the same value collected for the
                // audit delete.
                for (int n = 0; n < batch.length; n++) {
                    InvoiceRecord singleInvoice = batch[n].getHeader();
                    InvoiceDao.updateInvoiceRow(singleInvoice.type, columns, db);
                    if(Document.isArqType(singleInvoice.payload))
                        audits.add(singleInvoice.type);
                }//for

                // Skips the delete call when no invoice in the batch qualified.
                if(audits.size() > 0)
                    InvoiceDetailAuditDao.deleteAuditsByInvoiceIds(audits, db);
            } finally {
                if (db != null)
                    db.close();
                if (helper != null)
                    helper.close();
            }
        }
        finally {
            // Dismisses progress on every path, including the logout return, the ignored-status
            // return and exceptions from the database work.
            dismissProgress();
        }


    }

    /**
     * The error is not shown to the user; only the progress indicator is dismissed.
     */
    private void onBatchError(VolleyError error){
        dismissProgress();
    }
}
