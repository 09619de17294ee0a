package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import app.core.LoginPrefs;

import com.google.android.material.navigation.NavigationView;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import standin.StandInServer;

/** F8: the pages that the drawer opens, with the driver's query, and their buttons. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest extends RoadmapTestBase {

    @Test
    public void theAgreementAndThePaymentsLoadTheDriversPages() throws Exception {
        String query = "?suid=" + LoginPrefs.getInstance(activity).getLoginResponse().host;
        String lang = "&lang=" + Locale.getDefault().getLanguage();
        String pages = server.baseUrl(StandInServer.WEB) + "/Partners/Hypra/HypraPro/";

        UrlWebViewActivity agreement = open(R.id.nav_agreement);
        WebView view = agreement.findViewById(R.id.webview);
        assertEquals(pages + "Agreement.aspx" + query + "&vignette=Taxi 12" + lang, shadowOf(view).getLastLoadedUrl());
        String page = PageSupport.loaded(view);
        assertTrue(page.contains("Agreement between Taxi Central and Alex Martin (pocket 1001) for the vehicle Taxi 12"));
        PageSupport.press(page, "Close", view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreement.isFinishing());

        UrlWebViewActivity payments = open(R.id.nav_payment_trxs);
        view = payments.findViewById(R.id.webview);
        assertEquals(pages + "PaymentTransactions.aspx" + query + lang, shadowOf(view).getLastLoadedUrl());
        page = PageSupport.loaded(view);
        assertTrue(page.indexOf("R-5001") < page.indexOf("R-4990"));
        // a receipt asks which copy to print
        Dialog before = ShadowDialog.getLatestDialog();
        PageSupport.press(page, "Receipt P-9002", view);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private UrlWebViewActivity open(int item) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return Robolectric.buildActivity(UrlWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }
}
