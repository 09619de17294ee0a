/*
 * Serves as a base for activities with a navigation drawer. It wires the toolbar toggle to the
 * drawer, fills the drawer header from the stored login session, and shows or hides each menu
 * entry based on session fields and an exclusion string kept in settings. Selecting an entry
 * starts another activity, opens a web page or dialog, or sends a server request whose callbacks
 * dismiss the progress shown before it. Barcode scanning uses a result launcher registered in
 * onCreate, and both scanned and typed codes end in lookupBarcode. Whenever the stored session is
 * missing, the user is sent back to login.
 */
package app.base;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.ChoiceDialogs;
import app.dialog.WebNoteDialog;

import app.core.AppSettings;
import app.core.OrderService;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.TypeValuePair;
import app.core.VolleyManager;
import app.core.NavigationLauncher;

import app.sync.SyncManager;

import app.conditions.EvalsDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.pelterix.common.types.DeviceProfile;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.ServiceList3;
import com.pelterix.common.types.Contact;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.form.FormListActivity;
import com.pelterix.hyprapro.quoterequest.AvailableReservationsActivity;
import com.pelterix.hyprapro.quoterequest.QuoteRequestActivity;
import com.pelterix.hyprapro.sev.ui.SevPinActivity;
import com.pelterix.hyprapro.ui.AvailabilityActivity;
import com.pelterix.hyprapro.ui.BaseHyprActivity;
import com.pelterix.hyprapro.ui.ChangePasswordActivity;
import com.pelterix.hyprapro.ui.DebugActivity;
import com.pelterix.hyprapro.ui.IncidentActivity;
import com.pelterix.hyprapro.ui.InfoActivity;
import com.pelterix.hyprapro.ui.MapActivity;
import com.pelterix.hyprapro.ui.MySubscriptionsListActivity;
import com.pelterix.hyprapro.ui.NotificationsActivity;
import com.pelterix.hyprapro.ui.PaymentActivity;
import com.pelterix.hyprapro.ui.RoadmapActivity;
import com.pelterix.hyprapro.ui.ServicesActivity;
import com.pelterix.hyprapro.ui.SettingsActivity;
import com.pelterix.hyprapro.ui.ShareMyPositionWithActivity;
import com.pelterix.hyprapro.ui.UrlWebViewActivity;
import com.pelterix.hyprapro.ui.VadListActivity;
import com.pelterix.hyprapro.ui.WaitingCallsByZoneAsListActivity;
import com.pelterix.hyprapro.ui.maybe.ZoompayTermsActivity;
import com.pelterix.hyprapro.voucher.VoucherActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

import ui.dialogs.DialogFactory;


public abstract class BaseDrawerActivity extends BaseHyprActivity implements NavigationView.OnNavigationItemSelectedListener, EvalsDialog.OnRatingChangedListener {
    /**
     * Registered in onCreate and handed to the scanner launcher. It stays null until onCreate has
     * run, so a scan has no launcher to use before then.
     */
    ActivityResultLauncher<Intent> scanLauncher = null;

    /**
     * Success callback for the request sent by submitCode; the Boolean result is discarded.
     */
    private static void ignoreBooleanResult(final Boolean result) {
        // the logout response needs no handling
    }

    /**
     * Error callback for submitCode's request. It logs the Volley message, or a fixed text when
     * the error is null. The finally block dismisses the progress dialog even if building the log
     * text throws.
     */
    private void handleLogoutError(final VolleyError error) {
        try {
            final String message = error != null
                ? "BaseDrawerActivity.sendLogout - onErrorResponse : " + error.getMessage()
                : "BaseDrawerActivity.sendLogout - onErrorResponse";
            Log.e("HypraPro", message);
        } finally {
            dismissProgress();
        }
    }

    /**
     * Positive button of the manual entry dialog. It reads the field's text at click time and
     * looks it up just as a scanned value would be; the text is passed on as typed.
     */
    private void onBarcodeEntrySubmitted(final TextInputEditText barcodeInput, final DialogInterface dialog, final int which) {
        lookupBarcode(barcodeInput.getText().toString());
    }

