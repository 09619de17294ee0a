/*
 * Shows a form of configurable fields for one vehicle record, either as a new entry (no "date"
 * extra) or as a read-only view of a saved record looked up by that extra. onCreate wires the
 * buttons by mode, then calls showVadInfo before setupRecycler, because showVadInfo sets
 * vignetteKey and the three vadFlag fields that loading and filtering the rows depend on. The
 * nested holders write user input back into each row's remark, which validateAll and saveVad later
 * read from the adapter. Submitting validates every row, asks for confirmation, saves the record
 * and its values in one database transaction, then sends all unsynced records to the server and
 * marks them synced on success. Printing, offered only in view mode, first needs BLUETOOTH_CONNECT
 * on API 31 and up.
 */
package com.pelterix.hyprapro.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDrawerActivity;
import app.conditions.ConfirmDialog;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.PrintHelper;
import app.core.VolleyManager;
import app.database.AllowedCarQueries;
import app.database.DatabaseHelper;
import app.database.VadDao;
import app.database.VadFieldCategoryDao;
import app.database.VadFieldDefinitions;
import app.database.VadFieldValues;
import app.database.VehicleOwnerDao;
import com.android.volley.VolleyError;
import printing.StatusTypes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.ContactDetail;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.NamedOption;
import com.pelterix.common.types.PassengerRecord;
import com.pelterix.common.types.ProductCatalog;
import com.pelterix.common.types.ReportFormatter;
import com.pelterix.common.types.ServiceDetail;
import com.pelterix.common.types.SimpleRef;
import com.pelterix.common.types.Tag;
import com.pelterix.common.types.VehicleInfo;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

import ui.dialogs.ServiceDialogs;

