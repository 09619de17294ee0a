/*
 * Screen for adding one availability entry for a date received in the launching intent. onCreate
 * stores the "Date" extra and fills the spinners from fixed hour and minute arrays and from three
 * local database tables. On save, onSubmit checks for a stored session, builds a ContactRecord
 * from the selections and passes it to submitAvailability, which sends it through OrderService
 * with a success and an error callback. Only when the server returns a non-empty key is the record
 * also written locally, after which a dialog leads back to AvailabilityActivity. The date field is
 * shared by the record's time strings and the local insert.
 */
package com.pelterix.hyprapro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.core.AppSettings;
import app.core.OrderService;
import app.core.LoginPrefs;

import app.database.AllowedCarQueries;
import app.database.AvailabilityDao;
import app.database.AvailabilityTypeDao;
import app.database.DatabaseHelper;
import app.database.PosteDb;

import com.pelterix.common.types.ContactRecord;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.KeyValuePair;
import com.pelterix.common.types.LabelRecord2;
import com.pelterix.common.types.LocationEntry;
import com.pelterix.common.types.NamedOption;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.UUID;

import com.android.volley.VolleyError;

public class AvailabilityAddActivity extends BaseHyprActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the "Date" extra and null when that extra is absent; onSubmit and
     * handleSaveResult both read it.
     */
    private String date;

    /** Returns to the AvailabilityActivity opening the second tab (index 1). */
    private void returnToAvailability() {
        Intent intent = new Intent(this, AvailabilityActivity.class);
        // CLEAR_TOP clears the activities above an existing AvailabilityActivity in the back
        // stack, this one included, so returning does not pile up screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pager_index", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Success callback of OrderService.insertAvailability. A null or empty key counts as failure,
     * and the value is shown as the error text. The finally block dismisses the progress dialog on
     * every path, including the early return and any exception from the local insert.
     */
    private void handleSaveResult(ContactRecord newRecord, KeyValuePair result) {
        try {
            if (result.key == null || result.key.isEmpty()) {
                showError("Could not insert the activity: " + result.value);
                return;
            }
            Context context = getApplicationContext();
            // The local copy is written only after the server accepted the record, using the same
            // object that was sent.
            AvailabilityDao.insertAvailability(newRecord, date, context);
            showAlertDialog("Availabilty Change", getResources().getString(R.string.msg_request_approval));
        } finally {
            dismissProgress();
        }
    }

    /**
     * Error callback; a null error only dismisses the progress dialog, with no message.
     */
    private void handleSaveError(VolleyError error) {
        try {
            if (error != null)
                showError(getResources().getString(R.string.error_operation_failed));
        } finally {
            dismissProgress();
        }
    }

    /**
     * Two-digit strings for 0 to 23, because onSubmit concatenates the selected text directly into
     * fixed-width time strings.
     */
    static final String[] hourOptions = {
        "00", "01", "02", "03", "04", "05",
        "06", "07", "08", "09", "10", "11",
        "12", "13", "14", "15", "16", "17",
        "18", "19", "20", "21", "22", "23",
    };

    /**
     * Twelve entries in five-minute steps, so a minute such as 07 cannot be chosen.
     */
    static final String[] minuteOptions = {
        "00", "05", "10", "15", "20", "25",
        "30", "35", "40", "45", "50", "55"
    };

    private void populateSpinners() {
        // Add all the spinners data
        Spinner fromHH = findViewById(R.id.ddl_availability_from_hh);
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_availability, hourOptions);
        fromHH.setAdapter(dayAdapter);

        Spinner toHH = findViewById(R.id.ddl_availability_to_hh);
        ArrayAdapter<String> dayAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item_availability, hourOptions);
        toHH.setAdapter(dayAdapter2);

        Spinner fromMM = findViewById(R.id.ddl_availability_from_mm);
        ArrayAdapter<String> dayAdapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item_availability, minuteOptions);
        fromMM.setAdapter(dayAdapter3);

        Spinner toMM = findViewById(R.id.ddl_availability_to_mm);
        ArrayAdapter<String> dayAdapter4 = new ArrayAdapter<String>(this, R.layout.spinner_item_availability, minuteOptions);
        toMM.setAdapter(dayAdapter4);

        Spinner availTypeSpinner = findViewById(R.id.ddl_availability_type);
        Spinner posteSpinner = findViewById(R.id.ddl_availability_poste);
        Spinner vignetteSpinner = findViewById(R.id.ddl_availability_vignette);

        LinearLayout layoutVehicle = findViewById(R.id.layout_vehicle);
        LinearLayout layoutPoste = findViewById(R.id.layout_poste);

        // Declared outside the try so the finally block can close them even if one of the queries
        // throws. The loaded lists are ArrayLists held in memory, so the adapters still work after
        // the database is closed.
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase db = null;
        try {
            final Context context = getApplicationContext();
            openHelper = new DatabaseHelper(context);
            db = openHelper.getReadableDatabase();

            ArrayList<LabelRecord2> availTypes = AvailabilityTypeDao.loadAll(db);
            ArrayAdapter<LabelRecord2> availTypeAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_availability, availTypes);
            availTypeSpinner.setAdapter(availTypeAdapter);

            ArrayList<LocationEntry> postes = PosteDb.getPostes(db);
            ArrayAdapter<LocationEntry> postesAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_availability, postes);
            posteSpinner.setAdapter(postesAdapter);

            ArrayList<NamedOption> vehicles = AllowedCarQueries.queryAllCars(db);
            ArrayAdapter<NamedOption> vignetteAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_availability, vehicles);
            vignetteSpinner.setAdapter(vignetteAdapter);

            availTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The vehicleNeeded flag of the selected type shows or hides the vehicle and
                    // poste rows together; GONE also removes their space from the layout.
                    int visibility = ((LabelRecord2) availTypeSpinner.getSelectedItem()).vehicleNeeded ? View.VISIBLE : View.GONE;
                    layoutVehicle.setVisibility(visibility);
                    layoutPoste.setVisibility(visibility);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // The buttons are wired only after all three queries have returned, so their listeners
            // are never set if a query throws.
            Button btnSave = findViewById(R.id.btn_save);
            btnSave.setOnClickListener(this);

            Button cancel = findViewById(R.id.btn_close);
            cancel.setOnClickListener(this);
        } finally {
            // The database is closed before the helper that opened it.
            if (db != null) db.close();
            if (openHelper != null) openHelper.close();
        }
    }

    private void showAlertDialog(String title, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so Ok is the only way out, and it always returns to the availability
        // screen.
        dialog.setCancelable(false);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setIcon(R.drawable.warning);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                returnToAvailability();
            }
        });
        dialog.show();
    }

    /**
     * Shows the progress dialog before the asynchronous call; both callbacks dismiss it. The
     * success lambda captures newRecord so the local insert uses the exact record that was sent.
     * Callers pass the session host as guid and the date as orderId.
     */
    void submitAvailability(String guid, String orderId, final ContactRecord newRecord) {
        clearErrorLabel();

        showProgressTitled("", getResources().getString(R.string.processing));

        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        Context context = getApplicationContext();

        OrderService.insertAvailability(context, guid, orderId, newRecord, serviceUrl,
                (result) -> this.handleSaveResult(newRecord, result),
                (result) -> this.handleSaveError(result));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.btn_save) {
            onSubmit(v);
        } else if (id == R.id.btn_close) {
            onClose(v);
        }
    }

    public void onClose(View view) {
        returnToAvailability();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_availability_add);
        super.setupToolbar();
        // Read before populateSpinners so the date is set before any button can be pressed.
        date = getIntent().getStringExtra("Date");
        populateSpinners();
    }

    public void onSubmit(View view) {
        clearErrorLabel();

        // Checked first; without a stored session the user is sent to login and nothing is built
        // or sent.
        Session loginResponse = LoginPrefs.getInstance(this).getLoginResponse();
        if (loginResponse == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        Spinner fromHH = findViewById(R.id.ddl_availability_from_hh);
        Spinner toHH = findViewById(R.id.ddl_availability_to_hh);
        Spinner fromMM = findViewById(R.id.ddl_availability_from_mm);
        Spinner toMM = findViewById(R.id.ddl_availability_to_mm);

        Spinner availTypeSpinner = findViewById(R.id.ddl_availability_type);
        Spinner vignetteSpinner = findViewById(R.id.ddl_availability_vignette);
        Spinner posteSpinner = findViewById(R.id.ddl_availability_poste);
        EditText noteBox = findViewById(R.id.txt_availability_note);

        // Poste and vignette are null when their spinner has no selection, for example when the
        // table is empty, and the record then carries null region and postcode.
        LocationEntry poste = (LocationEntry) posteSpinner.getSelectedItem();
        NamedOption vignette = (NamedOption) vignetteSpinner.getSelectedItem();
        LabelRecord2 availType = (LabelRecord2) availTypeSpinner.getSelectedItem();

        ContactRecord newRecord = new ContactRecord();
        // A random UUID gives each new record its own identifier.
        newRecord.name = UUID.randomUUID().toString();
        newRecord.line1 = noteBox.getText().toString();
        // The start time (phone) is the "Date" extra followed by the two-digit hour and minute, with no
        // separator. For example, "07" and "30" append "0730" to the date string.
        newRecord.phone = date + fromHH.getSelectedItem().toString() + fromMM.getSelectedItem().toString();
        // The end time uses the same format, so "17" and "45" append "1745". Nothing here checks
        // that the end falls after the start.
        newRecord.email = date + toHH.getSelectedItem().toString() + toMM.getSelectedItem().toString();
        newRecord.region = poste != null ? poste.code : null;
        // The poste code and vehicle id are still taken from their spinners when the selected type
        // hides those rows.
        newRecord.line2 = availType.uid;
        newRecord.postcode = vignette != null ? vignette.id : null;

        submitAvailability(loginResponse.host, date, newRecord);
    }
}
