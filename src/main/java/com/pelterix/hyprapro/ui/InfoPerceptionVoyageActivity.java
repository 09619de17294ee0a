/*
 * Shows one voyage detail record, found by the "voyage" extra, together with its reservation,
 * found by the "reservation" extra, in a tabbed ViewPager whose pages depend on the "type" extra.
 * onCreate loads both records from the database and then takes the detail items, tolerance and
 * currency from the reservation and the type list from ChairDao. The Itinerary methods give access
 * to this loaded state. When submission is allowed and not yet done, the button runs
 * validateVoyage and then opens ConfirmSubmissionDialog with this activity as Itinerary and
 * Submittable. Otherwise a read-only panel with a close button is shown.
 */
package com.pelterix.hyprapro.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.conditions.ConfirmSubmissionDialog;

import app.core.AnimationHelper;

import app.database.BeneficiaryDao;
import app.database.ChairDao;
import app.database.DatabaseHelper;
import app.database.ReservationDao;
import app.database.VoyageStore;
import app.database.VoyageTable;

import app.reservation.BeneficiaryFragment;
import app.reservation.OthersFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.pelterix.common.types.StatusMessage;
import com.pelterix.common.types.FlaggedResult;
import com.pelterix.common.types.LocalizedName;
import com.pelterix.common.types.RoomDetail;
import com.pelterix.common.types.RouteStop;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.R;

import perception.Itinerary;
import perception.Submittable;

import java.util.ArrayList;

import ui.dialogs.DialogFactory;

public class InfoPerceptionVoyageActivity extends BaseHyprActivity implements Itinerary, Submittable {
    private RoomDetail voyageInfo;
    private Voyage reservationInfo;
    private String voyageId;
    private String reservationId;

    /**
     * Comes from the extra (default 1). It sets the tab count and tab contents, and is passed to
     * the confirm dialog.
     */
    private int type;
    /**
     * Percentage copied from reservation details.meal and used by isWithinTolerance.
     */
    private int tolerancePercent;
    private String currency;
    private ArrayList<FlaggedResult> detailItems;
    private ArrayList<LocalizedName> typeItems;

    /**
     * With the defaults (allowSubmit false, submitted true), a launch without these extras gives
     * the read-only panel.
     */
    private boolean allowSubmit;
    private boolean submitted;
    /**
     * Only a case-insensitive "D" makes submit return result code 3. The default is "".
     */
    private String source;

    private VoyageTabAdapter adapter;
    private ViewPager viewPager;

    private void showConfirmDialog() {
        ConfirmSubmissionDialog confirmDialog = new ConfirmSubmissionDialog(this, this, voyageInfo, type);
        confirmDialog.show();
    }

