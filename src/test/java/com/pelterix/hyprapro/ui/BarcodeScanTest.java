/*
 * Covers scanning from the roadmap drawer. openScanner goes through the drawer item, the connect
 * dialog, the scan choice and the camera permission answer. scan then feeds the scanner an ML Kit
 * barcode built by hand and delivers its result to the roadmap itself. That result triggers
 * ChkBarcode, whose answer either starts the code's page or shows an unknown-code message.
 * scanRequest is set by openScanner and read by scan, so openScanner must run first.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.AppSettings;
import app.core.LoginPrefs;

import com.google.android.material.navigation.NavigationView;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;

/** The drawer's "Scan a code", the camera scanner, /ChkBarcode and the page of the code. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest extends RoadmapTestBase {

    /**
     * The intent that started the scanner; receiveResult matches the scanner's result to it.
     */
    private Intent scanRequest;

    @Test
    public void aScannedBoardingPassOpensItsPageAndItsReservation() throws Exception {
        BarcodeScannerActivity scanner = openScanner(true);
        // the preview is bound to the device's back camera
        assertNotNull(scanner.findViewById(R.id.preview_view));
        // the screens started so far (one queue for the whole application) are not the scan's
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }

        // The drain just above ensures that the next started screen can only come from this scan.
        scan(scanner, "B-5001");

        TestSupport.idleUntil(() -> server.last("ChkBarcode") != null && shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The code is sent lower-cased: "B-5001" goes out as "b-5001", and the unknown code below
        // is shown as "x-0000".
        assertEquals("b-5001", server.last("ChkBarcode").get("c"));
        assertEquals(BarcodeScannerResultActivity.class.getName(), page.getComponent().getClassName());
        // The page URL combines the web URL, the session host from the stored login response, the
        // device language and the reservation uid.
        String session = LoginPrefs.getInstance(activity).getLoginResponse().host;
        BarcodeScannerResultActivity result = Robolectric.buildActivity(BarcodeScannerResultActivity.class, page).setup().get();
        WebView view = (WebView) TestSupport.findView(result.getWindow().getDecorView(), WebView.class);
        assertEquals(AppSettings.getInstance(result).getWebUrl() + "/mobilepages/Boarding.aspx?suid=" + session
                + "&lang=" + Locale.getDefault().getLanguage() + "&ruid=R-5001", shadowOf(view).getLastLoadedUrl());

        // the page's button
        ((BarcodeScannerResultActivity.JsBridge) shadowOf(view).getJavascriptInterface("androidInterface")).getReservation("R-5001");

        // Calling the bridge directly, as the page's button would, sends GetRsv with the uid in
        // "b". The result screen then starts ReservationActivity and finishes.
        TestSupport.idleUntil(() -> server.last("GetRsv") != null && result.isFinishing());
        assertEquals("R-5001", server.last("GetRsv").get("b"));
        assertEquals(ReservationActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownCodeIsSaidSo() throws Exception {
        // The unknown-code message appears on the roadmap's window, not the scanner's.
        scan(openScanner(true), "X-0000");

        TestSupport.idleUntil(() -> TestSupport.findText(activity.getWindow().getDecorView(), "Unknown code x-0000.") != null);
    }

    @Test
    public void refusingTheCameraLeavesTheDriverLoggedIn() throws Exception {
        // When the camera is refused, the scanner stays open and the stored login response is
        // kept.
        BarcodeScannerActivity scanner = openScanner(false);

        assertFalse(scanner.isFinishing());
        assertNotNull(LoginPrefs.getInstance(activity).getLoginResponse());
    }

    /** Drawer → "Scan a code": connects the driver first, then the camera, which the driver allows or refuses. */
    private BarcodeScannerActivity openScanner(boolean allows) throws Exception {
        // Drains the started-activity queue so that the next intent taken is the scanner's.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the roadmap started as it opened
        }
        // The dialog's positive button connects the driver (ChangeCabStatus). A dialog fragment
        // tagged "dialog" then offers choices, and item 0 starts the scanner.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_barcode));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> server.last("ChangeCabStatus") != null
                && activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog choices = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        choices.getListView().performItemClick(null, 0, 0);
        // The permission is granted before the scanner is created, so it is already held when the
        // scanner starts.
        if (allows) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        scanRequest = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), scanRequest.getComponent().getClassName());
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scanRequest).setup().get();
        // the driver answers the app's request for the camera
        scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode, new String[] {Manifest.permission.CAMERA},
                new int[] {allows ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Polls the fragment's private camera field through reflection; it is set only when the
        // camera is allowed.
        if (allows) {
            TestSupport.idleUntil(() -> ReflectionHelpers.getField(scanner.scannerFragment, "camera") != null);
        }
        return scanner;
    }

    /** Hands the scanner a code as ML Kit reads it from the camera, and its result back to the screen that asked. */
    private void scan(BarcodeScannerActivity scanner, String code) {
        // A dynamic proxy implements BarcodeSource. It answers the raw and display values with
        // code, gives a text type, QR format, a 200×200 box at (100,100) with its four corners,
        // and null for any other method.
        BarcodeSource read = (BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(), new Class<?>[] {BarcodeSource.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRawValue":
                        case "getDisplayValue":
                            return code;
                        case "getValueType":
                            return Barcode.TYPE_TEXT;
                        case "getFormat":
                            return Barcode.FORMAT_QR_CODE;
                        case "getBoundingBox":
                            return new Rect(100, 100, 300, 300);
                        case "getCornerPoints":
                            return new Point[] {new Point(100, 100), new Point(300, 100), new Point(300, 300), new Point(100, 300)};
                        default:
                            return null;
                    }
                });
        // One result must make the scanner finish. Its result code and intent are then handed to
        // the roadmap with receiveResult against scanRequest.
        scanner.onResults(Collections.singletonList(new Barcode(read)));
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scanRequest, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
    }
}