    /**
     * Negative button. Since the dialog is built as not cancelable, this button and Submit are the
     * only ways to close it.
     */
    private static void onBarcodeEntryCancelled(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }

    /**
     * Callback from the first-choice dialog, and the option must be an Integer for the cast and
     * unboxing to work. Option 0 launches the camera scanner through scanLauncher, whose result
     * comes back in onScanResult. Option 1 opens manual entry, and any other value does nothing.
     */
    private void onScanOptionSelected(final Object optionId) {
        switch ((Integer) optionId) {
            case 0:
                MainUtils.launchScanner(scanLauncher, this);
                return;
            case 1:
                openBarcodeEntryDialog();
                return;
            default:
        }
    }

    private void openBarcodeEntryDialog() {
        final LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the dialog builder attaches the view itself through
        // setView.
        final View view = inflater.inflate(R.layout.layout_code_entry, null, false);
        final TextInputEditText barcodeInput = view.findViewById(R.id.txt);
        barcodeInput.requestFocus();
        final BaseDrawerActivity activity = this;
        // With setCancelable(false), a back press or a tap outside does not close the dialog; only
        // Submit or Close do.
        final Dialog dialog = new MaterialAlertDialogBuilder(this)
            .setTitle(R.string.dialog_title_enter_barcode)
            .setView(view)
            .setPositiveButton(R.string.submit, (d, w) -> activity.onBarcodeEntrySubmitted(barcodeInput, d, w))
            .setNegativeButton(R.string.close, (d, w) -> onBarcodeEntryCancelled(d, w))
            .setCancelable(false)
            .create();
        // The dialog's window exists once create() has run. The keyboard mode is therefore set
        // between create and show, so the keyboard opens together with the dialog for the focused
        // field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
    }

    /**
     * Result of the scanner activity. A result other than RESULT_OK, a null parsed pair or an
     * empty value ends here without a lookup; otherwise the pair's value is looked up.
     */
    private void onScanResult(final ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        final TypeValuePair scanData = MainUtils.parseDataFromIntent(result.getData());
        if (scanData == null || TextUtils.isEmpty(scanData.getValue())) {
            return;
        }
        lookupBarcode(scanData.getValue());
    }

    /**
     * Yes on the logout confirmation; the logout is handed over with a null message.
     */
    private void onLogoutConfirmed(final DialogInterface dialog, final int which) {
        performLogout(null);
    }

    /**
     * Runs when the vehicle change flow completes. The session is checked again, so the scan only
     * starts if a session is active by then; otherwise nothing happens.
     */
    private void retryScanIfConnected() {
        if (isSessionActive()) {
            startBarcodeScan();
        }
    }

    /**
     * Yes on the connect-first prompt. It opens the vehicle change flow with retryScanIfConnected
     * as its completion callback.
     */
    private void onConnectFirstConfirmed(final DialogInterface dialog, final int which) {
        final BaseDrawerActivity activity = this;
        openVehicleChange(() -> activity.retryScanIfConnected());
    }

    /**
     * Opens the store page for the given package id and then dismisses the install prompt.
     */
    private void onInstallZoomPayConfirmed(final DialogInterface dialog, final int which) {
        DialogFactory.openAppStore("solutions.afit.zoompay", this);
        dialog.dismiss();
    }

    private static void onInstallZoomPayCancelled(final DialogInterface dialog, final int which) {
        // nothing to do on cancel
    }

