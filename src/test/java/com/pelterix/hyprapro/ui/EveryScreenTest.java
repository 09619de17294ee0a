/*
 * Opens every activity the package manager lists for the app, one after another from the logged-in
 * roadmap, and collects failures instead of stopping at the first one. For a screen that has an
 * entry in callers, the app's own launch code runs against the roadmap and the intent it records
 * is opened. Every other screen gets a bare explicit intent. Before each screen the saved login is
 * restored, since a screen opened earlier may have cleared it. Each failure is reduced to its
 * innermost cause and first stack frame, and the one assertion at the end lists them all, one per
 * line.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.base.BaseTripEditActivity;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.RegistrationPrefs;

import com.google.gson.Gson;
import com.pelterix.common.types.AccountInfo;
import com.pelterix.common.types.ActionResult;
import com.pelterix.common.types.ReceiptInfo;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.form.FormUploadActivity;
import com.pelterix.hyprapro.form.FormWebViewActivity;
import com.pelterix.hyprapro.sev.ui.InvoiceActivity;
import com.pelterix.hyprapro.sev.ui.InvoiceDisplayActivity;
import com.pelterix.hyprapro.sev.ui.ListAdditionsActivity;
import com.pelterix.hyprapro.sev.ui.ListAdditionsAndRecusFermetureActivity;
import com.pelterix.hyprapro.sev.ui.ListEstimationsActivity;
import com.pelterix.hyprapro.sev.ui.ListMultipleVersementsActivity;
import com.pelterix.hyprapro.sev.ui.ListRecusFermetureActivity;
import com.pelterix.hyprapro.sev.ui.ListSoumisionsActivity;
import com.pelterix.hyprapro.sev.ui.SevReportHistoryItemActivity;
import com.pelterix.hyprapro.sev.ui.SevTransactionSearchResultActivity;
import com.pelterix.hyprapro.sev.ui.SevUrlWebViewActivity;
import com.pelterix.hyprapro.sev.ui.SevWebViewActivity;
import com.pelterix.hyprapro.sev.ui.TransactionListsActivity;
import com.pelterix.hyprapro.ui.maybe.ZoompayTermsActivity;
import com.pelterix.hyprapro.voucher.VoucherPinActivity;
import com.pelterix.registration.RegistrationHomeActivity;
import com.pelterix.registration.RegistrationStep1Activity;
import com.pelterix.registration.RegistrationStep2Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Every screen the manifest declares opens, for the logged-in driver, from the intent that its
 * caller in the app builds (its static start method, ActivityNavigator, or the caller's own
 * intent); a screen that nothing starts gets the extras it reads. Every screen that throws while it
 * opens is reported at once.
 */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest extends RoadmapTestBase {

    @After
    public void leaveTheForeground() {
        // inForeground is static, so it is reset after the test to keep it from carrying into
        // later tests in the same process.
        MyApplication.inForeground = false;
    }

    @Test
    public void everyDeclaredScreenOpens() throws Exception {
        // the driver has the app open, on a locked phone whose sounds play (an hour long: a looping
        // sound that ended would be restarted at once, over and over, as the looper idles)
        MyApplication.inForeground = true;
        // The keyguard is shadowed as locked for every screen opened below.
        shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // MediaInfo(3600000, 0) gives every sound a duration of 3600000 ms (one hour) and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Session session = LoginPrefs.getInstance(activity).getLoginResponse();
        // The callers map is built once, with the session whose fields go into the URLs.
        Map<String, Consumer<Activity>> callers = callers(session);
        // GET_ACTIVITIES fills the activities array with every activity the manifest declares.
        ActivityInfo[] declared = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES).activities;

        // Failures are collected so one run reports every screen that throws, not just the first.
        List<String> failures = new ArrayList<>();
        for (ActivityInfo screen : declared) {
            if (screen.name.equals(InvoiceActivity.class.getName())) {
                // only an SEV driver's dashboard opens it, for an enrolled device: SevInvoiceTest
                continue;
            }
            // each opens for the logged-in driver, though the one before may have logged out
            LoginPrefs.getInstance(activity).saveLoginResponse(session);
            // Creates the LoginPrefs instance again after the save, so the screen about to open
            // finds the login response loaded.
            LoginPrefs.getInstance(activity); // read back, as the screen before did
            try {
                // The default is a bare explicit intent with no extras, used for screens that have
                // no entry in callers.
                Intent intent = new Intent().setClassName(activity, screen.name);
                if (callers.containsKey(screen.name)) {
                    callers.get(screen.name).accept(activity);
                    intent = shadowOf(activity).getNextStartedActivity();
                    // getNextStartedActivity returns null when the caller started nothing, so such
                    // a caller fails here with a message.
                    assertNotNull("its caller starts nothing", intent);
                    // A caller must start exactly the screen it is keyed by.
                    assertEquals(screen.name, intent.getComponent().getClassName());
                }
                // setup runs create, start and resume. Exceptions from any of them land in the
                // catch with this screen's name.
                Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup();
                // Idles the main looper so work posted while the screen opened also runs, and its
                // errors are blamed on this screen.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable thrown) {
                Throwable cause = thrown;
                // Walks down to the innermost cause, stopping at one that has no cause or is its
                // own cause, so the loop always ends.
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                // Each line reads as the screen name, the cause and its first frame; the frame is
                // left out when the stack trace is empty, so index 0 is never read on an empty
                // array.
                failures.add(screen.name + ": " + cause + (cause.getStackTrace().length > 0 ? " at " + cause.getStackTrace()[0] : ""));
            }
        }
        // With no failures the message is empty and the count is 0. Otherwise the message lists
        // every failure, one per line.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    /** How the app starts each screen whose caller passes extras, keyed by its class name. */
    private static Map<String, Consumer<Activity>> callers(Session session) {
        // The login response's host field is what goes in the suid parameter of every URL built
        // below.
        String suid = session.host;
        String lang = Locale.getDefault().getLanguage();
        // Today's date in DateUtils' compact format, as the availability screens read it from
        // "Date".
        String today = DateUtils.formatCompactDay(new Date());
        // a call from the web as /cc hands it over, and the legs of today's first reservation
        ReceiptInfo call = new Gson().fromJson("{\"a\":\"CALL-9\",\"b\":\"1200 Rue Peel\",\"g\":30,\"j\":\"w\"}", ReceiptInfo.class);
        // The leg ids are built from the reservation id with the suffixes -E and -D: R-5001-E for
        // the pick-up and R-5001-D for the drop-off.
        String ruid = "R-5001", pickUp = "R-5001-E", dropOff = "R-5001-D";
        // Keyed by class name, so lookups match ActivityInfo.name.
        Map<String, Consumer<Activity>> callers = new HashMap<>();

        // forms and registration
        put(callers, FormWebViewActivity.class, a -> FormWebViewActivity.start(a, "F-1"));
        put(callers, FormUploadActivity.class, a -> FormUploadActivity.start(a, "RQ-1"));
        put(callers, RegistrationHomeActivity.class, a -> RegistrationHomeActivity.start(a, false));
        put(callers, RegistrationStep1Activity.class, a -> RegistrationStep1Activity.start(a, "1"));
        // Step 2 reads what step 1 saved, so the general info is stored in RegistrationPrefs
        // before step 2 is started.
        put(callers, RegistrationStep2Activity.class, a -> {
            // step 1 keeps what the driver entered, then opens step 2
            RegistrationPrefs.getInstance(a).saveGenInfo("1", "5145550199", "Montreal", "1200 Rue Peel");
            RegistrationStep2Activity.start(a);
        });

        // trips
        put(callers, ReservationActivity.class, a -> ActivityNavigator.openReservation(a, ruid));
        // Opens the roadmap through ActivityNavigator with the arguments true and 0.
        put(callers, RoadmapActivity.class, a -> ActivityNavigator.openRoadmap(a, true, 0));
        put(callers, ServiceActivity.class, a -> ActivityNavigator.openService(a, pickUp));
        put(callers, EmbarqumentActivity.class, a -> ActivityNavigator.openEmbarquement(a, pickUp));
        put(callers, BreakActivity.class, a -> ActivityNavigator.openBreak(a, pickUp));
        put(callers, DebarqumentActivity.class, a -> ActivityNavigator.openDebarquement(a, dropOff));
        // The address screen gets the drop-off leg, its type "D", an address, a time of 10:00 and
        // a count of 1.
        put(callers, AddressActivity.class, a -> ActivityNavigator.openAddress(a, dropOff, "D", "Trudeau Airport, Dorval", "10:00", 1));
        put(callers, AddStopActivity.class, a -> BaseTripEditActivity.startAddStop(a, ruid, "taxi"));
        put(callers, AddPassengerActivity.class, a -> BaseTripEditActivity.startAddPassenger(a, ruid, "taxi"));
        put(callers, InfoPerceptionReservationActivity.class, a -> ActivityNavigator.openInfoPerceptionReservation(a, ruid));
        put(callers, InfoPerceptionVoyageActivity.class, a -> ActivityNavigator.openInfoPerceptionVoyage(a, dropOff, ruid, 1, false, true));
        // This screen has no start helper, so an explicit intent carries the reservation id as
        // "ruid".
        put(callers, ReorderActivitiesActivity.class, a -> a.startActivity(new Intent(a, ReorderActivitiesActivity.class).putExtra("ruid", ruid)));
        put(callers, SignatureActivity.class, a -> SignatureActivity.start(a, ruid, 1));
        // The %d placeholder is filled with 1, so the page path ends in service_id=1 followed by
        // the language.
        put(callers, PickupActivity.class, a -> PickupActivity.start(String.format("/mobilepages/DriverOrder.aspx?suid=%s&service_id=%d&lang=%s",
                suid, 1, lang), "Taxi", false, "Taxi 12", a));
        put(callers, PostOrderActivity.class, a -> PostOrderActivity.start(String.format("/mobilepages/DriverPostOrder.aspx?suid=%s&service_id=%d&lang=%s",
                suid, 1, lang), a));
        // The call is built with Gson from a JSON object into a ReceiptInfo and handed to
        // CallActivity's own launcher.
        put(callers, CallActivity.class, a -> CallActivity.launch(a, call));
        // nothing starts the quote screen; it is opened as the call screen is
        put(callers, QuoteActivity.class, a -> a.startActivity(new Intent(a, QuoteActivity.class).setAction(Intent.ACTION_MAIN).putExtra("CallInfo", call)));

        // dispatch
        put(callers, MapActivity.class, a -> ActivityNavigator.openMap(a, 3, pickUp + ";0"));
        put(callers, WaitingCallsByZoneOnMapActivity.class, a -> ActivityNavigator.openWaitingCallsMap(a, 3));
        put(callers, WaitingCallsByZoneAsListActivity.class, a -> ActivityNavigator.openWaitingCallsList(a));
        // Zone 3 is Downtown, as the other tests see it.
        put(callers, ZoneVehiclesInfoDetailsActivity.class, a -> ActivityNavigator.openZoneVehiclesInfo(a, 3, "Downtown"));
        put(callers, DriverToDispatchActivity.class, a -> ActivityNavigator.openDriverToDispatch(a));
        put(callers, AvailabilityAddActivity.class, a -> a.startActivity(new Intent(a, AvailabilityAddActivity.class).putExtra("Date", today)));
        // The edit screen reads both the availability id A-1 and the date.
        put(callers, AvailabilityEditActivity.class, a -> a.startActivity(new Intent(a, AvailabilityEditActivity.class)
                .putExtra("AvailabilityUID", "A-1").putExtra("Date", today)));
        put(callers, FreeVehicleActivity.class, a -> FreeVehicleActivity.start5(a, "CMD-1", 30, "Free the vehicle"));
        // Only the ruid extra is set here; the static request field is left as it stands.
        put(callers, MessageRequestActivity.class, a -> a.startActivity(new Intent(a, MessageRequestActivity.class).putExtra("ruid", "MR-1")));
        put(callers, NotificationAlertActivity.class, a -> a.startActivity(new Intent(a, NotificationAlertActivity.class)
                .putExtra("notification", new AccountInfo())));
        put(callers, SupplierMessageActivity.class, a -> SupplierMessageActivity.launch(a, false));

        // web pages
        put(callers, UrlWebViewActivity.class, a -> UrlWebViewActivity.launch(String.format("/Partners/Hypra/HypraPro/Agreement.aspx?suid=%s&vignette=%s&lang=%s",
                suid, "Taxi 12", lang), true, a));
        put(callers, BarcodeScannerResultActivity.class, a -> BarcodeScannerResultActivity.launch(String.format("/mobilepages/Boarding.aspx?suid=%s&lang=%s&ruid=%s",
                suid, lang, ruid), a));
        put(callers, ZoompayTermsActivity.class, a -> ZoompayTermsActivity.launch(String.format("/partners/zoompay/hyprapro/terms.aspx?suid=%s&lang=%s",
                suid, lang), true, a));
        put(callers, RingtoneAttachActivity.class, a -> RingtoneAttachActivity.start(a, 10, 0));
        // VadActivity is started with null as its first argument.
        put(callers, VadActivity.class, a -> VadActivity.start(null, a));

        // payments and printers
        put(callers, PaymentStatusActivity.class, a -> PaymentStatusActivity.launchPaymentStatus("P-9002", ruid, a));
        // The amount extra is the int 5210 and the note carries the reservation id.
        put(callers, SquarePaymentActivity.class, a -> a.startActivity(new Intent(a, SquarePaymentActivity.class)
                .putExtra("amount", 5210).putExtra("note", ruid)));
        put(callers, VoucherPinActivity.class, a -> a.startActivity(new Intent(a, VoucherPinActivity.class).putExtra("voucher", "V-100")));
        put(callers, PrinterSettingsActivity.class, a -> PrinterSettingsActivity.launch(a));
        put(callers, PrinterModelSelectorActivity.class, a -> PrinterModelSelectorActivity.start(a, 1));

        // sales recording, as SevOptionsActivity opens its screens (SEV settings of the device)
        String member = "M-1", merchant = session.path, mode = "TRX";
        // Sales recording screens get a member id, the session's path field as the merchant and
        // the mode TRX, as SevOptionsActivity passes them.
        put(callers, SevWebViewActivity.class, a -> SevWebViewActivity.start("RID-1", a));
        put(callers, SevTransactionSearchResultActivity.class, a -> SevTransactionSearchResultActivity.start4(String.format(
                "/partners/sev/hyprapro/transactionsSearchResult.aspx?suid=%s&lang=%s", suid, lang), a));
        put(callers, SevUrlWebViewActivity.class, a -> SevUrlWebViewActivity.start4(String.format(
                "/partners/sev/exampleapp/operationsReport.aspx?suid=%s&lang=%s&rid=%s", suid, lang, "RID-1"), a));
        put(callers, SevReportHistoryItemActivity.class, a -> SevReportHistoryItemActivity.startOfflineHistory(a));
        // The invoice display gets the result built by submitted().
        put(callers, InvoiceDisplayActivity.class, a -> InvoiceDisplayActivity.launchInvoiceDisplay(a, 1, true, submitted(), 1, 0, null));
        put(callers, ListAdditionsActivity.class, a -> ListAdditionsActivity.launchAdditions(a, member, merchant, mode, null));
        put(callers, ListEstimationsActivity.class, a -> ListEstimationsActivity.launchEstimations(a, member, merchant, mode));
        put(callers, ListSoumisionsActivity.class, a -> ListSoumisionsActivity.launchSoumisions(a, member, merchant, mode));
        // The closing-receipts list is started with the print mode FAC and the value 3.
        put(callers, ListRecusFermetureActivity.class, a -> ListRecusFermetureActivity.launchRecusFermeture(a, "FAC", member, merchant, mode, 3, null));
        put(callers, ListAdditionsAndRecusFermetureActivity.class, a -> ListAdditionsAndRecusFermetureActivity.launchAdditionsAndRecus(a, "RPR", member, merchant, mode, null));
        put(callers, ListMultipleVersementsActivity.class, a -> ListMultipleVersementsActivity.launchMultipleVersements(a, member, merchant, mode));
        // With no launcher used here, the transaction lists screen gets its four extras by hand:
        // muid, puid, tmode and modImpr.
        put(callers, TransactionListsActivity.class, a -> a.startActivity(new Intent(a, TransactionListsActivity.class)
                .putExtra("muid", member).putExtra("puid", merchant).putExtra("tmode", mode).putExtra("modImpr", "FAC")));
        return callers;
    }

    /** The server's answer to a submitted invoice, as InvoiceActivity hands it on. */
    private static ActionResult submitted() {
        // Fills only actionType, message and arguments, with one argument holding the confirmation
        // text.
        ActionResult result = new ActionResult();
        result.actionType = "A";
        result.message = "suc";
        result.arguments = new String[] {"Invoice recorded."};
        return result;
    }

    private static void put(Map<String, Consumer<Activity>> callers, Class<?> screen, Consumer<Activity> caller) {
        // Class.getName gives the same fully qualified name that ActivityInfo.name holds, which is
        // why the lookup by declared name matches.
        callers.put(screen.getName(), caller);
    }
}
