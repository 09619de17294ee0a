/*
 * Opens dispatch screens with the intents or static fields their code reads, then checks what each
 * one shows and sends. The screens are the waiting-calls list of a roadmap that accepts calls, a
 * message request answered from its WebView, a full-screen notification and the partners'
 * subscriptions page. MessageRequestActivity takes its request from a static field, so the test
 * sets that field before opening the screen. forgetTheRequest clears it after every test so it
 * cannot carry into the next one.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.pelterix.common.types.AccountInfo;
import com.pelterix.common.types.GroupList;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.sev.ui.SevWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core.LoginPrefs;

/**
 * The waiting calls list and the screens that nothing in the app starts, opened with the
 * extras their code reads: a dispatch request, a full-screen notification, the
 * subscriptions page.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchRequestScreensTest extends DispatchTestBase {

    @After
    public void forgetTheRequest() {
        // The static field outlives the activity, so without this a later test would open with
        // MR-1 still set.
        MessageRequestActivity.request = null;
    }

    @Test
    public void theWaitingCallsListOpensAZonesMap() {
        // The roadmap first switches on taking calls, then its drawer row for waiting calls is
        // tapped; tap fails if that row is not shown.
        WaitingCallsByZoneAsListActivity zones = fromDrawer(acceptingCalls(), R.id.nav_waiting_calls);
        RecyclerView list = zones.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list), "Airport") != null);

        // Each zone row has its own ask button; Downtown's must start the map screen for that
        // zone.
        list.findContainingItemView(TestSupport.findText(list, "Downtown")).findViewById(R.id.btn_ask).performClick();
        Intent map = shadowOf(zones).getNextStartedActivity();
        assertEquals(WaitingCallsByZoneOnMapActivity.class.getName(), map.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing zid fails against the expected 3.
        assertEquals(3, map.getIntExtra("zid", 0));
    }

    @Test
    public void aDispatchRequestIsAnsweredWithOneOfItsActions() {
        // The home screen is opened first so the app has its logged-in roadmap before the request
        // screen appears.
        openHome();
        // The MR-1 record is read from the server and converted by Gson into a GroupList, which
        // the screen reads from its static field.
        MessageRequestActivity.request = server.gson().fromJson(server.find("messageRequests", "uid", "MR-1"), GroupList.class);
        MessageRequestActivity screen = (MessageRequestActivity) open(new Intent(RuntimeEnvironment.getApplication(),
                MessageRequestActivity.class).putExtra("ruid", "MR-1"));
        // The WebView's content comes from loadDataWithBaseURL and must contain the request's
        // text.
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Gare Centrale"));
        Button refuse = screen.findViewById(R.id.btn2);
        // The second action button must carry the server's Refuse label before it is clicked.
        assertEquals("Refuse", refuse.getText().toString());

        refuse.performClick();
        // Waits until the screen finishes, which follows the answer, before checking the answer
        // the server recorded.
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals("REFUSE", server.find("messageRequests", "uid", "MR-1").get("answer").getAsString());
    }

    @Test
    public void aNotificationShowsFullScreenUntilClosed() {
        // its sound is a short clip that Robolectric's player plays as such
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Takes the second message in driver1's server record and converts it with Gson to the
        // AccountInfo that the screen reads from its "notification" extra.
        AccountInfo alert = server.gson().fromJson(server.find("drivers", "user", "driver1").getAsJsonArray("messages").get(1), AccountInfo.class);
        NotificationAlertActivity screen = (NotificationAlertActivity) open(new Intent(RuntimeEnvironment.getApplication(),
                NotificationAlertActivity.class).putExtra("notification", alert));
        // The WebView must hold the message's HTML exactly as given, not just contain it.
        assertEquals("<b>Snow storm</b>: drive carefully.", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

        screen.findViewById(R.id.btn_close).performClick();
        // Close finishes the screen straight away; no idling is needed before the check.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSubscriptionsPageJoinsAPartner() throws Exception {
        openHome();
        // Only create is run at first, so the URL that onCreate loads can be checked before the
        // later lifecycle steps.
        ActivityController<MySubscriptionsActivity> controller = Robolectric.buildActivity(MySubscriptionsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySubscriptionsActivity.class)).create();
        MySubscriptionsActivity screen = controller.get();
        // The WebView is found by its type in the decor view, since no id is used for it.
        WebView page = (WebView) TestSupport.findView(screen.getWindow().getDecorView(), WebView.class);
        // The suid parameter is the host field of the saved login response, which is also how the
        // app builds the query.
        String url = server.baseUrl("web") + "/partners/Subscriptions.aspx?suid=" + LoginPrefs.getInstance(screen).getLoginResponse().host + "&lang=en";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The screen is started and resumed before the page's button is pressed, so the screen can
        // react to it as a running activity.
        controller.start().resume();

        // The page is fetched from the server and its "Join Medical transport" control is pressed
        // through the WebView. The screen must then start SevWebViewActivity for the partner.
        PageSupport.press(PageSupport.fetch(url), "Join Medical transport", page);
        Intent partner = shadowOf(screen).getNextStartedActivity();
        assertEquals(SevWebViewActivity.class.getName(), partner.getComponent().getClassName());
    }
}