    /**
     * Success callback of placeNewOrder. Progress is dismissed first, so every status branch
     * leaves the screen usable. Status 1 with at least one service shows the service picker for
     * the session host, and status 1 with a null or empty list shows a warning. Status 0 shows a
     * generic error, -20 returns to login, and any other status is ignored.
     */
    private void handleNewOrderResponse(final Session deviceConfig, final ServiceList3 response) {
        dismissProgress();
        switch (response.status) {
            case 1: {
                if (response.services != null && response.services.size() != 0) {
                    showServiceSelectionForPostOrder(this, deviceConfig.host, response.services);
                } else {
                    MessageDisplay.showWarningResource(this, R.string.error_no_service_for_new_order);
                }
            }
            break;
            case 0:
                MessageDisplay.showErrorResource(this, R.string.error_operation_failed);
                Log.e("HypraPro", "BaseDrawerActivityV3.sendOutOfService : ServerResponse_Error");
                break;
            case -20:
                MyApplication.logoutToLogin(this, "invalid_session");
                break;
            default:
                break;
        }
    }

    /**
     * Error callback of placeNewOrder. It shows the text VolleyManager builds from the error, and
     * the finally block dismisses the progress dialog even if that throws.
     */
    private void handleNewOrderError(final VolleyError error) {
        try {
            final String message = VolleyManager.errorMessage(error, getApplicationContext());
            MessageDisplay.showErrorMessage(this, message);
        } finally {
            dismissProgress();
        }
    }