public class VadActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Null means a new entry. Otherwise it is the key used to load the saved record and its
     * values, and it puts every holder into read-only mode.
     */
    String date               = null;
    /**
     * Set only in view mode by showVadInfo. printVad does nothing while it is null.
     */
    VehicleInfo vad              = null;
    /**
     * Field rows without the category header rows that buildFieldRows inserts. This is the list
     * printVad hands to ReportFormatter.
     */
    ArrayList<PassengerRecord> fields   = null;
    /**
     * Set by showVadInfo from car.extra in edit mode or from the saved record's lastName in view
     * mode. saveVad looks the car up again by this value.
     */
    String vignetteKey;
    /**
     * Each flag is true when the car's sortOrder, level or rank equals 1. vadFlagOne picks which
     * active definitions are loaded, and the other two show or hide fields 10 and 12 in edit mode.
     */
    boolean vadFlagOne = false, vadFlagTwo = false, vadFlagThree = false;

    RecyclerView recyclerView;

    /**
     * Registered as a field initializer because a result launcher must be registered before the
     * activity is started. A grant or denial comes back through onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> onPermissionResult(isGranted));

    /**
     * Called back from the denial dialog. The settings page opens only when the argument is true.
     */
    private void openAppSettings(boolean isCanceled) {
        if (isCanceled) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The "package:" URI makes the settings screen open this app's own details page.
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
    }

    /**
     * A grant continues straight to the print confirmation, so the user does not have to press
     * print again. A denial offers a way to the app settings instead.
     */
    private void onPermissionResult( Boolean result ) {
        if ( result ) {
            confirmPrint();
        } else {
            ConfirmDialog.create(
                this,
                this.getString( R.string.bluetooth_no_permission ),
                this.getString( R.string.go_to_app_settings_permissions, "Bluetooth", "Bluetooth" ),
                R.string.app_permissions,
                R.string.no,
                isCanceled -> openAppSettings( isCanceled ) ).show();
        }
    }

    /**
     * Prints with the airport name taken from the stored login options, in Display mode.
     */
    private void printVad() {
        if ( vad != null ) {
            String airport = LoginPrefs.getInstance( this ).getLoginResponse().options.name;
            PrintHelper.printVad( new ReportFormatter( vad, fields, airport ), StatusTypes.PrintMode.Display, this );
        }
    }

    /**
     * Only the positive choice prints. The negative choice does nothing.
     */
    private void confirmPrint() {
        ServiceDialogs.showConfirmDialogRes( this, R.string.question, R.string.msg_confirm_vad_print, new ServiceDialogs.ChoiceCallback() {
            @Override
            public void onPositive() {
                printVad();
            }

            @Override
            public void onNegative() {

            }
        } );
    }

    /**
     * field.regularExpression is used as a regular expression against the current value in remark. A null
     * or empty pattern always passes. find() matches anywhere unless the pattern is anchored, and
     * a null remark is tested as "".
     */
    private boolean validateField( PassengerRecord field ) {
        if ( field.regularExpression == null || field.regularExpression.isEmpty() ) {
            return true;
        }
        Pattern r = Pattern.compile( field.regularExpression );
        return r.matcher( field.remark == null ? "" : field.remark ).find();
    }

    /**
     * Walks the adapter's rows, header rows included, in display order. It stops at the first row
     * that fails and scrolls to it so the user can see which one is wrong.
     */
    private boolean validateAll() {
        FieldAdapter adapter = ( FieldAdapter ) recyclerView.getAdapter();
        for ( int i = 0; i < adapter.items.size(); i++ ) {
            PassengerRecord field = adapter.items.get( i );
            if ( !validateField( field ) ) {
                recyclerView.scrollToPosition( i );
                return false;
            }
        }
        return true;
    }

    /**
     * minAge and flightNo are stored as birthDate and email. A car that cannot be found, or has no
     * id, logs the user out before anything is written. A missing owner leaves zip and country
     * null.
     */
    private void saveVad( String minAge, String flightNo ) {
        String zip;
        String country;
        int age = 0;
        NamedOption vehicle = AllowedCarQueries.findCarByAuthSaaq( vignetteKey, this );
        if ( vehicle == null || vehicle.id == null ) {
            MyApplication.logoutToLogin( this, "invalid_session" );
            return;
        }
        ContactDetail owner = VehicleOwnerDao.getOwner( vehicle.id, this );
        if ( owner != null ) {
            zip = owner.zip;
            country = owner.country;
        } else {
            zip = null;
            country  = null;
        }

        ArrayList<Tag> values = new ArrayList<>();
        // One timestamp serves as the record's firstName and as every value's name, so the record
        // and its values share one key.
        String timestamp = DateUtils.formatCompactSecond( new Date() );
        FieldAdapter adapter = ( FieldAdapter ) recyclerView.getAdapter();
        for ( int i = 0; i < adapter.items.size(); i++ ) {
            PassengerRecord field = adapter.items.get( i );
            // Header, label and title rows hold no user input, so no value is written for them.
            // The type check ignores case.
            if ( "category".equalsIgnoreCase( field.type ) ) {
                continue;
            }
            if ( "label".equalsIgnoreCase( field.type ) ) {
                continue;
            }
            if ( "title".equalsIgnoreCase( field.type ) ) {
                continue;
            }
            Tag tag = new Tag();
            tag.name = timestamp;
            // rank carries the field id, which is what setupRecycler matches on when the record is
            // reloaded.
            tag.rank = field.id;
            tag.value = field.remark;
            // Count the values matching the field's incident pattern
            if ( !TextUtils.isEmpty( field.incidentRegEx ) && field.remark != null ) {
                // field.incidentRegEx is a separate pattern. age counts the rows whose value matches it,
                // and the result is cast to short into gender. For example, three matching rows
                // give gender 3.
                Pattern pattern = Pattern.compile( field.incidentRegEx );
                if ( pattern.matcher( field.remark ).find() ) {
                    age++;
                }
            }
            values.add( tag );
        }
        // The record copies the car's identifiers and its sortOrder, level and rank. showVadInfo
        // later turns those three values back into the vadFlag fields.
        VehicleInfo info = new VehicleInfo();
        info.level     = 0;
        info.firstName = timestamp;
        info.lastName  = vehicle.extra;
        info.gender     = ( short ) age;
        info.birthDate      = minAge;
        info.email      = flightNo;
        info.code = vehicle.id;
        info.phone = vehicle.icon;
        info.region   = country;
        info.city    = zip;
        info.postalCode = vehicle.group;
        info.country = vehicle.tag;
        info.flagA = vehicle.sortOrder;
        info.flagB = vehicle.level;
        info.flagC = vehicle.rank;
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper( this );
            db = helper.getWritableDatabase();
            // If insertVad or saveAll throws, setTransactionSuccessful is never reached, and
            // endTransaction rolls back both inserts together.
            db.beginTransaction();
            VadDao.insertVad( info, db );
            VadFieldValues.saveAll( values, db );
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
            if ( helper != null ) {
                helper.close();
            }
        }
    }

    /**
     * Status 1 marks exactly the records that were sent as synced, shows a toast and closes the
     * screen. Status 0 shows the server's message, or a generic error when the message is empty.
     * Status -20 logs out. Any other status only hides the progress indicator.
     */
    private void onSubmitResult(ArrayList unsyncedVads, ProductCatalog result) {
        dismissProgress();
        switch ( result.status ) {
            case 1 :
                // The raw list's elements are cast to ServiceDetail to read each record's code.
                String[] vadCodes = new String[ unsyncedVads.size() ];
                for ( int i = 0; i < unsyncedVads.size(); i++ ) {
                    vadCodes[ i ] = ( ( ServiceDetail ) unsyncedVads.get( i ) ).code;
                }
                VadDao.markSynced( vadCodes, this );
                Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 0:
                if ( result.message == null || result.message.length() == 0 ) {
                    MessageDisplay.showErrorResource( this, R.string.msg_err_internal_error );
                } else {
                    MessageDisplay.showErrorMessage( this, result.message );
                }
                break;
            case -20:
                MyApplication.logoutToLogin( this, "invalid_session" );
                break;
        }
    }

    /**
     * Closes the screen and shows the network error text. The record saved before the request is
     * not marked synced here.
     */
    private void onSubmitError(VolleyError error) {
        dismissProgress();
        finish();
        showError( VolleyManager.errorMessage( error, this ) );
    }

    /**
     * Sends every unsynced record, not only the one just saved. The list is captured in the
     * callback, so records saved after this point are never marked synced by this response.
     */
    private void submitVad( String url ) {
        ArrayList unsyncedVads = VadDao.getUnsyncedVads( this );
        showProgress();
        OrderService.sendVad( this.getApplicationContext(), url, unsyncedVads, AppSettings.getInstance( this ).getServiceUrl(), ( result ) -> onSubmitResult( unsyncedVads, result ), ( error ) -> onSubmitError( error ) );
    }

    /**
     * In edit mode it loads the active definitions chosen by vadFlagOne and seeds each remark from
     * defaultValue. In view mode it keeps only the definitions that have a stored value for date,
     * in definition order.
     */
    private void setupRecycler() {
        recyclerView = findViewById( R.id.recycler_view );
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if ( date == null ) {
            fields = VadFieldDefinitions.loadActive( vadFlagOne, this );
            for ( int i = 0; i < fields.size(); i++ ) {
                PassengerRecord field = fields.get( i );
                // For list rows this puts the index string into remark. ListHolder.bind then
                // replaces it with the option text, unless an option's text happens to equal that
                // string.
                field.remark = field.defaultValue;
            }
        } else {
            ArrayList<PassengerRecord> items = VadFieldDefinitions.loadAll( this );
            ArrayList<Tag> values = VadFieldValues.loadByDate( date, this );
            fields = new ArrayList<>();
            for ( int i = 0; i < items.size(); i++ ) {
                PassengerRecord field = items.get( i );
                for ( int j = 0; j < values.size(); j++ ) {
                    // The first value whose rank equals the field id wins, and definitions with no
                    // stored value are dropped. For example, definitions 1, 2 and 3 with values
                    // ranked 3 and 1 give rows 1 and 3.
                    if ( values.get( j ).rank == field.id ) {
                        field.remark = values.get( j ).value;
                        fields.add( field );
                        break;
                    }
                }
            }
        }
        FieldAdapter adapter = new FieldAdapter( buildFieldRows() );
        recyclerView.setAdapter( adapter );
    }

    /**
     * A header row is added each time categoryId differs from the previous field's. Fields must
     * therefore arrive grouped by category, or a category shows more than once. kind starts at -1,
     * so the first field gets a header unless its own categoryId is -1.
     */
    private ArrayList<PassengerRecord> buildFieldRows() {
        int kind = -1;
        ArrayList<PassengerRecord> items = new ArrayList<>();
        for ( int i = 0; i < fields.size(); i++ ) {
            PassengerRecord field = fields.get( i );
            // Insert a category header row whenever the category changes
            if ( field.categoryId != kind ) {
                // Looks the category name up each time the category changes, and falls back to a
                // generic label when no category is found.
                SimpleRef category = VadFieldCategoryDao.getCategory( field.categoryId, this );
                String name = category == null ? this.getString( R.string.unknown_vad_field_category ) : category.label;
                PassengerRecord item = new PassengerRecord();
                item.categoryId = field.categoryId;
                item.type = "category";
                item.label = name;
                items.add( item );
                kind = field.categoryId;
            }
            // Only edit mode hides fields 10 and 12. The header is added before this check, so a
            // category whose only fields are hidden still shows its header. View mode shows every
            // stored field.
            if ( this.date == null ) {
                if ( field.id == 10 && !vadFlagThree ) {
                    continue;
                }
                if ( field.id == 12 && !vadFlagTwo ) {
                    continue;
                }
            }
            items.add( field );
        }
        return items;
    }

    /**
     * Logs out when there are no login options. A missing car closes the screen. The info text is
     * HTML built from string resources.
     */
    private void showVadInfo() {
        TextView txtInfo = findViewById( R.id.lbl );
        Session response = LoginPrefs.getInstance( this ).getLoginResponse();
        if ( response == null || response.options == null ) {
            MyApplication.logoutToLogin( this, "invalid_session" );
            return;
        }
        String info, airport = response.options.name;
        NamedOption car;
        if ( date == null ) {
            car = AllowedCarQueries.findCarByVignette( vignette, this );
            if ( car == null ) {
                finish();
                return;
            }
            vignetteKey = car.extra;
            response = LoginPrefs.getInstance( this ).getLoginResponse();
            info = this.getString( R.string.info_vad_no_vignette, airport, vignetteKey, response.options.model );
        } else {
            vad = VadDao.getVad( date, this );
            vignetteKey = vad.lastName;
            car = AllowedCarQueries.findCarByAuthSaaq( vignetteKey, this );
            // The record's firstName is parsed as a compact timestamp and shown again as
            // "yyyy-MM-dd HH:mm".
            info = this.getString( R.string.info_vad, airport, DateUtils.formatDate( "yyyy-MM-dd HH:mm", DateUtils.parseCompactSecond( vad.firstName ) ), vad.lastName, vad.email, vad.phone );
        }
        if ( car == null ) {
            finish();
            return;
        }
        vadFlagOne   = car.sortOrder == 1;
        vadFlagTwo   = car.level == 1;
        vadFlagThree = car.rank == 1;
        // The two-argument Html.fromHtml exists only from API 24, so older devices use the
        // one-argument form.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            txtInfo.setText( Html.fromHtml( info, Html.FROM_HTML_MODE_COMPACT ) );
        } else {
            txtInfo.setText( Html.fromHtml( info ) );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_vad );
        super.setupNavigationDrawer();

        Intent intent = getIntent();
        if ( intent != null ) {
            date = intent.getStringExtra( "date" );
        }
        Button btnCancel = findViewById( R.id.btn_cancel );
        Button btnSoumit = findViewById( R.id.btn_submit );

        btnCancel.setOnClickListener( this );
        // The submit listener is attached only in edit mode. View mode hides submit, renames
        // cancel to close and shows print instead.
        if ( date == null ) {
            btnSoumit.setOnClickListener( this );
        } else {
            btnCancel.setText( R.string.close );
            btnSoumit.setVisibility( View.GONE );
            Button btnPrint = findViewById( R.id.btn_print );
            btnPrint.setVisibility( View.VISIBLE );
            btnPrint.setOnClickListener( this );
        }
        // Must come before setupRecycler, which reads the flags this call sets.
        showVadInfo();
        setupRecycler();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ( id == R.id.btn_print ) {
            // BLUETOOTH_CONNECT is a runtime permission only from API 31. When it is missing, the
            // flow continues in onPermissionResult rather than here.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                if ( ContextCompat.checkSelfPermission( this, Manifest.permission.BLUETOOTH_CONNECT ) != PackageManager.PERMISSION_GRANTED ) {
                    permissionLauncher.launch( Manifest.permission.BLUETOOTH_CONNECT );
                    return;
                }
            }
            confirmPrint();
        } else if ( id == R.id.btn_cancel ) {
            finish();
        } else if ( id == R.id.btn_submit ) {
            // Stops before the confirmation dialog when any row fails its pattern. validateAll has
            // already scrolled to that row.
            if ( !validateAll() ) {
                MessageDisplay.showErrorMessage( this, getString( R.string.msg_form_field_invalid ) );
                return;
            }
            ServiceDialogs.showConfirmDialogRes( this, R.string.question, R.string.msg_confirm_vad_submit, new ServiceDialogs.ChoiceCallback() {
                @Override
                public void onPositive() {
                    // The login response is read again when the user confirms. With no response
                    // the user is logged out.
                    Session response = LoginPrefs.getInstance( VadActivity.this ).getLoginResponse();
                    if ( response == null ) {
                        MyApplication.logoutToLogin( VadActivity.this, "invalid_session" );
                        return;
                    }
                    // Saving comes first so that the new record is already among the unsynced
                    // records that submitVad sends.
                    saveVad( response.path, response.options.model );
                    submitVad( response.host );
                }

                @Override
                public void onNegative() {

                }
            } );
        }
    }

    /**
     * A null or empty date adds no extra, so the screen opens as a new entry.
     */
    public static void start( String date, Activity activity ) {
        Intent intent = new Intent( activity, VadActivity.class );
        if ( !TextUtils.isEmpty( date ) ) {
            intent.putExtra( "date", date );
        }
        activity.startActivity( intent );
        activity.overridePendingTransition( R.anim.slide_in_bottom, R.anim.slide_in_top );
    }

    /**
     * items holds the header rows together with the field rows. validateAll and saveVad read it
     * directly.
     */
    public class FieldAdapter extends RecyclerView.Adapter<RowHolder> {

        private ArrayList<PassengerRecord> items;

        public FieldAdapter( ArrayList<PassengerRecord> items ) {
            this.items = items;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    return new SwitchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vad_switch, parent, false));
                case 2:
                    return new NumberHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vad_number, parent, false));
                case 3:
                    return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vad_text, parent, false));
                case 4:
                    return new ListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vad_list, parent, false));
                case 5:
                    return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vad_title, parent, false));
                case 6:
                    return new LabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vad_label, parent, false));
                case 10:
                    return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vad_category, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            PassengerRecord field = items.get( position );
            holder.bind( field );
        }

        @Override
        public int getItemViewType( int position ) {
            // type holds the row type. The numbers returned here must match the cases in
            // onCreateViewHolder.
            switch (items.get(position).type ) {
                case "category":
                    return 10;
                case "number":
                    return 2;
                case "switch":
                    return 1;
                case "text":
                    return 3;
                case "list":
                    return 4;
                case "label":
                    return 6;
                case "title":
                    return 5;
                default:
                    return -1;
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (items != null) ? items.size() : 0;
        }
    }

    /**
     * Base holder. Every row layout must contain R.id.lbl. item keeps the currently bound record,
     * so listeners write into the row shown now.
     */
    public class RowHolder extends RecyclerView.ViewHolder {

        protected PassengerRecord item;
        protected TextView label;

        public RowHolder(View view) {
            super(view);
            label = view.findViewById( R.id.lbl );
        }

        public void bind( PassengerRecord field ) {
            item = field;
            label.setText( field.label );
        }
    }

    /**
     * Header rows only show their label.
     */
    public class CategoryHolder extends RowHolder {

        public CategoryHolder(View view) {
            super(view);
        }
    }

    public class LabelHolder extends RowHolder {

        public LabelHolder(View view) {
            super(view);
        }
    }

    public class TitleHolder extends RowHolder {

        public TitleHolder(View view) {
            super(view);
        }
    }

    /**
     * Uses the text row's behaviour with its own layout. Its bind only delegates.
     */
    public class NumberHolder extends TextHolder {

        public NumberHolder(View view) {
            super(view);
        }

        @Override
        public void bind(PassengerRecord field) {
            super.bind(field);
        }
    }

    public class ListHolder extends RowHolder {
        protected TextInputLayout inputLayout;
        protected AutoCompleteTextView dropdown;

        public ListHolder(View view) {
            super(view);
            inputLayout = view.findViewById( R.id.til );
            // The mode cannot change during the activity, so enabling is decided once when the
            // holder is created.
            inputLayout.setEnabled(VadActivity.this.date == null);
            dropdown = view.findViewById( R.id.lst );
        }

        /**
         * Stores the chosen option's text and validates again right away, showing
         * validationMessage or a generic error.
         */
        private void onItemSelected(String[] options, AdapterView parent, View v, int position, long id) {
            item.remark = options[position];
            inputLayout.setError( !validateField( item ) ? ( TextUtils.isEmpty( item.validationMessage ) ?  getResources().getString( R.string.invalid_entry ) : item.validationMessage ) : null );
        }

        @Override
        public void bind(PassengerRecord field) {
            super.bind(field);
            if (date == null) {
                inputLayout.setError( !validateField( field ) ? ( TextUtils.isEmpty( field.validationMessage ) ?  getResources().getString( R.string.invalid_entry ) : field.validationMessage ) : null );
                // extra holds the options separated by ';', and defaultValue holds the default index.
                // For example, "A;B;C" with defaultValue "1" preselects "B" and stores it in remark. A
                // non-numeric or out-of-range index leaves the selection and remark unchanged.
                String[] options = TextUtils.split(field.extra, ";");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(VadActivity.this, android.R.layout.simple_list_item_1, options);
                dropdown.setAdapter(adapter);
                dropdown.setOnItemClickListener((parent, v, position, id) -> onItemSelected(options, parent, v, position, id));
                // A remark that exactly matches an option wins over the default index.
                int selected = Arrays.asList(options).indexOf(field.remark);
                if (selected >= 0) {
                    dropdown.setText(options[selected], false);
                } else if (field.defaultValue != null && !field.defaultValue.isEmpty()) {
                    try {
                        int position = Integer.parseInt(field.defaultValue);
                        if (position >= 0 && position < options.length) {
                            dropdown.setText(options[position], false);
                            field.remark = options[position];
                        }
                    } catch (Exception err) {

                    }
                }
            } else {
                // View mode shows the stored text without loading any options.
                dropdown.setText( field.remark, false );
            }
        }
    }

    /**
     * Editable in edit mode, with validation on every keystroke. In view mode the field is
     * disabled and cannot take focus.
     */
    public class TextHolder extends RowHolder {
        protected TextInputLayout inputLayout;
        protected TextInputEditText input;

        public TextHolder(View view) {
            super(view);
            inputLayout = view.findViewById( R.id.til );
            input = view.findViewById( R.id.txt );
        }

        @Override
        public void bind(PassengerRecord field) {
            super.bind(field);
            input.setText( field.remark );
            boolean enabled = VadActivity.this.date == null;
            if ( enabled ) {
                inputLayout.setError( !validateField( field ) ? ( TextUtils.isEmpty( field.validationMessage ) ?  getResources().getString( R.string.invalid_entry ) : field.validationMessage ) : null );
                input.addTextChangedListener( new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Writes each change into the bound record, so saveVad sees the latest
                        // text without reading the views.
                        item.remark = s.toString();
                        if ( !outerActivity().validateField( item ) ) {
                            inputLayout.setError( ( TextUtils.isEmpty( item.validationMessage ) ?  getResources().getString( R.string.invalid_entry ) : item.validationMessage ) );
                        } else {
                            inputLayout.setError( null );
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
            inputLayout.setEnabled( enabled );
            input.setEnabled( enabled );
            input.setFocusableInTouchMode( enabled );
        }

        /**
         * Gives the anonymous watcher, where this refers to the watcher, a way to reach the
         * activity's validateField.
         */
        final VadActivity outerActivity() {
            return VadActivity.this;
        }
    }

    /**
     * Edit mode shows a switch and view mode shows a status icon. The stored value is "on" or
     * "off".
     */
    public class SwitchHolder extends RowHolder {
        protected SwitchCompat toggle;
        protected ImageView icon;

        private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            item.remark = isChecked ? "on" : "off";
        }

        public SwitchHolder(View view) {
            super(view);
            if (VadActivity.this.date == null) {
                toggle = view.findViewById( R.id.chk );
                toggle.setVisibility( View.VISIBLE );
            } else {
                icon = view.findViewById( R.id.img );
                icon.setVisibility( View.VISIBLE );
            }
        }

        @Override
        public void bind(PassengerRecord field) {
            super.bind(field);
            if (date == null) {
                // Only the exact string "on" counts as checked. Any other value shows the switch
                // off.
                toggle.setChecked(field.remark.equals( "on" ));
                toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChanged(buttonView, isChecked));
            } else {
                // "on" shows the OK icon. Any other value shows the incident icon.
                icon.setImageResource(field.remark.equals("on") ? R.drawable.ic_vad_ok : R.drawable.ic_vad_incident);
            }
        }
    }
}
