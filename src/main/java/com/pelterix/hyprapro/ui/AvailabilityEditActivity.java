/*
 * Shows one stored availability for editing, sends the user's changes or a delete to the server,
 * and mirrors an accepted change in the local database. onCreate loads the layout, then
 * loadAvailability fills the time, type, poste and vehicle spinners from the local row named by
 * the "AvailabilityUID" extra. The save, delete and close buttons all go through onClick, which
 * leads to onSubmit, confirmDelete or onClose. updateOccurrence and deleteOccurrence call
 * OrderService, then write locally only when the reply carries a non-empty key, and show a
 * non-cancelable dialog whose Ok returns to the availability list. onResume hides save and delete
 * once the compact current time reaches the session's deviceId value.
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

import app.core.OrderService;
import app.core.AppSettings;
import app.core.DateUtils;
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
import java.util.Calendar;
import java.util.Date;

import ui.dialogs.DialogFactory;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class AvailabilityEditActivity extends BaseHyprActivity implements View.OnClickListener {

    /**
     * Spinner positions equal indices into this array, so the loaders find a stored hour by
     * walking it and counting.
     */
    final static String[] hours = {
            "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
            "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"
    };
    /**
     * Minutes come in five-minute steps; a stored minute such as "07" matches no entry, and the
     * spinner keeps its first item, "00".
     */
    final static String[] minutes = {
            "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"
    };


    /**
     * CLEAR_TOP removes activities stacked above an AvailabilityActivity already in the task, so
     * leaving this screen does not pile up list screens; pager_index 1 is passed along to that
     * screen.
     */
    private void openAvailabilityList() {
        Intent dayIntent = new Intent(getApplicationContext(), AvailabilityActivity.class);
        dayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dayIntent.putExtra("pager_index", 1);
        startActivity(dayIntent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Reads the row for the "AvailabilityUID" extra and preselects every spinner from it, matching
     * stored values against each list; all lookups share one readable database that is closed in
     * the finally block.
     */
    private void loadAvailability() {

        SQLiteOpenHelper sqLiteOpenHelper = null;
        SQLiteDatabase db = null;
        Context ctx = getApplicationContext();
        try {

            Intent intent = getIntent();
            String instanceId = intent.getStringExtra("AvailabilityUID");

            sqLiteOpenHelper = new DatabaseHelper(ctx);
            db = sqLiteOpenHelper.getReadableDatabase();
            ContactRecord record = AvailabilityDao.queryAvailability(instanceId, db);

            int idx = 0;
            Spinner fromHoursSpinner = (Spinner) findViewById(R.id.ddl_availability_from_hh);
            fromHoursSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item_availability, hours));
            Spinner toHoursSpinner = (Spinner) findViewById(R.id.ddl_availability_to_hh);
            toHoursSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item_availability, hours));


            Spinner fromMinutesSpinner = (Spinner) findViewById(R.id.ddl_availability_from_mm);
            fromMinutesSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item_availability, minutes));
            Spinner toMinutesSpinner = (Spinner) findViewById(R.id.ddl_availability_to_mm);
            toMinutesSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item_availability, minutes));

            // Start time: hour at positions 8-9, minutes from position 10
            String hh = record.phone.substring(8, 10);
            // The first eight characters are taken as the date part that onSubmit prepends, e.g.
            // an eight-character date D plus "14" and "30" is stored as D1430, so substring(8, 10)
            // gives "14" and substring(10) gives "30".
            String mm = record.phone.substring(10);

            idx = 0;
            // When nothing matches, setSelection is never called and the spinner stays on its
            // first entry.
            for (String h : hours) {

                if (h.equals(hh)) {
                    fromHoursSpinner.setSelection(idx);
                    break;
                }
                idx++;
            }


            idx = 0;
            for (String mv : minutes) {

                if (mv.equals(mm)) {
                    fromMinutesSpinner.setSelection(idx);
                    break;
                }
                idx++;
            }

            // End time, same layout as the start time
            hh = record.email.substring(8, 10);
            mm = record.email.substring(10);

            idx = 0;
            for (String h : hours) {

                if (h.equals(hh)) {
                    toHoursSpinner.setSelection(idx);
                    break;
                }
                idx++;
            }


            idx = 0;
            for (String mv : minutes) {

                if (mv.equals(mm)) {
                    toMinutesSpinner.setSelection(idx);
                    break;
                }
                idx++;
            }

            // The stored fields are reused as follows: line1 holds the note, line2 the type uid,
            // region the poste code and postcode the vehicle id; onSubmit writes them back in the
            // same places.
            EditText txtNotes = (EditText) findViewById(R.id.txt_availability_note);
            txtNotes.setText(record.line1);

            final Spinner availabilityType = (Spinner) findViewById(R.id.ddl_availability_type);
            final Spinner vignettes = (Spinner) findViewById(R.id.ddl_availability_vignette);
            final Spinner poste = (Spinner) findViewById(R.id.ddl_availability_poste);
            final LinearLayout vehicleLayout = (LinearLayout) findViewById(R.id.layout_vehicle);
            final LinearLayout posteLayout = (LinearLayout) findViewById(R.id.layout_poste);

            ArrayList<LabelRecord2> types = AvailabilityTypeDao.loadAll(db);

            availabilityType.setAdapter(new ArrayAdapter<LabelRecord2>(ctx, R.layout.spinner_item_availability, types));

            // Type uids are compared ignoring case; the loop breaks at the first match.
            int i = 0;
            for (i = 0; i < types.size(); i++) {
                if (types.get(i).uid.equalsIgnoreCase(record.line2)) {
                    availabilityType.setSelection(i);
                    break;
                }
            }

            ArrayList<LocationEntry> postes = PosteDb.getPostes(db);
            poste.setAdapter(new ArrayAdapter<LocationEntry>(ctx, R.layout.spinner_item_availability, postes));
            for (i = 0; i < postes.size(); i++) {
                if (postes.get(i).code.equalsIgnoreCase(record.region)) {
                    poste.setSelection(i);
                    break;
                }
            }


            // When the query returns null, the vignette spinner gets no adapter, so its selected
            // item is null in onSubmit and the request goes out with a null postcode.
            ArrayList<NamedOption> cars = AllowedCarQueries.queryAllCars(db);
            if (cars != null) {
                vignettes.setAdapter(new ArrayAdapter<NamedOption>(ctx, R.layout.spinner_item_availability, cars));
                for (i = 0; i < cars.size(); i++) {
                    if (cars.get(i).id.equalsIgnoreCase(record.postcode)) {
                        vignettes.setSelection(i);
                        break;
                    }
                }
            }

            // Changing the type shows or hides both the vehicle and poste sections together,
            // driven only by the type's vehicleNeeded flag.
            availabilityType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long lg) {
                    LabelRecord2 It = (LabelRecord2) availabilityType.getSelectedItem();
                    vehicleLayout.setVisibility(It.vehicleNeeded ? View.VISIBLE : View.GONE);
                    posteLayout.setVisibility(It.vehicleNeeded ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            {
                // All three buttons share this activity as listener; onClick tells them apart by
                // view id.
                Button metaButton = (Button) findViewById(R.id.btn_close);
                metaButton.setOnClickListener(this);
            }

            {
                Button metaButton = (Button) findViewById(R.id.btn_save);
                metaButton.setOnClickListener(this);
            }


            {
                Button metaButton = (Button) findViewById(R.id.btn_delete);
                metaButton.setOnClickListener(this);
            }

        } finally {
            // The type, poste and car lists are ArrayLists already filled in memory, so the
            // adapters keep their data after the database closes.
            if (db != null) {
                db.close();
            }
            if (sqLiteOpenHelper != null) {
                sqLiteOpenHelper.close();
            }
        }
    }

    /**
     * Asks for confirmation first; only the Yes button has a listener, so No just closes the
     * dialog.
     */
    private void confirmDelete(View view) {

        clearErrorLabel();

        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The session is checked again when Yes is pressed, because it may have expired
                // while the dialog was open.
                Session config = LoginPrefs.getInstance(AvailabilityEditActivity.this).getLoginResponse();
                if (config == null) { //  session timeout
                    MyApplication.logoutToLogin(AvailabilityEditActivity.this, "invalid_session");
                    return;
                }

                Intent intent = getIntent();
                String instanceUid = intent.getStringExtra("AvailabilityUID");

                deleteOccurrence(config.host, instanceUid);
            }
        };

        DialogFactory.createTwoButtonDialogRes(view.getContext(), 0, R.string.msg_delete_availability,
                R.string.yes, positive, R.string.no, null,
                R.style.DialogAnimationLeftInOut, 0).show();
    }

    //Approval change dialog
    private void showChangeDialog(String headerText, String bodyText) {

        // Cancelable is off and only the Ok button is added, so the user leaves this dialog only
        // through Ok, which returns to the availability list.
        AlertDialog.Builder myalertbBuilder = new AlertDialog.Builder(this);
        AlertDialog alertDialog11 = myalertbBuilder.create();
        alertDialog11.setCancelable(false);
        alertDialog11.setTitle(headerText);
        alertDialog11.setMessage(bodyText);
        alertDialog11.setIcon(R.drawable.warning);
        alertDialog11.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                openAvailabilityList();
            }
        });

        alertDialog11.show();

    }

    /*!
     * Handle close this Activity
     */
    private void onClose(View view) {

        openAvailabilityList();
    }

    /*!
     * Submit the edited availability
     */
    private void onSubmit(View view) {
        // Builds a request with the same field layout that loadAvailability reads, then hands it
        // to updateOccurrence; nothing is stored locally here.
        Spinner fromHoursSpinner = null;
        Spinner toHoursSpinner = null;
        Spinner fromMinutesSpinner = null;
        Spinner toMinutesSpinner = null;

        Spinner availabilityType = null;
        Spinner vignettes = null;
        Spinner poste = null;
        EditText txtNotes = null;

        clearErrorLabel();

        Session config = LoginPrefs.getInstance(this).getLoginResponse();

        // With no session the user is sent to the login screen and nothing is sent.
        if (config == null) { //  session timeout
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        fromHoursSpinner = (Spinner) findViewById(R.id.ddl_availability_from_hh);
        toHoursSpinner = (Spinner) findViewById(R.id.ddl_availability_to_hh);
        fromMinutesSpinner = (Spinner) findViewById(R.id.ddl_availability_from_mm);
        toMinutesSpinner = (Spinner) findViewById(R.id.ddl_availability_to_mm);
        availabilityType = (Spinner) findViewById(R.id.ddl_availability_type);
        vignettes = (Spinner) findViewById(R.id.ddl_availability_vignette);
        poste = (Spinner) findViewById(R.id.ddl_availability_poste);
        txtNotes = (EditText) findViewById(R.id.txt_availability_note);

        LocationEntry It = (LocationEntry) poste.getSelectedItem();
        NamedOption car = (NamedOption) vignettes.getSelectedItem();
        LabelRecord2 avti = (LabelRecord2) availabilityType.getSelectedItem();

        {
            ContactRecord request = new ContactRecord();

            request.name = getIntent().getStringExtra("AvailabilityUID");
            request.line1 = txtNotes.getText().toString();

            Intent intent = getIntent();
            // The "Date" extra supplies the date prefix; loadAvailability reads the hour at index
            // 8, so it must be eight characters for an edited row to reload correctly.
            String datePart = intent.getStringExtra("Date");

            String Tempval = "";
            String start = "";

            Tempval = fromHoursSpinner.getSelectedItem().toString();
            // Start time is date part, hour and minute joined, e.g. date D with "09" and "45"
            // gives D0945; the end time below is built the same way into email.
            start = datePart + Tempval;

            Tempval = fromMinutesSpinner.getSelectedItem().toString();
            start = start + Tempval;


            request.phone = start;

            Tempval = toHoursSpinner.getSelectedItem().toString();
            start = datePart + Tempval;

            Tempval = toMinutesSpinner.getSelectedItem().toString();
            start = start + Tempval;

            request.email = start;
            request.region = It.code;// poste
            request.line2 = avti.uid;
            // car is null when the vignette spinner has no adapter, and the request then goes out
            // without a vehicle id.
            request.postcode = car != null ? car.id : null;

            updateOccurrence(config.host, request);
        }

    }

    //
    // Delete an availability occurrence.
    //

    void deleteOccurrence(final String host, String uid) {
        // Shows a progress dialog, asks the server to delete the occurrence, and removes the local
        // row only when the reply's key is non-empty; either listener dismisses the progress in
        // its finally block.
        clearErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));

        final AppSettings settings = AppSettings.getInstance(this);

        String serviceUrl = settings.getServiceUrl();

        OrderService.deleteAvailability( getApplicationContext(), host, uid, serviceUrl,
                new Response.Listener<KeyValuePair>() {
                    @Override
                    public void onResponse(KeyValuePair u) {
                        try {
                            String serverId = u.key;

                            // A null or empty key means the server refused, and the reply's value
                            // is shown as the reason.
                            if (serverId == null || serverId.isEmpty()) {

                                showError("Could not delete this occurence: " + u.value);

                            } else {//valid id

                                // The local row is removed using the key returned by the server,
                                // not the uid that was sent.
                                AvailabilityDao.removeAvailability(u.key, getApplicationContext());
                                showChangeDialog("Availabilty Change", getResources().getString(R.string.msg_request_approval));
                            }
                        } finally {
                            dismissProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // A null error closes the progress dialog without any message.
                            if (error == null) {

                            } else {
                                showError(getResources().getString(R.string.error_operation_failed));
                            }
                        } finally {
                            dismissProgress();
                        }
                    }
                });
    }


    //
    // Update an availability occurrence.
    //

    void updateOccurrence(final String host, final ContactRecord rec) {
        // Same flow as deleteOccurrence: progress dialog, server call, then a local update only
        // when the reply key is non-empty.
        clearErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));

        final AppSettings settings = AppSettings.getInstance(this);

        String serviceUrl = settings.getServiceUrl();

        OrderService.updateAvailability(
                getApplicationContext(), host, rec, serviceUrl,
                new Response.Listener<KeyValuePair>() {
                    @Override
                    public void onResponse(KeyValuePair keyValue) {
                        try {
                            String serverId = keyValue.key;

                            if (serverId == null || serverId.isEmpty()) {

                                showError("Could not update the occurence: " + keyValue.value);

                            } else {

                                // The local row is rewritten from the request as it was sent, not
                                // from anything in the reply.
                                AvailabilityDao.updateAvailability(rec, getApplicationContext());

                                showChangeDialog("Availabilty Change", getResources().getString(R.string.msg_request_approval));
                            }
                        } finally {
                            dismissProgress();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (error == null) {

                            } else {
                                showError(getResources().getString(R.string.error_operation_failed));
                            }
                        } finally {
                            dismissProgress();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Views without one of the three handled ids are ignored.
        int id = view.getId();
        if (id == R.id.btn_save) {
            onSubmit(view);
        } else if (id == R.id.btn_delete) {

            confirmDelete(view);
        } else if (id == R.id.btn_close) {
            onClose(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before loadAvailability, which looks up every view by id.
        setContentView(R.layout.activity_availability_edit);
        super.setupToolbar();
        loadAvailability();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Session config = LoginPrefs.getInstance(this).getLoginResponse();
        // Without a session the buttons keep their current visibility.
        if( config == null)
            return;

        Button btnSave = (Button) findViewById(R.id.btn_save);
        Button btnDel = (Button) findViewById(R.id.btn_delete);
        Date today = Calendar.getInstance().getTime();
        String nowSt = DateUtils.formatCompactTime(today);

        int visibility = View.VISIBLE;
        // The comparison is on strings, so it orders by time only when deviceId has the same
        // fixed-width layout as formatCompactTime output; once the current time is at or past it,
        // save and delete are hidden and close stays.
        if( nowSt.compareTo(config.deviceId) >= 0){
            visibility = View.GONE;
        }

        btnSave.setVisibility(visibility);
        btnDel.setVisibility(visibility);
    }
}