    /**
     * Touch listener on the header rating bar. It returns true for every event, so the bar never
     * handles touches itself and its value cannot be dragged. Only the finger lift opens the
     * rating dialog, whose result comes back through onRatingChanged.
     */
    private boolean onRatingBarTouch(final View view, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showRatingDialog();
        }
        return true;
    }

    /**
     * A tap on the header avatar opens the profile page.
     */
    private void onProfileImageClick(final View view) {
        openMyProfile();
    }

    /**
     * Lets the user choose between the camera scanner and manual entry; the chosen option arrives
     * in onScanOptionSelected.
     */
    private void startBarcodeScan() {
        final BaseDrawerActivity activity = this;
        ChoiceDialogs.buildFirstChoiceDialog(this, activity::onScanOptionSelected);
    }

    /**
     * Applies visibility to each entry. Entries handled only by an if block are hidden when their
     * token is present but are never made visible here, so otherwise they keep the visibility from
     * the menu resource. Entries that call setVisible with a condition are set either way on every
     * run.
     */
    private void updateMenuItemVisibility(@Nullable final NavigationView navigationView) {
        if (navigationView == null)
            return;

        final Menu menu = navigationView.getMenu();
        if (menu == null)
            return;

        // A missing session sends the user to login and leaves the menu as it is.
        final Session info = LoginPrefs.getInstance(this).getLoginResponse();
        if (info == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        final AppSettings prefs = AppSettings.getInstance(this);
        // HID holds the excluded entry tokens as one string, and a null HID excludes nothing by
        // token.
        final String HID = prefs.getProMenuToExclude();
        // Each token includes its brackets so the substring checks do not overlap. For HID
        // "[10][11]", contains("[1]") is false because "[1" is followed by "0", while
        // contains("[10]") is true.
        final String NO_AVAILABILITY = "[12]";
        final String NO_AVAILABLE_RESERVATIONS = "[2]";
        final String NO_MAP = "[5]";
        final String NO_MY_SUBSCRIPTIONS = "[4]";
        final String NO_NOTIFICATIONS = "[3]";
        final String NO_ROADMAP = "[0]";
        final String NO_SERVICE_INFO = "[6]";
        final String NO_SETTINGS = "[7]";
        final String NO_SEV = "[1]";
        final String NO_WAITING_QUEUES = "[8]";
        final String NO_INCIDENT_REPORTS = "[9]";
        final String NO_SUB_BSL = "[10]";
        final String NO_FORMS = "[11]";
        final String NO_PRICE_REQUESTS = "[18]";
        final String NO_PAYMENT = "[14]";
        final String NO_VOUCHER = "[13]";
        final String NO_BARCODE = "[17]";
        final String NO_VAD = "[15]";
        final String NO_ZOOMPAY = "[16]";

        // Only the menu's direct items are visited, by index.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            switch (item.getItemId()) {
                case R.id.nav_availability: {
                    if (HID != null && HID.contains(NO_AVAILABILITY)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_available_reservations: {
                    if (HID != null && HID.contains(NO_AVAILABLE_RESERVATIONS)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_barcode: {
                    // Shown unless "[17]" is in HID; with a null HID it is always shown.
                    item.setVisible(HID == null || !HID.contains(NO_BARCODE));
                }
                break;

                case R.id.nav_forms: {
                    // Forms need profession id 1 and no "[11]" token. For example, profession 2
                    // hides the entry even when HID is null.
                    if (prefs.getProfessionID() != 1 ||
                        (HID != null && HID.contains(NO_FORMS)))
                        item.setVisible(false);
                    else
                        item.setVisible(true);
                }
                break;

                case R.id.nav_map: {
                    if (HID != null && HID.contains(NO_MAP)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_new_order: {
                    // Driven only by the session flag; HID plays no part here.
                    item.setVisible(info.isVisible());
                }
                break;

                case R.id.nav_sev: {
                    if (HID != null && HID.contains(NO_SEV)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_my_subscriptions: {
                    if (HID != null && HID.contains(NO_MY_SUBSCRIPTIONS)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_notifications: {
                    if (HID != null && HID.contains(NO_NOTIFICATIONS)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_roadmap: {
                    if (HID != null && HID.contains(NO_ROADMAP)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_agreement:
                    // Driven only by the session's active flag.
                    item.setVisible(info.isActive());
                    break;

                case R.id.nav_service: {
                    if (HID != null && HID.contains(NO_SERVICE_INFO)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_setting: {
                    if (HID != null && HID.contains(NO_SETTINGS)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_share_position: {
                    // Shown only when the session has options, their width field equals 1, and
                    // "[10]" is absent from HID.
                    if (info.options == null || info.options.width != 1 ||
                        (HID != null && HID.contains(NO_SUB_BSL)))
                        item.setVisible(false);
                    else
                        item.setVisible(true);
                }
                break;

                case R.id.nav_waiting_calls: {
                    if (HID != null && HID.contains(NO_WAITING_QUEUES)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_incident_report: {
                    if (HID != null && HID.contains(NO_INCIDENT_REPORTS)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_price_requests: {
                    if (HID != null && HID.contains(NO_PRICE_REQUESTS)) {
                        item.setVisible(false);
                    }
                }
                break;

                case R.id.nav_payment: {
                    // Needs the feature flag from login prefs and no "[14]" token.
                    if (!LoginPrefs.getInstance(this).hasFeatureEnabled() ||
                        (HID != null && HID.contains(NO_PAYMENT)))
                        item.setVisible(false);
                    else
                        item.setVisible(true);
                }
                break;

                case R.id.nav_voucher: {
                    // Needs the voucher option from settings and no "[13]" token.
                    if (!prefs.isShowVoucherPaymentOption() ||
                        (HID != null && HID.contains(NO_VOUCHER)))
                        item.setVisible(false);
                    else
                        item.setVisible(true);
                }
                break;

                case R.id.nav_vad: {
                    item.setVisible(HID == null || !HID.contains(NO_VAD));
                }
                break;

                case R.id.nav_zoompay: {
                    item.setVisible(HID == null || !HID.contains(NO_ZOOMPAY));
                }
                break;

                default:
                    break;
            }
        }

        // Runs after the loop, so the entry a subclass names stays hidden whatever the rules above
        // decided. The default -1 hides nothing, and an id that is not in the menu is ignored.
        int id = getHiddenMenuItemId();
        if (id != -1) {
            MenuItem item = menu.findItem(id);
            if (item != null)
                item.setVisible(false);
        }
    }

    /**
     * Fills the first header view from the session's device profile. With no session the user goes
     * to login and no listeners are set. With a null profile, the name, model and rating are
     * skipped, but the avatar click is still wired.
     */
    private void bindDrawerHeader(final NavigationView navigationView) {
        final View headerView = navigationView.getHeaderView(0);
        final Session info = LoginPrefs.getInstance(this).getLoginResponse();
        if (info == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        final BaseDrawerActivity activity = this;
        final DeviceProfile profile = info.options;
        if (profile != null) {
            final TextView nameView = headerView.findViewById(R.id.lbl_name);
            if (nameView != null) {
                nameView.setText(profile.name);
            }

            final TextView phoneModelView = headerView.findViewById(R.id.lbl_pocket);
            final String model = profile.model;
            if (phoneModelView != null) {
                // A null or empty OS version shows the model alone. Otherwise both are joined, so
                // model "A1" and version "13" give "A1 - 13".
                String osVersion = profile.osVersion;
                if (osVersion == null || osVersion.isEmpty()) {
                    phoneModelView.setText(model);
                } else {
                    phoneModelView.setText(String.format("%s - %s", model, profile.osVersion));
                }
            }

            final RatingBar rateBar = headerView.findViewById(R.id.rate_bar);
            // The rating shown comes from the profile's height field.
            rateBar.setRating(profile.height);

            rateBar.setOnTouchListener((v, e) -> activity.onRatingBarTouch(v, e));
        }
        final CircleImageView imageView = headerView.findViewById(R.id.imageView);
        if (imageView != null) {
            imageView.setOnClickListener(v -> activity.onProfileImageClick(v));
        }
    }

    /**
     * Sends the barcode together with the service URL from settings through OrderService.logout.
     * The error label is cleared and progress shown before the request; the error callback
     * dismisses the progress.
     */
    public void submitCode(final String barcode) {
        clearErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));
        final String userName = AppSettings.getInstance(this).getServiceUrl();
        final BaseDrawerActivity activity = this; // keep a reference
        OrderService.logout(
            getApplicationContext(),
            barcode,
            userName,
            result -> BaseDrawerActivity.ignoreBooleanResult(result),
            error -> activity.handleLogoutError(error)
        );
    }

    /**
     * Hook for subclasses: return a menu item id to hide that entry after all other visibility
     * rules have run. The default -1 hides nothing.
     */
    protected int getHiddenMenuItemId() {
        return -1;
    }

    @Override
    public void onRatingChanged(int v) {
        final NavigationView navigationView = findViewById(R.id.nav_view);
        final View header = navigationView.getHeaderView(0);
        final RatingBar rateBar = header.findViewById(R.id.rate_bar);
        rateBar.setRating((float) v);
    }

    /**
     * Hands the logout over to the sync manager.
     *
     * @param message value passed on to the sync manager, may be null
     */
    protected void performLogout(final String message) {
        SyncManager.create(this, message);
    }

    public void showRatingDialog() {
        // This activity is both the context and the rating listener, so its onRatingChanged
        // receives the result.
        final EvalsDialog dlg = new EvalsDialog(this, this);
        dlg.show();
    }

    /**
     * Opens the profile page in a web dialog. The path is relative and carries the session host
     * and the device language, so host h with language "fr" gives suid=h&lang=fr.
     */
    public void openMyProfile() {
        String url;

        final Session devInfo = LoginPrefs.getInstance(this).getLoginResponse();
        if (devInfo == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        url = String.format("/HypraPro/MyProfile.aspx?suid=%s&lang=%s", devInfo.host, Locale.getDefault().getLanguage());
        WebNoteDialog.showUrl(getResources().getString(R.string.dialog_title_my_profile), url, this, null);
    }

    /**
     * Requests the services available for a new order, using the session host and the service URL
     * from settings. With no session it goes to login before any progress is shown. The session is
     * passed on to handleNewOrderResponse, so the picker uses the same host.
     */
    protected void placeNewOrder() {

        final Session devInfo = LoginPrefs.getInstance(this).getLoginResponse();
        if (devInfo == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        showProgressMessage(getResources().getString(R.string.processing));
        final String userName = AppSettings.getInstance(this).getServiceUrl();
        final BaseDrawerActivity activity = this;
        OrderService.sendNewOrder(
            getApplicationContext(),
            devInfo.host,
            userName,
            response -> activity.handleNewOrderResponse(devInfo, response),
            error -> activity.handleNewOrderError(error)
        );
    }

    /**
     * Must run after onCreate and after a content view holding drawer_layout and nav_view is set.
     * The toggle is added as a drawer listener and synced so the toolbar icon matches the drawer
     * state. The header and menu are filled last, both from the stored session.
     */
    protected void setupNavigationDrawer() {
        final Toolbar toolbar = super.setupToolbar();
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggleView = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggleView);
        toggleView.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        bindDrawerHeader(navigationView);
        updateMenuItemVisibility(navigationView);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final BaseDrawerActivity activity = this; // keep a reference
        // The launcher is registered here because AndroidX requires result registration before the
        // activity reaches the started state.
        scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activity::onScanResult);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.nav_new_order:
                placeNewOrder();
                break;

            case R.id.nav_available_reservations:
                intent = new Intent(getApplicationContext(), AvailableReservationsActivity.class);
                break;

            case R.id.nav_map:
                intent = new Intent(getApplicationContext(), MapActivity.class);
                break;

            case R.id.nav_sev: {
                final Session devInfo = LoginPrefs.getInstance(this).getLoginResponse();
                if (devInfo == null) {
                    MyApplication.logoutToLogin(this, "invalid_session");
                    break;
                }

                // A non-empty license opens the PIN screen. Otherwise a one-button dialog is shown
                // with the no-license title and a message with two contact values filled in.
                if (!TextUtils.isEmpty(devInfo.options.sevLicense)) {
                    SevPinActivity.openPinScreen(this);
                    break;
                }

                final Dialog dlg = DialogFactory.createOneButtonDialog(this,
                    R.string.title_dlg_sev_no_license,
                    getResources().getString(R.string.msg_sev_no_license, "+1 555 010-0100", "support@vendor.example"),
                    R.string.close,
                    null,
                    R.style.DialogAnimationGrow,
                    0);
                dlg.show();
            }
            break;

            case R.id.nav_my_subscriptions:
                intent = new Intent(getApplicationContext(), MySubscriptionsListActivity.class);
                break;

            case R.id.nav_waiting_calls:
                intent = new Intent(getApplicationContext(), WaitingCallsByZoneAsListActivity.class);
                break;

            case R.id.nav_notifications:
                intent = new Intent(getApplicationContext(), NotificationsActivity.class);
                break;

            case R.id.nav_availability:
                intent = new Intent(getApplicationContext(), AvailabilityActivity.class);
                break;

            case R.id.nav_service:
                intent = new Intent(getApplicationContext(), ServicesActivity.class);
                break;

            case R.id.nav_roadmap:
                intent = new Intent(getApplicationContext(), RoadmapActivity.class);
                break;

            case R.id.nav_share_position:
                intent = new Intent(getApplicationContext(), ShareMyPositionWithActivity.class);
                break;

            case R.id.nav_forms:
                intent = new Intent(getApplicationContext(), FormListActivity.class);
                break;

            case R.id.nav_incident_report:
                intent = new Intent(getApplicationContext(), IncidentActivity.class);
                break;

            case R.id.nav_price_requests:
                intent = new Intent(getApplicationContext(), QuoteRequestActivity.class);
                break;

            case R.id.nav_agreement: {
                final Session devInfo = LoginPrefs.getInstance(this).getLoginResponse();
                if (devInfo == null) {
                    MyApplication.logoutToLogin(this, "invalid_session");
                    break;
                }

                // The agreement page opens from a relative path carrying the session host,
                // vignette and device language.
                final String url = String.format("/Partners/Hypra/HypraPro/Agreement.aspx?suid=%s&vignette=%s&lang=%s", devInfo.host, vignette, Locale.getDefault().getLanguage());
                UrlWebViewActivity.launch(url, true, this);
            }
            break;

            case R.id.nav_setting:
                intent = new Intent(getApplicationContext(), SettingsActivity.class);
                break;

            case R.id.nav_about:
                intent = new Intent(getApplicationContext(), InfoActivity.class);
                break;

            case R.id.nav_debug:
                intent = new Intent(getApplicationContext(), DebugActivity.class);
                break;

            case R.id.nav_change_password:
                intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                break;

            case R.id.nav_payment:
                PaymentActivity.start(this);
                break;

            case R.id.nav_payment_trxs: {
                final Session devInfo = LoginPrefs.getInstance(this).getLoginResponse();
                if (devInfo == null) {
                    MyApplication.logoutToLogin(this, "invalid_session");
                    break;
                }

                // The transactions page opens from a relative path carrying the session host and
                // device language.
                final String url = String.format("/Partners/Hypra/HypraPro/PaymentTransactions.aspx?suid=%s&lang=%s", devInfo.host, Locale.getDefault().getLanguage());
                UrlWebViewActivity.launch(url, true, this);
            }
            break;

            case R.id.nav_voucher:
                intent = new Intent(getApplicationContext(), VoucherActivity.class);
                break;

            case R.id.nav_vad:
                intent = new Intent(getApplicationContext(), VadListActivity.class);
                break;

            case R.id.nav_zoompay: {
                // There are three outcomes. If the app is missing, an install prompt is shown. If
                // it is present but the session has no account, the terms page opens. Otherwise
                // the app is launched with the account.
                if (!NavigationLauncher.isZoomPayInstalled(this)) {
                    final BaseDrawerActivity activity = this;
                    final Dialog dlg = DialogFactory.createTwoButtonDialogRes(this,
                        R.string.warning,
                        R.string.msg_app_zoompay_install,
                        R.string.action_install,
                        (DialogInterface.OnClickListener) (d, w) -> activity.onInstallZoomPayConfirmed(d, w),
                        R.string.no,
                        (DialogInterface.OnClickListener) (d, w) -> onInstallZoomPayCancelled(d, w),
                        0,
                        0);
                    dlg.show();
                    break;
                }

                final Session devInfo = LoginPrefs.getInstance(this).getLoginResponse();
                if (devInfo == null) {
                    MyApplication.logoutToLogin(this, "invalid_session");
                    break;
                }

                final Contact zoompayAccount = devInfo.options.zoompay;
                if (zoompayAccount == null) {
                    final String language = Locale.getDefault().getLanguage();
                    ZoompayTermsActivity.launch(String.format("/partners/zoompay/hyprapro/terms.aspx?suid=%s&lang=%s",
                        devInfo.host, language), true, this);
                    break;
                }

                NavigationLauncher.launchZoomPay(this, zoompayAccount);
            }
            break;

            case R.id.nav_barcode:
                // Scanning needs an active session. Without one the user is asked to connect
                // first, and the scan resumes only if a session is active after that flow.
                if (isSessionActive())
                    startBarcodeScan();
                else {
                    final BaseDrawerActivity activity = this;
                    final Dialog dlg = DialogFactory.createTwoButtonDialogRes(this,
                        R.string.warning,
                        R.string.msg_err_feature_ask_connect_first,
                        R.string.yes, (DialogInterface.OnClickListener) (d, w) -> activity.onConnectFirstConfirmed(d, w),
                        R.string.no, null,
                        0,
                        0);
                    dlg.show();
                }
                break;

            case R.id.nav_logout: {
                final BaseDrawerActivity activity = this;
                // Logout asks for confirmation first; only Yes leads to performLogout, while No
                // has no listener.
                final Dialog dlg = DialogFactory.createTwoButtonDialogRes(this,
                    R.string.dialog_logout,  // title
                    R.string.msg_logout,     // message
                    R.string.yes,            // btnText1
                    (DialogInterface.OnClickListener) (d, w) -> activity.onLogoutConfirmed(d, w), // btnListener1
                    R.string.no,             // btnText2
                    null,                    // btnListener2
                    R.style.DialogAnimationGrow,
                    0);
                dlg.show();
            }
            break;

            default:
                break;
        }

        if (intent != null) {
            // With CLEAR_TOP, an existing instance of the target in the task is brought forward
            // and the activities above it are closed, instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
