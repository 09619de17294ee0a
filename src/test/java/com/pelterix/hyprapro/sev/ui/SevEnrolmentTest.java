package com.pelterix.hyprapro.sev.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.billing.sales.ValidationResult;
import app.config.IdRes;
import app.core.CertificateKeyStore;
import app.db.MandataireDao;
import app.db.SevInfoDao;
import standin.AndroidKeyStoreProvider;
import standin.StandInServer;

/**
 * The SEV subscription, its enrolment page, the device's key and certificate request, the certificate installed;
 * the page's confirmation before deleting receipts, asked again once the page is recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class SevEnrolmentTest extends SevTestBase {

    /**
     * Reads the whole response body.
     */
    private String fetch(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl(StandInServer.WEB) + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body in one token; an empty body would throw NoSuchElementException.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** The values that the page's button of that bridge type hands to the app, unescaped as the page's script would. */
    private static String[] bridgeArgs(String page, String type) {
        // Matches the first bridge call of that type, capturing the text between its brackets; the
        // assertion fails with the page as its message when there is none.
        Matcher button = Pattern.compile("bridge\\('" + type + "',\\[(.*?)\\]\\)").matcher(page);
        assertTrue(page, button.find());
        List<String> values = new ArrayList<>();
        // Each single-quoted literal, where a backslash escapes the next character, so a quote
        // written as \' does not end the value.
        Matcher value = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(button.group(1));
        while (value.find()) {
            // Undoes the page's escapes: a literal written with a backslash before n becomes a
            // newline, \' becomes a quote, and a doubled backslash becomes one.
            values.add(value.group(1).replace("\\n", "\n").replace("\\'", "'").replace("\\\\", "\\"));
        }
        return values.toArray(new String[0]);
    }

    @Test
    public void theSubscriptionEnrolsTheDeviceWithItsOwnKey() throws Exception {
        // The key and certificate steps below rely on the AndroidKeyStore provider, which this
        // installs.
        AndroidKeyStoreProvider.install();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_my_subscriptions));
        com.pelterix.hyprapro.ui.MySubscriptionsListActivity subscriptions = next(home);
        // The list is filled asynchronously, so the test waits until the SEV row is laid out
        // before tapping it.
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(subscriptions.findViewById(R.id.recycler_view)), "Sales recording (SEV)") != null);
        tapRow(subscriptions, "Sales recording (SEV)");
        SevWebViewActivity enrolment = next(subscriptions);
        shadowOf(Looper.getMainLooper()).idle();

        String url = shadowOf((WebView) enrolment.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page is loaded with the session's suid and rid=ARQ, which the register request below
        // reuses.
        assertTrue(url, url.contains("/partners/sev/hyprapro/hypralogin.aspx?suid=") && url.endsWith("&rid=ARQ"));
        String page = fetch(url.substring(url.indexOf("/partners/")));
        assertTrue(page.contains("Taxi Belanger"));

        // the page's buttons, as its script presses them
        SevWebViewActivity.JsBridge bridge = enrolment.new JsBridge();
        bridge.bridge("before_arq_auth", bridgeArgs(page, "before_arq_auth"));
        bridge.bridge("action", bridgeArgs(page, "action"));
        shadowOf(Looper.getMainLooper()).idle();
        // csr returns the device's certificate request, which is then URL-encoded into the
        // register page's query.
        String request = bridge.bridge("csr", bridgeArgs(page, "csr"));
        shadowOf(Looper.getMainLooper()).idle();

        String issued = fetch("/partners/sev/hyprapro/register.aspx?suid=" + Uri.parse(url).getQueryParameter("suid")
                + "&rid=ARQ&csr=" + Uri.encode(request));
        // The register page carries the certif, confirm_registration and getSevData buttons, and
        // each returns ok.
        assertEquals("ok", bridge.bridge("certif", bridgeArgs(issued, "certif")));
        shadowOf(Looper.getMainLooper()).idle();
        // Installing the certificate stores the SEV info with barcode REG-1003.
        assertEquals("REG-1003", SevInfoDao.loadSevInfo("ARQ", enrolment).getBarcode());
        // the page goes on with the registration confirmed (the app adds the current user) and the SEV data loaded
        assertEquals("ok", bridge.bridge("confirm_registration", bridgeArgs(issued, "confirm_registration")));
        WebView view = enrolment.findViewById(R.id.webview);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:addCurrentUserToARQ("));
        assertEquals("ok", bridge.bridge("getSevData", bridgeArgs(issued, "getSevData")));
        // getSevData loads the data asynchronously, and the page is replaced by a javascript: URL
        // once it has loaded.
        TestSupport.idleUntil(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:replacePage("));
        // the page it goes back to says the device is enrolled, and offers no registration
        String back = fetch(bridgeArgs(issued, "getSevData")[1]);
        assertTrue(back, back.contains("This device is enrolled.") && !back.contains("Register this device"));

        // the device's own key now signs for the mandataire: receipts can be made
        assertTrue(CertificateKeyStore.getCertificate("ARQ", "M-1003").getSubjectX500Principal().getName().contains("O=TRP-Taxi Belanger"));
        assertTrue(ValidationResult.validate("ARQ", MandataireDao.getMandataire(RuntimeEnvironment.getApplication()),
                RuntimeEnvironment.getApplication()).isValid());

        // the device information of the reports
        SevOptionsActivity dashboard = openDashboard();
        tapTile(dashboard, R.string.sev_option_report);
        SevReportOptionsActivity reports = next(dashboard);
        tapTile(reports, R.string.sev_rpt_device_info);
        // The device info dialog is a DialogFragment tagged dialog; its fields are read from its
        // window's views.
        View info = ((DialogFragment) reports.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        assertEquals("DEV-1003", ((TextView) info.findViewById(IdRes.modelText)).getText().toString());
        assertEquals("SEV Version : 1.0", ((TextView) info.findViewById(IdRes.versionText)).getText().toString());
        assertEquals("SEV ID : REG-1003", ((TextView) info.findViewById(IdRes.sevIdText)).getText().toString());
        assertEquals("SN : Taxi 1003", ((TextView) info.findViewById(IdRes.serialNumberText)).getText().toString());
    }

    @Test
    public void theDeleteConfirmationIsShownAgainWhenTheSubscriptionsPageIsRecreated() {
        // Starts the page for ARQ from home and builds the started intent through a controller so
        // it can be recreated.
        SevWebViewActivity.start("ARQ", home);
        ActivityController<SevWebViewActivity> controller = Robolectric.buildActivity(SevWebViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the page's script asks the driver to confirm deleting the receipts kept on the device
        controller.get().new JsBridge().bridge("delete-trxs",
                new String[] {"mad", "The receipts are deleted from this device.", "Delete the receipts", "afterDelete"});
        shadowOf(Looper.getMainLooper()).idle();

        // Recreating rebuilds the activity, and the FragmentManager restores the confirmation
        // dialog.
        SevWebViewActivity page = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(confirm.getDialog().isShowing());
        View view = confirm.requireView();
        assertNotNull(TestSupport.findText(view, "Delete the receipts"));
        assertNotNull(TestSupport.findText(view, "The receipts are deleted from this device."));
        // the recreated dialog has no listener: OK only closes it
        view.findViewById(IdRes.switchLayout).performClick();
        view.findViewById(IdRes.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isAdded());
    }
}
