/*
 * Drives the price-request screen of a driver through the test server: each test opens it from the
 * drawer, confirms the terms page, and walks from the categories list into one category's
 * requests. The first test makes an offer and checks the amount, fee and vehicle the server
 * stores, then withdraws a pending offer. The second leaves the offer form while each server call
 * is still in flight and checks that the answer still arrives. The third counts list refreshes
 * after a pause. The helpers list, open and offer look up R.id.list afresh on every call, so each
 * one sees whichever list is shown at that moment.
 */
package com.pelterix.hyprapro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseDrawerActivity;

import com.google.gson.JsonObject;
import com.pelterix.hyprapro.PageSupport;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;
import com.pelterix.hyprapro.quoterequest.QuoteRequestActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Quote requests: terms, categories, an offer made with its fee, an offer withdrawn, a form left before its answer, a list's refresh. */
@RunWith(RobolectricTestRunner.class)
public class QuoteRequestsTest extends DispatchTestBase {

    @Test
    public void anOfferIsMadeWithTheServiceFeeAndAnotherWithdrawn() throws Exception {
        QuoteRequestActivity screen = fromDrawer(acceptingCalls(), R.id.nav_price_requests);
        // The screen starts on the terms, a WebView found somewhere under the fragment container.
        WebView terms = (WebView) TestSupport.findView(screen.findViewById(R.id.fragmentContainerView), WebView.class);
        String url = shadowOf(terms).getLastLoadedUrl();
        // The terms URL is the server's web base plus the terms page with lang=en, and the page
        // fetched from it has the binding-offer text.
        assertEquals(server.baseUrl("web") + "/mobilepages/quoterequeststerms.aspx?lang=en", url);
        assertTrue(PageSupport.fetch(url).contains("An offer binds you"));
        // Confirming the terms is what brings up the categories list, which the wait below polls
        // for.
        screen.findViewById(R.id.confirm_button).performClick();

        // the categories with their counts: mine, accepted, open, closed
        TestSupport.idleUntil(() -> list(screen) != null && TestSupport.findText(TestSupport.laidOut(list(screen)), "(4)") == null
                && TestSupport.findText(list(screen), "(2)") != null);
        // The wait above ends once the category counts have arrived, with no "(4)" shown and a
        // "(2)" shown. Opening in-progress then lists its requests.
        open(screen, screen.getString(R.string.quote_request_category_in_progress));
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list(screen)), "1600 Boulevard Le Corbusier, Laval") != null);
        // findContainingItemView climbs from the address text to its RecyclerView row, so the
        // click lands on the row and opens the offer form.
        list(screen).findContainingItemView(TestSupport.findText(list(screen), "1600 Boulevard Le Corbusier, Laval")).performClick();
        // Idling runs the fragment change, so the form's fields exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // the fees are in the currency of the login, and the offer goes with the service's fee
        assertEquals("If you cancel, you pay 15.00 $.", ((TextView) screen.findViewById(R.id.lbl_driver_cancel_fees)).getText().toString());
        ((TextView) screen.findViewById(R.id.txt_amount)).setText("6000");
        // Next has the server work out the fee (the GetQuoteRequestFees call, as the second test
        // shows) and reveals Send only when that answer is in.
        screen.findViewById(R.id.btn_next).performClick();
        TestSupport.idleUntil(() -> screen.findViewById(R.id.btn_send).getVisibility() == View.VISIBLE);
        // A typed 6000 is taken as an amount of 60.00: the server stores amount 60 below, and the
        // fee label shows the 6.00 that goes with it.
        assertEquals("The service fees are 6.00 $.", ((TextView) screen.findViewById(R.id.lbl_service_fees)).getText().toString());
        // Send waits for the conditions to be accepted
        assertFalse(screen.findViewById(R.id.btn_send).isEnabled());
        ((CompoundButton) screen.findViewById(R.id.chk_accept)).setChecked(true);
        // Ticking the acceptance box is the only step between the two checks, so it alone enables
        // Send.
        assertTrue(screen.findViewById(R.id.btn_send).isEnabled());
        screen.findViewById(R.id.btn_send).performClick();
        // The wait needs the server to have logged RegisterQuoteRequestOffer, the activity still
        // running, and the confirmation text present in the window's view tree.
        TestSupport.idleUntil(() -> server.last("RegisterQuoteRequestOffer") != null && !screen.isFinishing()
                && TestSupport.findText(screen.getWindow().getDecorView(), "Your offer for request 8001 is sent.") != null);
        // Request QR-8001 on the server now holds the offer just made as its first entry, and the
        // asserts below compare its values with a delta of 0.
        JsonObject offer = server.find("quoteRequests", "uid", "QR-8001").getAsJsonArray("offers").get(0).getAsJsonObject();
        assertEquals(60, offer.get("amount").getAsDouble(), 0);
        assertEquals(6, offer.get("fee").getAsDouble(), 0);
        assertEquals("V-16", offer.get("vehicle").getAsString());

        // a pending offer is withdrawn from "my offers"
        screen.getSupportFragmentManager().popBackStack();
        // Popping the back stack and idling brings the categories list back, which open needs in
        // order to find the my-offers row.
        shadowOf(Looper.getMainLooper()).idle();
        open(screen, screen.getString(R.string.quote_request_category_my_offers));
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list(screen)), "845 Rue Sherbrooke O, Montreal") != null);
        // In my offers, the row's btn_accept is the button that withdraws the pending offer. It
        // asks for confirmation in a dialog, and the test then taps that dialog's positive button.
        list(screen).findContainingItemView(TestSupport.findText(list(screen), "845 Rue Sherbrooke O, Montreal"))
                .findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row disappearing from the list and QR-8004 holding no offers on the server both show
        // that the withdrawal went through.
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list(screen)), "845 Rue Sherbrooke O, Montreal") == null);
        assertEquals(0, server.find("quoteRequests", "uid", "QR-8004").getAsJsonArray("offers").size());
    }

    @Test
    public void anOfferFormLeftBeforeTheServerAnswersStillShowsTheAnswer() throws Exception {
        QuoteRequestActivity screen = fromDrawer(acceptingCalls(), R.id.nav_price_requests);
        screen.findViewById(R.id.confirm_button).performClick();
        // Only the list's existence is awaited here, since open itself waits for the category row.
        TestSupport.idleUntil(() -> list(screen) != null);
        open(screen, screen.getString(R.string.quote_request_category_in_progress));

        // Cancel while the fee is being checked
        offer(screen, "1600 Boulevard Le Corbusier, Laval", "6000");
        // Cancel is tapped right after Next, before the looper runs, so the form is left while the
        // fee request is still unanswered.
        screen.findViewById(R.id.btn_next).performClick();
        screen.findViewById(R.id.btn_cancel).performClick();
        // The test passes only if the late fee answer, arriving after the form was left, raises
        // nothing.
        TestSupport.idleUntil(() -> server.last("GetQuoteRequestFees") != null && TestSupport.answered());

        // Cancel while the offer is being sent: it is sent all the same, and the answer shows
        offer(screen, "1600 Boulevard Le Corbusier, Laval", "6000");
        // The same request is opened again and its amount retyped, this time going as far as Send.
        screen.findViewById(R.id.btn_next).performClick();
        TestSupport.idleUntil(() -> screen.findViewById(R.id.btn_send).getVisibility() == View.VISIBLE);
        ((CompoundButton) screen.findViewById(R.id.chk_accept)).setChecked(true);
        screen.findViewById(R.id.btn_send).performClick();
        // Cancel right after Send leaves the form while RegisterQuoteRequestOffer is still in
        // flight.
        screen.findViewById(R.id.btn_cancel).performClick();
        TestSupport.idleUntil(() -> server.last("RegisterQuoteRequestOffer") != null && TestSupport.answered()
                && TestSupport.findText(screen.getWindow().getDecorView(), "Your offer for request 8001 is sent.") != null);
        // Exactly one offer is stored: the cancelled fee check sent none, and the cancelled send
        // was not repeated.
        assertEquals(1, server.find("quoteRequests", "uid", "QR-8001").getAsJsonArray("offers").size());
    }

    @Test
    public void aListLoadedWhilePausedRefreshesOncePerInterval() throws Exception {
        BaseDrawerActivity roadmap = acceptingCalls();
        tap(roadmap, R.id.nav_price_requests);
        // The activity is built from the intent that the drawer tap started, and through a
        // controller, so the test can pause and resume it.
        ActivityController<QuoteRequestActivity> controller = Robolectric.buildActivity(QuoteRequestActivity.class,
                shadowOf(roadmap).getNextStartedActivity()).setup();
        QuoteRequestActivity screen = controller.get();
        screen.findViewById(R.id.confirm_button).performClick();
        TestSupport.idleUntil(() -> list(screen) != null
                && TestSupport.findText(TestSupport.laidOut(list(screen)), screen.getString(R.string.quote_request_category_my_offers)) != null);

        // the screen is paused as the list opens, and its requests arrive while it is paused
        list(screen).findContainingItemView(TestSupport.findText(list(screen), screen.getString(R.string.quote_request_category_my_offers)))
                .performClick();
        // Pausing right after the click, before the looper runs, means the category's requests
        // load and arrive while the screen is paused.
        controller.pause();
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list(screen)), "845 Rue Sherbrooke O, Montreal") != null
                && TestSupport.answered());
        controller.resume();
        // Idling after resume lets the resume work settle before the count starts, so it is not
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array lets the anonymous observer increment a count that the test reads
        // back.
        int[] refreshes = {0};
        // Only full data-set changes reach onChanged; item-range notifications go to other
        // observer callbacks and are not counted.
        list(screen).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // Sixty seconds of main-looper time runs every delayed task due in that span, and exactly
        // one full refresh is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, refreshes[0]);
    }

    private static RecyclerView list(QuoteRequestActivity screen) {
        // Returns null while no list is shown, which is why the waits check for null first.
        return screen.findViewById(R.id.list);
    }

    /** Opens the offer form of the request at that address in the shown list and enters the amount. */
    private static void offer(QuoteRequestActivity screen, String address, String amount) {
        // Waits for the list and for the address row, since the list may still be loading.
        TestSupport.idleUntil(() -> list(screen) != null && TestSupport.findText(TestSupport.laidOut(list(screen)), address) != null);
        list(screen).findContainingItemView(TestSupport.findText(list(screen), address)).performClick();
        // Idling makes the form's amount field exist before it is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) screen.findViewById(R.id.txt_amount)).setText(amount);
    }

    /** Opens a category from the categories list. */
    private static void open(QuoteRequestActivity screen, String category) {
        TestSupport.idleUntil(() -> TestSupport.findText(TestSupport.laidOut(list(screen)), category) != null);
        list(screen).findContainingItemView(TestSupport.findText(list(screen), category)).performClick();
        // Idling runs the fragment change, so the category's list is the one the next lookup
        // finds.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
