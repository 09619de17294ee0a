/*
 * Shows one reservation's legs in a VoyageListFragment and refreshes it when a matching broadcast
 * arrives. onCreate reads "ruid" and, on first creation with the "skip" extra, may open the
 * service or boarding screen for the first leg once departure is at most five minutes away. A
 * refresh receiver is registered in onResume and unregistered in onPause, so updates arrive only
 * while the screen is in front. Back returns to RoadmapActivity rather than the previous screen.
 */
package com.pelterix.hyprapro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.icu.util.Calendar;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import app.database.ReservationDao;

import app.reservation.VoyageListFragment;

import com.pelterix.common.types.Leg;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.Date;

public class ReservationActivity extends BaseHyprActivity {

    private String reservationUid;

    VoyageListFragment reservationFragment;

    RefreshReceiver refreshReceiver = null;

    private void showReservationFragment() {
        // The fragment is created for this reservation uid and added to frame_container.
        this.reservationFragment = VoyageListFragment.newInstance(this.reservationUid, vignette);
        // Add the fragment to the container
        getSupportFragmentManager().beginTransaction().add(R.id.frame_container, this.reservationFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP brings an existing RoadmapActivity in the task to the front and removes the
        // activities above it.
        final Intent intent = new Intent(this, RoadmapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        this.reservationUid = bundle.getString("ruid");

        boolean checkEmbarqument = bundle.getBoolean("skip", false);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_reservation);


        setupToolbar();
        refreshStatusInfo();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the fragment on its own, so it is looked
        // up instead of added a second time.
        if (savedInstanceState == null)
            showReservationFragment();
        else
            this.reservationFragment = (VoyageListFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);


        // Runs only on first creation, so a configuration change does not reopen the service or
        // boarding screen.
        if (checkEmbarqument && savedInstanceState == null) {
            Voyage reservation = ReservationDao.getReservation(this.reservationUid, this);
            if (reservation == null) {
                finish();
                return;
            }
            Date current;
            // android.icu Calendar is available from API 24 (N); older devices use java.util
            // Calendar. Both give the current time plus five minutes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 5); // clock + 5 minutes
                current = calendar.getTime();
            } else {
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.add(java.util.Calendar.MINUTE, 5); // clock + 5 minutes
                current = calendar.getTime();
            }

            Date rmdDepDate = reservation.getStartDate();

            // Example: at 10:00 the threshold is 10:05. A start at 10:10 returns here, while a
            // start at 10:04 goes on to open a leg screen.
            if (rmdDepDate.after(current)) return;

            // Open EMB or SRV screen for the roadmap
            ArrayList<Leg> trips = ReservationDao.loadVoyages(this.reservationUid, this);
            int tripCount = trips.size();
            // Only reservations with one or two legs open a screen. The first leg decides which
            // one: isPrimary 1 opens ServiceActivity, anything else opens EmbarqumentActivity with
            // "trigger_emb" forwarded.
            if (tripCount > 0 && tripCount <= 2) {
                Leg leg = trips.get(0);
                Intent i;
                if (leg.isPrimary == 1) {
                    i = new Intent(this, ServiceActivity.class);
                } else {
                    i = new Intent(this, EmbarqumentActivity.class);
                    i.putExtra("trigger_emb", bundle.getBoolean("trigger_emb"));
                }

                i.putExtra("TripUID", leg.id);
                this.startActivity(i);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Nulling the field keeps registration paired with onResume, which always creates a new
        // receiver.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the data when a roadmap or reservation refresh is broadcast
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter("hp.action.roadmap_refresh");
        intentFilter.addAction("hp.action.reservation.refresh");
        // RECEIVER_NOT_EXPORTED keeps this receiver from getting broadcasts sent by other apps.
        androidx.core.content.ContextCompat.registerReceiver(this, this.refreshReceiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);


        // On return to the screen the existing fragment rebinds its views; the fragment is created
        // only if none is held.
        if (reservationFragment == null)
            showReservationFragment();
        else
            this.reservationFragment.bindViews();
    }


    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A roadmap refresh always rebinds. A reservation refresh rebinds only when its "ruid"
            // matches this reservation, ignoring case, and is ignored when it has no extras.
            switch (intent.getAction()) {
                case "hp.action.roadmap_refresh": {
                    reservationFragment.bindViews();
                    break;
                }
                case "hp.action.reservation.refresh": {
                    BaseBundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String uid = bundle.getString("ruid");
                        if (reservationUid.equalsIgnoreCase(uid))
                            reservationFragment.bindViews();
                        // else Wrong roadmap
                    }
                    break;
                }
            }
        }
    }
}
