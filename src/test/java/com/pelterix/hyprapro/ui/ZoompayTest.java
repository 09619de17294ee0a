/*
 * Robolectric test of the drawer's partner payment item across three states: app not installed,
 * installed without an account, and installed with one. select picks the drawer item and idles the
 * main looper. Between calls the test changes the state by adding the package through the shadow
 * package manager and by accepting the terms page, and the third call then uses the account that
 * acceptance saved.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.LoginPrefs;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.pelterix.common.types.Contact;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.ui.maybe.ZoompayTermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import standin.StandInServer;

/** The drawer's Zoompay: the install dialog, then its terms, whose acceptance opens the account. */
@RunWith(RobolectricTestRunner.class)
public class ZoompayTest extends RoadmapTestBase {

    @Test
    public void notInstalledOffersTheStoreThenTheTermsOpenTheAccount() throws Exception {
        select();
        // Without the package, the item shows an install dialog, and its positive button opens the
        // store listing for that package.
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_app_zoompay_install), ((TextView) install.findViewById(android.R.id.message)).getText().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=solutions.afit.zoompay", shadowOf(activity).getNextStartedActivity().getDataString());

        // installed, without an account: its terms
        PackageInfo zoompay = new PackageInfo();
        zoompay.packageName = "solutions.afit.zoompay";
        // Once the package is added to the shadow package manager the app's lookup finds it, so
        // the next select goes to the terms.
        shadowOf(activity.getPackageManager()).installPackage(zoompay);
        select();
        // The session host is read now because the terms URL carries it as suid.
        String session = LoginPrefs.getInstance(activity).getLoginResponse().host;
        ZoompayTermsActivity terms = Robolectric.buildActivity(ZoompayTermsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView view = terms.findViewById(R.id.webview);
        assertEquals(server.baseUrl(StandInServer.WEB) + "/partners/zoompay/hyprapro/terms.aspx?suid=" + session
                + "&lang=" + Locale.getDefault().getLanguage(), shadowOf(view).getLastLoadedUrl());
        String page = PageSupport.loaded(view);
        assertTrue(page.contains("Zoompay keeps your fares"));
        PageSupport.press(page, "I accept", view);
        // The terms screen finishes once the reply to the acceptance is in, so the test waits for
        // isFinishing.
        TestSupport.idleUntil(terms::isFinishing);
        JsonObject account = server.find("drivers", "user", "driver1").getAsJsonObject("zoompay");
        // The account that acceptance created must also be kept in the stored login response's
        // options.
        Contact saved = LoginPrefs.getInstance(terms).getLoginResponse().options.zoompay;
        assertEquals(account.get("password").getAsString(), saved.email);

        // with the account, the app opens with it
        select();
        // The third select finds the saved account and opens the partner app through a URI built
        // from it.
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("zoompay://partnerid=YOUR_PARTNER_ID/username=5145550101/password=" + saved.email, app.getDataString());
    }

    private void select() {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_zoompay));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
