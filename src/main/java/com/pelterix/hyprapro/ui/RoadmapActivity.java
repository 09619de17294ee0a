/*
 * Shows the signed-in user's reservations for today and tomorrow as two swipeable tabs, each
 * holding a ReservationListFragment. The floating button reloads both days from the server, saves
 * them locally and then refreshes both tabs. A tab is refreshed by asking its fragment to reload
 * (onTabSelected with false), which happens on resume, on refresh broadcasts, after certain child
 * activities return OK, and after a server load. On creation, when opened from home, it may first
 * offer to review stored transaction errors; otherwise it uses the shared LocationState flags to
 * show a one-time login note and sync recommendation.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseDrawerActivity;
import app.core.OrderService;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LocationState;
import app.core.MessageDisplay;
import app.core.LoginPrefs;
import app.core.VolleyManager;
import ui.dialogs.ServiceDialogs;
import app.dialog.WebNoteDialog;
import app.database.StatusDao;
import app.reservation.ReservationListFragment;
import app.db.TransactionErrorStore;
import app.audio.SyncTasks;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.pelterix.common.types.BatchList;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.SegmentHolder;
import com.pelterix.common.types.SyncBatch;
import com.pelterix.common.types.BoundsInfo;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.SyncGate;
import com.pelterix.hyprapro.sev.ui.SevTransactionErrorsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import com.android.volley.Response;

public class RoadmapActivity extends BaseDrawerActivity {

    /**
     * Pager adapter with exactly two pages, index 0 for today and index 1 for tomorrow, that keeps
     * its own reference to each page's fragment so the activity can call into it.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        final int pageCount = 2;
        final String[] titles = new String[pageCount];
        /**
         * Slot per page for the fragment in use; filled lazily by getItem or overwritten by
         * instantiateItem.
         */
        ReservationListFragment[] fragments = new ReservationListFragment[pageCount];

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            Resources res = getResources();
            titles[0] = res.getString(R.string.tab_today);
            titles[1] = res.getString(R.string.tab_tomorrow);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            // Any index of 2 or more has no title and returns null.
            if (index < pageCount)
                return titles[index];
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates the fragment only on first request for that position, passing the position
            // and the inherited vignette value; later calls return the same instance.
            if (fragments[position] == null) {
                fragments[position] = ReservationListFragment.newInstance(position, vignette);
            }
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After state restoration the fragment manager can hand back a restored fragment
            // instead of calling getItem, so the cached slot is replaced with whatever is actually
            // attached; without this, refreshes would go to a detached instance.
            Object item = super.instantiateItem(container, position);
            fragments[position] = (ReservationListFragment) item;
            return item;
        }


    }

    //----------------------------------------------------

    TabPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    FloatingActionButton fab;

    //----------------------------------------------------

    @Override
    protected int getHiddenMenuItemId() {
        return R.id.nav_roadmap;
    }

    void refreshCurrentTab() {
        refreshTab(viewPager.getCurrentItem());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 and 3 refresh the roadmap when they end with RESULT_OK
        boolean signingOperDone = requestCode == 1 && resultCode == Activity.RESULT_OK;
        boolean refresh = signingOperDone || (requestCode == 3 && resultCode == Activity.RESULT_OK);

        if (refresh) {
            refreshCurrentTab();
        }
    }

    /**
     * Non-null only between onResume and onPause, so the receiver is registered at most once at a
     * time.
     */
    RefreshReceiver refreshReceiver = null;

    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "hp.action.roadmap_refresh":
                case "hp.action.reservation.refresh":
                    // Both days are reloaded, not just the visible tab, since either may have
                    // changed.
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        ReservationListFragment frag = (ReservationListFragment)pagerAdapter.getItem(i);
                        frag.onTabSelected(false, tabLayout, i);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The null check keeps unregisterReceiver from being called on a receiver that was never
        // registered.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Refreshes one tab per child view currently attached to the pager; any exception is
            // swallowed so the receiver below is still registered.
            if (viewPager != null) {
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    refreshTab(i);
                }
            }
        } catch (Exception err) {
        }

        // Listen for roadmap and reservation refresh broadcasts
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter("hp.action.roadmap_refresh");
        intentFilter.addAction("hp.action.reservation.refresh");
        // Not exported, so broadcasts from other apps are not delivered; only this app's refresh
        // actions arrive.
        ContextCompat.registerReceiver(this, refreshReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    //---------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roadmap);

        super.setupNavigationDrawer();
        super.refreshStatusInfo();

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {

                // Fades, shrinks and tilts pages as they move off centre; position 0 gives alpha
                // 1, scale 1, rotation 0, while position -0.5 gives alpha 0.5, scale 0.75 and
                // rotation 15 degrees, and position 1 gives alpha 0, scale 0.5 and rotation -30.
                float alpha = Math.abs(Math.abs(position) - 1);
                view.setAlpha(alpha);

                view.setScaleX(0.5f + alpha / 2);
                view.setScaleY(0.5f + alpha / 2);

                view.setRotationY(-30 * position);
            }
        });

        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> onAddClick(v));

        Intent intent = getIntent();
        // The error prompt applies only when the intent carries a true fromHome extra; a missing
        // extra counts as false.
        if (intent != null && intent.getBooleanExtra("fromHome", false)) {
            // check if there were some transaction errors
            if (TransactionErrorStore.count(this) > 0) {
                ServiceDialogs.showConfirmDialogRes(this, R.string.question, R.string.msg_sev_you_have_trx_errors, new ServiceDialogs.ChoiceCallback() {
                    @Override
                    public void onPositive() {
                        SevTransactionErrorsActivity.start(RoadmapActivity.this, 5);
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                // Returning here skips the login-note and sync-recommendation handling below for
                // this creation.
                return; // Stop here
            }
        }

        // The tracking flag is consumed once: it is cleared before anything else so the note or
        // recommendation is not shown again on the next creation.
        if (LocationState.tracking){
            LocationState.tracking = false;
            Session session = LoginPrefs.getInstance(this).getLoginResponse();
            if (session == null) {
                MyApplication.logoutToLogin(this, "invalid_session");
                return;
            }

            if (LocationState.active){
                String link = String.format("/Partners/Hypra/HypraPro/LoginNote.aspx?suid=%s&lang=%s", session.host, Locale.getDefault().getLanguage());
                // The sync recommendation is chained to the note's close callback, so it appears
                // only after the note is dismissed, and active is cleared so the note is shown
                // once.
                WebNoteDialog.show("Note",link, this, () -> showSevRecommendSync(session));
                LocationState.active = false;
            }
            else {
                // Without a note, the recommendation dialog is shown directly when the counter is
                // positive, and the counter is reset so it is not repeated.
                if (LocationState.counter > 0){
                    ServiceDialogs.showDismissDialogRes(this, R.string.dlg_title_sev_recomand_sync, R.string.msg_sev_recomand_sync, null);
                    LocationState.counter = 0;
                }
            }
        }
    }

    /**
     * Close callback of the login note: tells the server the note was dismissed for this session
     * host, then shows the sync recommendation once if the counter is still positive.
     */
    private void showSevRecommendSync(Session session) {
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        OrderService.dismissNote(this, session.host, serviceUrl);
        if (LocationState.counter > 0){
            ServiceDialogs.showDismissDialogRes(this, R.string.dlg_title_sev_recomand_sync, R.string.msg_sev_recomand_sync, null);
            LocationState.counter = 0;
        }
    }
    /**
     * Floating button handler; a missing stored session sends the user back to login instead of
     * loading.
     */
    private void onAddClick(View view) {
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        loadRoadmap(session.host);
    }

    /**
     * Gets the fragment through the adapter, which creates it if needed, and asks it to reload
     * without treating it as a user tab selection.
     */
    void refreshTab(int tabIndex) {

        ReservationListFragment frag = (ReservationListFragment)pagerAdapter.getItem(tabIndex);
        frag.onTabSelected(false, tabLayout, tabIndex);
    }

    /**
     * Fetches today's and tomorrow's roadmap in one request keyed by today's compact date, stores
     * each day's batch locally, and always refreshes both tabs when a response arrives.
     */
    public void loadRoadmap(String suid) {
        showProgressTitled("", "");
        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        Calendar cal = Calendar.getInstance();
        Date d0 = cal.getTime(); // today

        OrderService.fetchRdmapTodayAndTomorrow(getApplicationContext(), suid, DateUtils.formatCompactDay(d0), serviceUrl, new Response.Listener<BatchList>() {
            @Override
            public void onResponse(BatchList batchList) {
                try {
                    // Status 1 means the list itself is valid and each batch is then checked; 0,
                    // -450 and -400 log and show an internal error, -20 logs the user out, and
                    // other values do nothing here.
                    switch (batchList.status) {
                        case 1: // success
                            Calendar cal = Calendar.getInstance();
                            for (int ix = 0; ix < batchList.batches.size(); ++ix) {
                                // The offset is added to the same calendar each pass, so it is
                                // cumulative: pass 0 adds 0 days (today) and pass 1 adds 1
                                // (tomorrow).
                                cal.add(Calendar.DAY_OF_YEAR, ix);
                                Date d = cal.getTime();
                                SyncBatch rsp = batchList.batches.get(ix);
                                switch (rsp.status) {
                                    case 1:
                                        SyncTasks.saveRoadmapEntries(rsp, RoadmapActivity.this);
                                        break;
                                    case 0:
                                        Log.e("HypraPro", "RoadmapActivity.sendGetRoadmapTodayAndTomorrow : ServerResponseError");
                                        break;
                                    case -450:
                                        Log.e("HypraPro", "RoadmapActivity.sendGetRoadmapTodayAndTomorrow : MobileHSONParseError");
                                        break;
                                    case -400:
                                        Log.e("HypraPro", "RoadmapActivity.sendGetRoadmapTodayAndTomorrow : MobileInternalError");
                                        break;
                                    case -20: // invalid session
                                        MyApplication.logoutToLogin(RoadmapActivity.this, "invalid_session");
                                        break;
                                    // Status 15 stores the batch's contacts under that day's
                                    // compact date, while status 1 stores the batch's entries
                                    // through saveRoadmapEntries.
                                    case 15:
                                        SyncTasks.saveRoadmap(DateUtils.formatCompactDay(d), rsp.contacts, RoadmapActivity.this);
                                        break;
                                }
                            }
                            break;
                        case 0:
                            Log.e("HypraPro", "RoadmapActivity.sendGetRoadmapTodayAndTomorrow : ServerResponseError");
                            MessageDisplay.showErrorResource(RoadmapActivity.this, R.string.internal_error);
                            break;
                        case -450:
                            Log.e("HypraPro", "RoadmapActivity.sendGetRoadmapTodayAndTomorrow : MobileHSONParseError");
                            MessageDisplay.showErrorResource(RoadmapActivity.this, R.string.internal_error);
                            break;
                        case -400:
                            Log.e("HypraPro", "RoadmapActivity.sendGetRoadmapTodayAndTomorrow : MobileInternalError");
                            MessageDisplay.showErrorResource(RoadmapActivity.this, R.string.internal_error);
                            break;
                        case -20: // invalid session
                            MyApplication.logoutToLogin(RoadmapActivity.this, "invalid_session");
                            break;
                    }

                    // Reached for every outer status, including error statuses, unless an
                    // exception is thrown while saving.
                    SyncGate.enable();
                } finally {
                    // In the finally block both tabs reload from local data and the progress
                    // indicator closes even if saving throws.
                    refreshTab(0);
                    refreshTab(1);
                    dismissProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError result) {
                // A transport error only closes the progress and shows the Volley message; the
                // tabs are not refreshed.
                dismissProgress();
                String msg = VolleyManager.errorMessage(result, RoadmapActivity.this);
                MessageDisplay.showErrorMessage(RoadmapActivity.this, msg);
            }
        });
    }

    /**
     * Sticky subscription on the main thread, so an event posted before onStart registered this
     * activity is still delivered on registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSetVignetteEvent(SegmentHolder event) {
        // Removing the sticky event keeps it from being redelivered at the next onStart
        // registration.
        EventBus.getDefault().removeStickyEvent(SegmentHolder.class);
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        String suid = session.host;
        StatusDao options = new StatusDao();
        BoundsInfo info = event.segment;
        // Each flag is true only when its field equals 1; note that fourth maps to onBreak and
        // third to pickup.
        options.available = info.first == 1;
        options.acceptCalls = info.second == 1;
        options.onBreak = info.fourth == 1;
        options.pickup = info.third == 1;
        // Submits the options under the segment's label for the current session host through the
        // inherited submitSession.
        submitSession(suid, info.label, options, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here pairs with unregistering in onStop, so events are handled only while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


}