    private void setupToolbar2() {
        Toolbar toolbar = super.setupToolbar();
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * When longitude is 0, capacity 2 gives the counter error and capacity 3 gives the hours
     * error, both after selecting tab 1; other capacities pass. Only if that passes are
     * beneficiaries checked: the first one with currentStopId 0 and distance 0 selects tab 0 and
     * names that entry in the error.
     */
    private boolean validateVoyage() {
        Dialog dlg = null;
        if (voyageInfo.longitude == 0) {
            if (voyageInfo.capacity == 2) {
                if (viewPager.getCurrentItem() != 1)
                    viewPager.setCurrentItem(1);
                dlg = DialogFactory.createOneButtonDialogRes(this,
                        R.string.error, R.string.msg_validation_counter_value, android.R.string.ok, null,
                        R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);
            } else
            if (voyageInfo.capacity == 3) {
                if (viewPager.getCurrentItem() != 1)
                    viewPager.setCurrentItem(1);
                dlg = DialogFactory.createOneButtonDialogRes(this,
                        R.string.error, R.string.msg_validation_nbr_hours_value, android.R.string.ok, null,
                        R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);
            }
        }
        // Beneficiaries are reloaded on every validation, through loadOtherAmounts.
        if (dlg == null)
            for (RouteStop ro : loadOtherAmounts())
                if (ro.currentStopId == 0 && ro.distance == 0) {
                    if (viewPager.getCurrentItem() != 0)
                        viewPager.setCurrentItem(0);
                    dlg = DialogFactory.createOneButtonDialog(this,
                            R.string.error,
                            String.format(getResources().getString(R.string.msg_validation_autre_montant_required), ro.name),
                            android.R.string.ok,
                            null, R.style.DialogAnimationLeftInOut, R.style.AppDialog_Alert);
                    break;
                }
        if (dlg != null) {
            dlg.show();
            return false;
        } else
            return true;
    }

    @Override
    public void submit() {
        // Submits by voyageInfo.code rather than by the voyageId extra.
        VoyageTable.submitInfoPerceptionByUid(voyageInfo.code, this);
        if (source != null && source.equalsIgnoreCase("D"))
            setResult(3);
        finish();
    }

    @Override
    public FlaggedResult findDetailItem(int code) {
        // Linear scan; with duplicate codes the first one wins. It never returns null and falls
        // back to an "N/A" entry flagged false.
        for (FlaggedResult item : detailItems)
            if (item.code == code)
                return item;
        return new FlaggedResult(code, "N/A", false);
    }

    @Override
    public RoomDetail getVoyageInfo() {
        return voyageInfo;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public boolean isSubmitted() {
        return submitted;
    }

    @Override
    public boolean isWithinTolerance(double expected, double actual) {
        // Same strict formula as the reservation screen. For expected 200 and a tolerance of 10,
        // actual must be below 220.
        return actual < expected + tolerancePercent * expected / 100.0;
    }

    @Override
    public Voyage getReservationInfo() {
        return reservationInfo;
    }

    @Override
    public ArrayList<RouteStop> loadOtherAmounts() {
        // Reads from storage on every call, with no caching.
        return BeneficiaryDao.loadBeneficiaries(voyageId, this);
    }

    @Override
    public LocalizedName getTypeItem(int code) {
        for (LocalizedName item : typeItems)
            if (item.code == code)
                return item;
        return new LocalizedName(code, "N/A");
    }

    @Override
    public ArrayList<StatusMessage> getTypeItems() {
        // Builds a new list in the same order, pairing each code with its localized name.
        ArrayList<StatusMessage> list = new ArrayList<>();
        for (int i = 0; i < typeItems.size(); i++) {
            LocalizedName item = typeItems.get(i);
            list.add(new StatusMessage(item.code, item.getLocalized()));
        }
        return list;
    }

    @Override
    public ArrayList<FlaggedResult> getDetailItems() {
        return detailItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_perception_voyage);
        setupToolbar2();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        voyageId = extras.getString("voyage", "0");
        reservationId = extras.getString("reservation", "0");
        // Either id missing or "0" closes the screen before the database is opened.
        if (voyageId.equals("0") || reservationId.equals("0")) {
            finish();
            return;
        }
        type = extras.getInt("type", 1);
        allowSubmit = extras.getBoolean("allowSubmit", false);
        submitted = extras.getBoolean("submitted", true);
        source = extras.getString("source", "");

        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new DatabaseHelper(this);
            db = helper.getReadableDatabase();
            reservationInfo = ReservationDao.findReservation(reservationId, db);
            // Returning inside try still runs the finally block, so the database is closed on
            // these early exits.
            if (reservationInfo == null) {
                finish();
                return;
            }

            voyageInfo = VoyageStore.findVoyage(voyageId, db);
            if (voyageInfo == null) {
                finish();
                return;
            }
        } finally {
            if (db != null)
                db.close();
            if (helper != null)
                helper.close();
        }

        // All derived state comes from the reservation after the database is closed.
        detailItems = reservationInfo.getStops();
        typeItems = ChairDao.loadChairs(this);
        tolerancePercent = reservationInfo.details.meal;
        currency = reservationInfo.transportMode;

        // Must run after type is assigned, because the adapter constructor reads type to fix the
        // page count.
        adapter = new VoyageTabAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (allowSubmit && !submitted) {
            fab.setEnabled(true);
            AnimationHelper.scaleInDefault(fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateVoyage())
                        showConfirmDialog();
                }
            });
        } else {
            fab.setEnabled(false);
            fab.setOnClickListener(null);
            findViewById(R.id.pnl).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button passes reservationId to MainUtils.handleScannedCode before
                    // finishing.
                    MainUtils.handleScannedCode(reservationId, InfoPerceptionVoyageActivity.this);
                    finish();
                }
            });

            int message;
            if (!submitted)
                message = R.string.infoperception_not_submitted;
            else
                message = R.string.infoperception_submitted;
            ((TextView) findViewById(R.id.lbl_message)).setText(message);
        }
    }

    /**
     * Reads the outer type field. Type 1 gives two pages (beneficiary, others), type 2 only the
     * beneficiary page, type 3 only the others page, and any other type no pages.
     */
    public class VoyageTabAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        int pageCount;

        public VoyageTabAdapter(FragmentManager fm) {
            // 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
            // visible page is resumed.
            super(fm, 1);
            switch (type) {
                case 2: pageCount = 1; break;
                case 3: pageCount = 1; break;
                case 1: pageCount = 2; break;
                default: pageCount = 0; break;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (type) {
                case 2:
                    return getResources().getString(R.string.tab_beneficiary);
                case 3:
                    return getResources().getString(R.string.tab_others);
                case 1:
                    if (position == 0)
                        return getResources().getString(R.string.tab_beneficiary);
                    else
                    if (position == 1)
                        return getResources().getString(R.string.tab_others);
                    break;
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (type) {
                case 2:
                    return BeneficiaryFragment.newInstance(1, reservationId);
                case 3:
                    // The single others page gets argument 1, while the type 1 layout creates it
                    // with 2.
                    return OthersFragment.newInstance(1);
                case 1:
                    if (position == 0)
                        return BeneficiaryFragment.newInstance(1, reservationId);
                    else
                    if (position == 1)
                        return OthersFragment.newInstance(2);
                    break;
            }
            // Reached for positions outside the pages listed for the type.
            return null;
        }
    }
}
