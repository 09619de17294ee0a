/*
 * Shows one day tab's reservations in a list loaded from the local SQLite database. From this list
 * the user can confirm a reservation's tour, acknowledge added, updated or canceled rows, confirm
 * the day's roadmap and work out a discounted fare. refreshView is the central step: it reloads
 * the list through loadReservations, which also sets tabMode and hasPending, then decides which
 * panel, switch and roadmap button are visible and passes the list to the adapter. Confirmation
 * goes from the row button through a dialog to confirmReservation and openTournee, which either
 * queues the action locally or sends it through OrderService; handleConfirmResult or
 * onConfirmError then refreshes and dismisses the progress shown before the request. Create the
 * fragment with newInstance, because onCreate reads the day offset and vignette from its arguments
 * before onCreateView runs the first refresh.
 */
package app.reservation;

import com.android.volley.VolleyError;

import com.android.volley.Response;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.OrderService;
import app.core.AnimationHelper;
import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LoginPrefs;
import app.core.MessageDisplay;
import app.core.PrintState;

import com.google.android.material.tabs.TabLayout;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.TextPayload;
import com.pelterix.common.types.TripPage;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.ui.BaseHyprActivity;
import com.pelterix.views.CurrencyEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.conditions.ConfirmDialog2;

import app.database.DatabaseHelper;
import app.database.DriverConfirm;
import app.database.LocationDao;
import app.database.OfflineActionDb;
import app.database.ReservationDao;
import app.database.ReservationStore;
import app.database.RoadmapDao;
import app.database.SignatureStore;

import ui.dialogs.DialogFactory;


public class ReservationListFragment extends Fragment {

    /**
     * Current list for this tab, replaced on every loadReservations call and may be null when the
     * DAO returns no page; the adapter keeps its own reference, so a new list must be handed over
     * through setReservations.
     */
    ArrayList<Voyage> reservations;
    ReservationAdapter adapter;
    RecyclerView recyclerView;
    private Date day;
    /**
     * Days from today taken from the arguments; 0 selects the today path in loadReservations and
     * refreshView, any other value the single-date path with the show-all switch hidden.
     */
    private int dayOffset;
    private String dayLabel;
    /**
     * Compared case-insensitively with each row's portCode in buildSubtitle to decide whether the
     * code is appended to the subtitle.
     */
    private String vignette;
    private View rootView;
    SwitchCompat showAllSwitch;

    /**
     * Status read by loadReservations from RoadmapDao.getConfirmationStatus; it starts at 2, so
     * refreshView's default branch applies until a load has set it.
     */
    int tabMode = 2;
    /**
     * Set only on the today path of loadReservations, from the page's isHasMore flag; refreshView
     * uses it to decide whether the content panel is shown.
     */
    boolean hasPending = false;


    /**
     * Confirm single reservation using the current login session.
     *
     * @param reservationUid Reservation UID to confirm
     */
    private void confirmReservation(String reservationUid) {
        // read destination server from login response
        Session response = LoginPrefs.getInstance(getContext()).getLoginResponse();
        // Without a stored login response there is no host or path to send the action to, so the
        // user is returned to login instead of confirming.
        if (response == null) {
            MyApplication.logoutToLogin(getActivity(), "invalid_session");
            return;
        }
        // force is false on this first attempt; it becomes true only when the server answers
        // status 3 and the user accepts the prompt in handleConfirmResult.
        openTournee(response.host, response.path, reservationUid, false);
    }

