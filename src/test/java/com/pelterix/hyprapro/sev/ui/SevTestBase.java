package com.pelterix.hyprapro.sev.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.location.LocationManager;

import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.ui.HomeActivity;
import com.pelterix.hyprapro.ui.RoadmapActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import app.core.CertificateKeyStore;
import standin.AndroidKeyStoreProvider;
import standin.StandInServer;

/**
 * What the SEV tests start from: the SEV driver sev1 logged in through the login screen, on the home
 * roadmap that the home opens; the SEV screens are opened from behind the drawer's licence check,
 * as nav_sev opens them when it passes (SevPinActivity.openPinScreen).
 */
abstract class SevTestBase {

    StandInServer server;
    RoadmapActivity home;

    @Before
    public void logInSevDriver() throws Exception {
        server = TestSupport.startServer();
        // the driver's device has the Square Point of Sale app
        PackageInfo square = new PackageInfo();
        square.packageName = "com.squareup";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(square);
        Intent intent = TestSupport.logIn("sev1", "pass9012");
        TestSupport.bindableService();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home = next(Robolectric.buildActivity(HomeActivity.class, intent).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    /** Opens the PIN screen as nav_sev does behind its licence check and types the PIN. */
    SevPinActivity enterPin(String pin) {
        SevPinActivity.openPinScreen(home);
        SevPinActivity screen = next(home);
        ((TextView) screen.findViewById(R.id.pin)).setText(pin);
        return screen;
    }

    /** The dashboard, opened with the driver's PIN; its settings come up with the posted refresh. */
    SevOptionsActivity openDashboard() {
        SevOptionsActivity dashboard = next(enterPin("2468"));
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /**
     * What the SEV enrolment leaves on the device for the mandataire: an EC key and its
     * certificate in the device key store.
     */
    static void enrol(String agency, String mandataire) throws Exception {
        AndroidKeyStoreProvider.install();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + mandataire);
        X509CertificateHolder certificate = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 365 * 86400000L),
                name, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate()));
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        CertificateKeyStore.storeCertificates(agency, mandataire, pair.getPrivate(), pem, pem);
    }

    /** Taps the tile or row of that text in the screen's list. */
    static void tapTile(Activity dashboard, int text) {
        tapRow(dashboard, dashboard.getString(text));
    }

    /** Taps the row of the screen's list that shows that text. */
    static void tapRow(Activity dashboard, String text) {
        View grid = TestSupport.laidOut(dashboard.findViewById(R.id.recycler_view));
        View tile = TestSupport.findText(grid, text);
        while (tile.getParent() != grid) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the list dialog that the screen shows, and its OK button when it has one. */
    static void pick(FragmentActivity screen, int item) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        if (dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A new receipt from the dashboard, on the template at that place of the list. */
    static InvoiceActivity openReceipt(SevOptionsActivity dashboard, int template) {
        tapTile(dashboard, R.string.sev_option_invoice);
        pick(dashboard, template);
        InvoiceActivity receipt = next(dashboard);
        shadowOf(Looper.getMainLooper()).idle();
        return receipt;
    }

    /**
     * A new receipt from the first template, as the dashboard's "New receipt" opens it, with the
     * fare line that opens at once given its amount.
     */
    static InvoiceActivity newReceipt(SevOptionsActivity dashboard, String fare) {
        InvoiceActivity receipt = openReceipt(dashboard, 0);
        DialogFragment line = (DialogFragment) receipt.getSupportFragmentManager().findFragmentByTag("dialog");
        ((TextView) line.getDialog().findViewById(R.id.txt_quantity)).setText(fare);
        line.getDialog().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return receipt;
    }

    /** Submits the receipt, paid cash and printed on paper, and waits for the screen it opens. */
    static void submitOnPaper(InvoiceActivity receipt) {
        receipt.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(receipt, 0);
        pick(receipt, 0);
        TestSupport.idleUntil(() -> shadowOf(receipt).peekNextStartedActivity() != null);
    }

    /** Starts the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        return next(from, shadowOf(from).getNextStartedActivity());
    }

    /** Starts the activity of that intent, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Intent intent) {
        try {
            return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