    /**
     * Tells the server that the day's roadmap was viewed, without waiting for the result: success
     * is ignored and failures are only logged, so the local confirmation done by the caller stands
     * either way.
     */
    private void confirmRoadmapView(String host, String roadmapUid) {
        Context context = getContext();
        String companyId = AppSettings.getInstance(context).getServiceUrl();
        Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("HypraPro",
                        error != null ? "RoadmapAdapter.confirmRoadmapView : " + error.getMessage() :
                                "RoadmapAdapter.confirmRoadmapView"
                );
            }
        };
        OrderService.confirmRoadmapView(
                context.getApplicationContext(),
                host,
                roadmapUid,
                companyId,
                listener,
                errorListener
        );
    }

    /**
     * Find in memory the reservation with the given uid
     *
     * @param reservationUid reservation to find in reservations list
     * @return Reservation if found, null if no reservation matches this uid
     */
    private Voyage findReservation(String reservationUid) {
        // Linear scan returning the first entry whose uid matches, ignoring case; openTournee
        // treats a null result as a reason to stop silently.
        Voyage ret = null;
        for (Voyage r : reservations) {
            if (r.reservationUid.equalsIgnoreCase(reservationUid)) {
                ret = r;
                break;
            }
        }
        return ret;
    }

    /**
     * Null-safe size of the in-memory list, used for the count in the tab titles; on today's tab
     * without show-all this is the size of the loaded page, not the total that loadReservations
     * returns.
     */
    private int getReservationCount() {
        return reservations == null ? 0 : reservations.size();
    }

    /**
     * Maps the server's status code to a user-facing outcome and always ends, through the finally
     * block, by refreshing the list and dismissing the progress that openTournee showed before
     * sending. Codes not listed, for example 5, fall through the switch with no message, but the
     * refresh and dismissal still run.
     */
    private void handleConfirmResult(
            String reservationUid,
            BaseHyprActivity a,
            String host,
            String path,
            TextPayload response
    ) {
        try {
            switch (response.status) {
                // tous ces cas de figures doivent être traités de la meme façon
                case 0:
                case -450:
                case -400:
                    MessageDisplay.showErrorResource(a, R.string.error_operation_failed);
                    break;
                case 1:
                    // confirmer la tournée localement
                    onTourneeConfirmed(reservationUid, response.secondary);
                    break;
                case 2:
                    MessageDisplay.showWarningMessage(a, response.message);
                    break;
                case 3:
                    // Status 3 asks the user to confirm the server's message; on acceptance the
                    // same action is rebuilt with force set to true and sent again, which goes
                    // back through openTournee and shows a new progress. Declining just leaves the
                    // list as it is.
                    ConfirmDialog2.create(a, response.message, null, new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirmResult(boolean validated) {
                            if (validated) {
                                // forcer true
                                openTournee(host, path, reservationUid, true);
                            }
                        }
                    }).show();
                    break;
                case -20:
                    MyApplication.logoutToLogin(a, "invalid_session");
                    break;
            }
        } finally {
            refreshView();
            a.dismissProgress();
        }
    }

    /**
     * The error detail is not shown; refreshView sits inside the try so that dismissProgress still
     * runs if the refresh throws.
     */
    private void onConfirmError(BaseHyprActivity a, VolleyError error) {
        try {
            MessageDisplay.showErrorResource(a, R.string.error_operation_failed);
            refreshView();
        } finally {
            a.dismissProgress();
        }
    }

    /**
     * Fills reservations for this tab and returns the count to show. Today's tab uses either all
     * pending reservations or one page of them, depending on forceAll, and takes the count from
     * the page total. Any other tab loads the reservations of the date one day after now. Both
     * paths then read tabMode for the chosen date. The database and helper are closed in finally,
     * even when a DAO call throws.
     */
    private int loadReservations(boolean forceAll) {
        SQLiteDatabase db = null;
        DatabaseHelper dbHelper = null;
        try {
            int ret = 0;
            Calendar cal = Calendar.getInstance();
            dbHelper = new DatabaseHelper(getContext());
            db = dbHelper.getReadableDatabase();
            Date date;
            if (dayOffset != 0) {
                // The Calendar starts at the current time, so adding one day gives the date passed
                // to getReservationsOnDate; dayOffset itself is not added here.
                cal.add(Calendar.DAY_OF_YEAR, 1);
                date = cal.getTime();
                reservations = RoadmapDao.getReservationsOnDate(date, db);
                ret = reservations == null ? 0 : reservations.size();
            } else {
                date = cal.getTime();
                TripPage page;
                if (forceAll) {
                    page = RoadmapDao.getPendingReservations(db);
                } else {
                    page = RoadmapDao.getPendingReservationPage(db);
                }
                // A null page leaves reservations null and the count at 0, which the adapter and
                // getReservationCount treat as an empty list; hasPending keeps its previous value
                // in this case.
                if (page == null) {
                    reservations = null;
                } else {
                    reservations = page.getItems();
                    hasPending = page.isHasMore();
                    ret = page.getTotal();
                }
            }
            tabMode = RoadmapDao.getConfirmationStatus(date, db);
            return ret;
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * The argument keys must match the ones read in onCreate, including the spelling of
     * "day_offeset"; if one side changed, getInt would return 0 and the fragment would behave as
     * today's tab.
     */
    public static ReservationListFragment newInstance(int dayOfsset, String vignette) {
        ReservationListFragment fragment = new ReservationListFragment();
        Bundle args = new Bundle();
        args.putInt("day_offeset", dayOfsset);
        args.putString("vignette", vignette);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the reservation as confirmed in the local store and then, when the server supplied
     * one, runs its SQL statement. The local queuing path passes null, so only the mark and the
     * success message happen there.
     */
    private void onTourneeConfirmed(String reservationUid, String sql) {
        androidx.fragment.app.FragmentActivity a = getActivity();
        // marquer la tournée comme confirmée
        ReservationDao.confirmReservation(reservationUid, getContext());
        if (sql != null && !sql.isEmpty()) {
            DatabaseHelper.executeStatement(sql, a);
        }
        MessageDisplay.showSuccessResource(a, R.string.tournee_confirmed);
    }

    /**
     * Confirm the tournee of the given reservation, either locally or through the server
     *
     * @param reservationUid id de la reservation à confirmer
     * @param force          flag to force tournee confirmation
     */
    private void openTournee(String host, final String path, final String reservationUid, boolean force) {
        // The action is built from the session's path and the reservation uid with type "R" and
        // the force flag; a uid missing from the in-memory list ends the call before any progress
        // is shown, so no dismissal is needed.
        final BaseHyprActivity a = (BaseHyprActivity) getActivity();
        Voyage reservation = findReservation(reservationUid);
        if (reservation == null) {
            // non trouvée, il n'y a donc pas lieu de continuer
            return;
        }
        final TaskRecord task = TaskRecord.create(path, null, "R", 10, reservationUid, null, force);
        final boolean isStmTournee = reservation.isStmMode();
        // traitement local, sans appel au serveur
        if (reservation.details.terminal == 1 && HTService.canRun(isStmTournee, a)) {
            if (isStmTournee) {
                LocationDao.insertLocation(host, null, AppSettings.getInstance(a).getCurrentVignette(a), PrintState.status, task, a);
            } else {
                OfflineActionDb.insertAction(task, a);
            }
            onTourneeConfirmed(reservationUid, null);
            return;
        }
        // The progress must be shown before the request, because both listeners below dismiss it
        // in their finally blocks.
        a.showProgressTitled("", getResources().getString(R.string.processing));
        String companyId = AppSettings.getInstance(a).getServiceUrl();
        Response.Listener<TextPayload> listener = response -> handleConfirmResult(reservationUid, a, host, path, response);
        Response.ErrorListener errorListener = error -> onConfirmError(a, error);
        // envoyer la requête
        OrderService.performAction(a.getApplicationContext(), host, task, null, companyId, listener, errorListener);
    }

    /**
     * Attach the adapter or give it the current reservation list
     */
    private void updateReservationList() {
        // The RecyclerView and adapter are created lazily on the first call and reused afterwards,
        // so each refresh only swaps the list and notifies the adapter.
        if (recyclerView == null) {
            recyclerView = rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        }

        if (adapter == null) {
            // attach adapter if not already done
            adapter = new ReservationAdapter(reservations, dayOffset);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setReservations(reservations);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Show/hide the roadmap button
     *
     * @param visible must be View.VISIBLE or View.GONE
     */
    private void updateRoadmapButton(int visible) {
        // The click listener is attached only when the button is made visible. It confirms the day
        // in the local database and, when at least one row changed, looks up that day's roadmap
        // uid and notifies the server through confirmRoadmapView. The list is refreshed in every
        // case so the button's visibility follows the new confirmation status.
        View btn = rootView.findViewById(R.id.btn_view_roadmap);
        btn.setVisibility(visible);
        if (visible == View.VISIBLE) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Session response = LoginPrefs.getInstance(context).getLoginResponse();
                    if (response == null) {
                        MyApplication.logoutToLogin(getActivity(), "invalid_session");
                        return;
                    }
                    String host = response.host;
                    int n = RoadmapDao.confirmDay(day, context);
                    if (n > 0) {
                        String roadmapUid = RoadmapDao.findRoadmapUid(day, context);
                        confirmRoadmapView(host, roadmapUid);
                    }
                    refreshView();
                }
            });
        }
    }

    /**
     * Returns false when no view exists yet, before onCreateView; onTabSelected relies on this to
     * skip the tab title update. Otherwise it reloads the data and sets every visibility from the
     * loaded count and tabMode.
     */
    private boolean refreshView() {
        if (rootView == null) {
            return false;
        }

        if (showAllSwitch == null) {
            showAllSwitch = rootView.findViewById(R.id.switch_show_all);
        }
        int showAllVisible;
        int showRoadmapVisible;
        int showNoRecordAlert;
        int nReservations;
        if (dayOffset == 0) {
            showAllVisible = View.VISIBLE;
            // On today's tab the switch chooses between all pending reservations and one page; its
            // listener is set again on each refresh, and toggling it reloads through refreshView
            // with the new checked state.
            nReservations = loadReservations(showAllSwitch.isChecked());
            showAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean newState) {
                    refreshView();
                }
            });
        } else {
            showAllVisible = View.GONE;
            nReservations = loadReservations(true);
        }
        // The content panel's visibility follows these rules. When tabMode is 0 and the count is
        // not 0, the roadmap button is shown and the content panel hidden. When tabMode is 0 and
        // the count is 0, neither shows unless hasPending is true. tabMode 1 shows the panel and
        // no button. Any other value shows the panel only when hasPending is true. For example,
        // tabMode 0 with a count of 4 gives a visible roadmap button and a hidden panel.
        switch (tabMode) {
            case 0:
                if (nReservations != 0) {
                    showRoadmapVisible = View.VISIBLE;
                    showNoRecordAlert = View.GONE;
                } else {
                    showRoadmapVisible = View.GONE;
                    showNoRecordAlert = (hasPending) ? View.VISIBLE : View.GONE;
                }
                break;
            case 1:
                showRoadmapVisible = View.GONE;
                showNoRecordAlert = View.VISIBLE;
                break;
            default:
                showRoadmapVisible = View.GONE;
                showNoRecordAlert = (hasPending) ? View.VISIBLE : View.GONE;
                break;
        }
        // afficher ou masquer le contenu
        View sub = rootView.findViewById(R.id.pnl_content);
        sub.setVisibility(showNoRecordAlert);

        showAllSwitch.setVisibility(showAllVisible);
        updateReservationList();
        updateRoadmapButton(showRoadmapVisible);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before refreshView, which returns false without a view; the first
        // refresh loads the data and attaches the adapter.
        rootView = inflater.inflate(R.layout.fragment_reservation_list, container, false);
        showAllSwitch = rootView.findViewById(R.id.switch_show_all);
        refreshView();
        return rootView;
    }

    /**
     * Opens a dialog that recomputes the discounted amount as the user types. The computation uses
     * whole numbers on the field's raw long value, so the result is truncated. For example, with a
     * raw amount of 12345 and a discount of 15, the reduction is 12345 * 15 / 100 = 1851, and the
     * final amount shown is 10494.
     */
    public void showDiscountCalculator(int discount) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View V = inflater.inflate(R.layout.dialog_discount_calculator, null);
        ((EditText) V.findViewById(R.id.txt_discount)).setText(discount + " %");
        CurrencyEditText txtFinalAmount = V.findViewById(R.id.txt_final_amount);
        final CurrencyEditText txtAmount = V.findViewById(R.id.txt_amount);
        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                long amount = txtAmount.getRawValue();
                long finalAmount = amount - (amount * discount / 100);
                txtFinalAmount.setText(txtAmount.formatValue(finalAmount));
            }
        });
        final Dialog alertDialog = DialogFactory.createViewDialogRes(getActivity(), R.string.dialog_discount_calculator,
                V, R.string.close, null, R.string.reset, null, R.style.DialogAnimationShowFromBottom,
                R.style.AppDialog_Alert);
        // The soft keyboard is forced open only when the amount field actually took focus.
        if (txtAmount.requestFocus()) {
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // overriding negative button to avoid closing the dialog if reset was called
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the dialog's buttons once the dialog has been shown,
                // which is why the replacement listener is installed from the show listener
                // instead of before show.
                Button btnNeutre = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNeutre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txtAmount.resetText();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Refresh the list (or only its display when dirty) then the tab title
     */
    public void onTabSelected(boolean dirty, TabLayout tabLayout, int position) {
        // A dirty tab only redraws the rows it already has, without reloading from the database;
        // otherwise a full refresh is done, and the title is left unchanged when there is no view
        // yet.
        if (dirty) {
            adapter.notifyDataSetChanged();
        } else if (!refreshView()) {
            // sortir si pas de vue
            return;
        }
        updateTabTitle(tabLayout, position);
    }

    /**
     * Because the tabLayout number of reservation is displayed we must update it
     */
    public void updateTabTitle(TabLayout tabLayout, int position) {
        // Only positions 0 and 1 get a title, as the label followed by the in-memory count in
        // parentheses, for example "label (3)"; any other position returns without changing the
        // tab.
        TabLayout.Tab t = tabLayout.getTabAt(position);
        String title;
        switch (position) {
            case 1:
                title = String.format(Locale.getDefault(),
                        "%s (%d)",
                        getResources().getString(R.string.tab_tomorrow),
                        getReservationCount());
                break;
            case 0:
                title = String.format(Locale.getDefault(),
                        "%s (%d)",
                        getResources().getString(R.string.tab_today),
                        getReservationCount());
                break;
            default:
                return;
        }
        t.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The date for this tab is now plus dayOffset days; it is the day that the roadmap button
        // later confirms and looks up.
        Bundle args = getArguments();
        if (args != null) {
            vignette = args.getString("vignette");
            dayOffset = args.getInt("day_offeset");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, dayOffset);
            day = cal.getTime();
            dayLabel = DateUtils.formatCompactDay(day);
        }
    }

    /**
     * Binds Voyage rows to cards, with colors by mobile status, and handles row clicks. tabIndex
     * receives the fragment's dayOffset, so 0 means today's tab.
     */
    public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ReservationViewHolder> {
        private int tabIndex;
        private List<Voyage> reservations;
        /**
         * Highest position animated so far; a row animates only when its position exceeds it, so
         * scrolling back does not replay the animation. The value resets only when a new adapter
         * is created.
         */
        private int lastAnimatedPosition = -1;

        public ReservationAdapter(List<Voyage> reservations, int tabIndex) {
            this.reservations = reservations;
            this.tabIndex = tabIndex;
        }

        @Override
        public void onBindViewHolder(ReservationViewHolder holder, int position) {
            holder.bind(reservations.get(position), position);

            // Set click listener
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reservation is read again from the database by the holder's current id,
                    // so the click acts on the stored state rather than on the list entry the row
                    // was bound from.
                    Voyage reservation = ReservationDao.getReservation(holder.reservationId, ReservationListFragment.this.getContext());
                    if (reservation != null) {
                        SQLiteDatabase db = null;
                        DatabaseHelper dbHelper = null;
                        // Mobile status 1 or 2 is reset to 0 in the database, the command is
                        // marked as viewed, and the reservation is then opened. Status 3 deletes
                        // the reservation and returns without opening it. Any other status opens
                        // the reservation directly.
                        switch (reservation._MobileStatus_) {
                            case 2:
                            case 1:
                                // remettre la tournée en statut normal
                                try {
                                    dbHelper = new DatabaseHelper(ReservationListFragment.this.getContext());
                                    db = dbHelper.getWritableDatabase();
                                    // The command uid is read before the status update, which
                                    // writes an empty uid to the database; the in-memory fields
                                    // are cleared only after the database is closed.
                                    String commandUid = reservation._LastCommandUID_;
                                    ReservationDao.updateMobileStatus(reservation.reservationUid, 0, "", db);
                                    // marquer la commande comme lue
                                    DriverConfirm.updateViewDate(new Date(), commandUid, db);
                                } finally {
                                    if (db != null) {
                                        db.close();
                                    }
                                    if (dbHelper != null) {
                                        dbHelper.close();
                                    }
                                }
                                reservation._MobileStatus_ = 0;
                                reservation._LastCommandUID_ = "";
                                // changement de statut ==> changement de couleur de la ligne
                                ReservationListFragment.ReservationAdapter.this.notifyDataSetChanged();
                                break;
                            case 3:
                                // supprimer la tournée annulée et rafraichir la liste
                                try {
                                    dbHelper = new DatabaseHelper(ReservationListFragment.this.getContext());
                                    db = dbHelper.getWritableDatabase();
                                    // The cascade delete and the view date are written through the
                                    // same writable connection, and the entry is removed from the
                                    // adapter's list before the finally block closes it.
                                    ReservationDao.deleteReservationCascade(db, reservation.reservationUid);
                                    // marquer la commande comme lue
                                    DriverConfirm.updateViewDate(new Date(), reservation._LastCommandUID_, db);
                                    reservations.remove(reservation);
                                } finally {
                                    if (db != null) {
                                        db.close();
                                    }
                                    if (dbHelper != null) {
                                        dbHelper.close();
                                    }
                                }
                                ReservationListFragment.ReservationAdapter.this.notifyDataSetChanged();
                                // Returning here skips the navigation below, since a deleted
                                // reservation has nothing to open.
                                return;
                            default:
                                break;
                        }

                        // ouvrir la réservation
                        ActivityNavigator.openReservationForResult(ReservationListFragment.this.getActivity(), reservation.reservationUid, 3);
                    } else {
                        // A row whose reservation is no longer in the database triggers a full
                        // reload so the stale row disappears.
                        MessageDisplay.showErrorResource(ReservationListFragment.this.getActivity(), R.string.Reservation_not_found);
                        refreshView();
                    }
                }
            });

            // animate only items shown for the first time
            if (position > lastAnimatedPosition) {
                AnimationHelper.playAnimation(holder.itemView);
                lastAnimatedPosition = position;
            }
        }


        @Override
        public ReservationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reservation, parent, false);
            return new ReservationViewHolder(itemView);
        }

        /**
         * Replaces the adapter's list reference and redraws all rows; this is the only way the
         * adapter sees a list reloaded by the fragment.
         */
        public void setReservations(List<Voyage> reservations) {
            this.reservations = reservations;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return reservations == null ? 0 : reservations.size();
        }

        /**
         * Holds one card's views; the holder is the click listener of the confirm button, and its
         * reservationId and discountPercent are overwritten on each bind, so listeners read the
         * values of the latest binding.
         */
        public class ReservationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final View itemView;
            public String reservationId;
            TextView tourneeIdLabel;
            TextView serviceLabel;
            TextView timeLabel;
            TextView confirmedLabel;
            TextView discountLabel;
            View discountPanel;
            TextView signatureLabel;
            View infoPanel;
            TextView statusLabel;
            private int discountPercent;
            public int position;

            public ReservationViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tourneeIdLabel = itemView.findViewById(R.id.lbl_tournee_id);
                serviceLabel = itemView.findViewById(R.id.lbl_service);
                timeLabel = itemView.findViewById(R.id.lbl_tournee_time);
                confirmedLabel = itemView.findViewById(R.id.lbl_confirmed);
                discountLabel = itemView.findViewById(R.id.lbl_discount);
                discountPanel = itemView.findViewById(R.id.pnl_discount);
                signatureLabel = itemView.findViewById(R.id.lbl_signature);
                infoPanel = itemView.findViewById(R.id.pnl_info);
                statusLabel = itemView.findViewById(R.id.lbl_status);
            }

            /**
             * Uses the address, or an empty string, and appends the port code in parentheses when
             * it differs from the fragment's vignette, ignoring case. For example, address "Quai
             * 4" with port "B" and vignette "A" gives "Quai 4 (B)". When vignette is null,
             * equalsIgnoreCase returns false, so the code is always appended.
             */
            private String buildSubtitle(Voyage reservation) {
                String ret;
                if (reservation.address == null || reservation.address.isEmpty()) {
                    ret = "";
                } else {
                    ret = reservation.address;
                }
                if (!reservation.portCode.equalsIgnoreCase(vignette)) {
                    ret += String.format(" (%s)", reservation.portCode);
                }
                return ret;
            }

            public void bind(Voyage reservation, int pos) {
                reservationId = reservation.reservationUid;
                discountPercent = reservation.priority;
                position = pos;
                Context context = ReservationListFragment.this.getContext();
                int backgroundColor;
                boolean currentDay;
                // Statuses 1, 2 and 3 each get their own color and are never treated as the
                // current day. Any other status gets a light color, or the card color when the
                // activity reports the reservation as belonging to the current vignette.
                switch (reservation._MobileStatus_) {
                    case 1:
                        backgroundColor = ContextCompat.getColor(context, R.color.reservation_bg_added);
                        currentDay = false;
                        break;
                    case 2:
                        backgroundColor = ContextCompat.getColor(context, R.color.reservation_bg_updated);
                        currentDay = false;
                        break;
                    case 3:
                        backgroundColor = ContextCompat.getColor(context, R.color.reservation_bg_canceled);
                        currentDay = false;
                        break;
                    default:
                        // colorer la ligne si elle correspond à la vignette en cours
                        int colorId = R.color.lightGray;
                        BaseHyprActivity a = (BaseHyprActivity) ReservationListFragment.this.getActivity();
                        if (a.isCurrentVignette(reservation)) {
                            colorId = R.color.cardview_bg_color_light;
                        }
                        backgroundColor = ContextCompat.getColor(context, colorId);
                        currentDay = true;
                        break;
                }
                // couleur distincte pour les tournées qui ne sont pas du jour
                CardView cardView = (CardView) itemView;
                boolean yesterday = false;
                // On today's tab, a reservation with a normal status whose departureTime does not
                // start with today's compact day string is colored differently and gets an extra
                // label after its time.
                if (currentDay && tabIndex == 0 && !reservation.departureTime.startsWith(DateUtils.formatCompactDay(new Date()))) {
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.reservation_bg_yesterday));
                    yesterday = true;
                } else {
                    cardView.setCardBackgroundColor(backgroundColor);
                }
                tourneeIdLabel.setText(reservation.voyageUid);
                serviceLabel.setText(buildSubtitle(reservation));
                timeLabel.setText(reservation.getTimeLabel(context)
                        + (yesterday ? "  " + ReservationListFragment.this.getResources().getString(R.string.reservation_yesterday) : "")
                );
                // afficher le bouton de confirmation si la tournée n'est pas encore confirmée et encore dans les temps
                View btnConfirm = itemView.findViewById(R.id.btn_confirm);
                // The confirm button shows only for a reservation that is not yet confirmed, is
                // still within the 60-minute window checked by isWithinLastMinutes, and has not
                // been canceled. Every other case removes the button and its listener, so a
                // recycled card keeps no stale handler.
                if (reservation.isConfirmed() || !reservation.isWithinLastMinutes(1 * 60)) {
                    // pas de confirmation, tournée déjà confirmée ou trop tard pour confirmer
                    btnConfirm.setVisibility(View.GONE);
                    btnConfirm.setOnClickListener(null);
                    // mettre le status à confirmé si n'a pas été annulé
                    if (reservation._MobileStatus_ != 3) {
                        confirmedLabel.setVisibility(reservation.isConfirmed() ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // pas encore passé le moment de confirmation
                    if (reservation._MobileStatus_ != 3) {
                        btnConfirm.setVisibility(View.VISIBLE);
                        btnConfirm.setOnClickListener(this);
                    } else {
                        // si la réservation a été annulée on ne propose plus de confirmation
                        btnConfirm.setVisibility(View.GONE);
                        btnConfirm.setOnClickListener(null);
                    }
                }
                // ne pas affichier réduction aux réservations annulée
                if (reservation.priority != 0 && reservation._MobileStatus_ != 3) {
                    discountPanel.setVisibility(View.VISIBLE);
                    discountLabel.setText(ReservationListFragment.this.getResources().getString(R.string.msg_discount_ontrip) + " -" + reservation.priority + "%");
                    discountLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDiscountCalculator(discountPercent);
                        }
                    });
                } else {
                    discountPanel.setVisibility(View.GONE);
                }

                // Status 1 shows the info panel. When details.gate is 1, the text depends on
                // whether ReservationStore reports a submission: submitted gives the completed
                // text, otherwise a warning asks for the perception.
                if (reservation.status == 1) {
                    infoPanel.setVisibility(View.VISIBLE);
                    if (reservation.details.gate == 1) {
                        // perception requise tant qu'elle n'a pas été soumise
                        if (ReservationStore.isSubmitted(reservation.reservationUid, ReservationListFragment.this.getContext())) {
                            statusLabel.setTextColor(ContextCompat.getColor(context, R.color.text_info));
                            statusLabel.setText(R.string.completed);
                        } else {
                            statusLabel.setTextColor(ContextCompat.getColor(context, R.color.text_warning));
                            statusLabel.setText(R.string.info_perception_required);
                        }
                    } else {
                        statusLabel.setTextColor(ContextCompat.getColor(context, R.color.text_info));
                        statusLabel.setText(R.string.completed);
                    }
                } else {
                    infoPanel.setVisibility(View.GONE);
                }
                // afficher l'état de la signature si nécessaire
                if (reservation.details.gate == 1 && reservation.status != 1) {
                    if (ReservationStore.isSignatureRequired(reservationId, ReservationListFragment.this.getContext())) {
                        boolean hasSignature = SignatureStore.existsSignature(reservationId, ReservationListFragment.this.getContext());
                        signatureLabel.setText(hasSignature ? R.string.signed : R.string.require_signature);
                        signatureLabel.setVisibility(View.VISIBLE);
                    } else {
                        signatureLabel.setVisibility(View.GONE);
                    }
                } else {
                    signatureLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                // The holder listens only on the confirm button, but the id is checked so other
                // views cannot trigger a confirmation; accepting the dialog starts
                // confirmReservation with the id from the latest binding.
                if (v.getId() == R.id.btn_confirm) {
                    DialogFactory.createTwoButtonDialogRes(
                            v.getContext(),
                            R.string.dialog_confirmation,
                            R.string.msg_confirm_tournee,
                            R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmReservation(reservationId);
                                }
                            },
                            R.string.cancel,
                            null,
                            R.style.DialogAnimationShowFromBottom,
                            R.style.AppDialog_Alert
                    ).show();
                }
            }
        }
    }
}
