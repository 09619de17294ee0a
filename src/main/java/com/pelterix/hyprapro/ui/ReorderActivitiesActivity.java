/*
 * Lets the user reorder a reservation's legs by long-press drag and then submit the new order.
 * onCreate reads the "ruid" extra, and setupRecycler loads the legs into one list that both the
 * adapter and the items field hold. ItemTouchCallback turns ItemTouchHelper events into
 * DragListener calls on ActivityAdapter. The adapter swaps entries of that shared list in place,
 * and its DragState limits where a voyage row may be dropped relative to its paired leg. On
 * confirm the list is wrapped in a TaskRecord and either queued in OfflineActionDb or sent through
 * OrderService, and the activity returns RESULT_OK or RESULT_CANCELED to the launcher.
 */
package com.pelterix.hyprapro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppSettings;
import app.core.MessageDisplay;
import app.core.OrderService;
import app.core.LoginPrefs;
import app.core.VolleyManager;

import app.config.AppConfig;

import app.database.DatabaseHelper;
import app.database.OfflineActionDb;
import app.database.ReservationDao;

import com.android.volley.VolleyError;

import com.pelterix.common.types.Leg;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.TextPayload;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReorderActivitiesActivity extends BaseHyprActivity {

    private RecyclerView recyclerView;
    /**
     * Same list object as the adapter's trips, so drag moves are already reflected here when
     * confirm is pressed; stays null until setupRecycler runs.
     */
    private List<Object> items;

    /**
     * Reservation uid taken from the "ruid" extra; used to load the legs and the reservation, and
     * as the target of the task record.
     */
    private String ruid;
    /**
     * Read by every view holder constructor, so it must be loaded before setupRecycler lets the
     * adapter create rows.
     */
    private Typeface typeface;

    /**
     * The launcher gets RESULT_OK only after the task is queued offline or the server answers with
     * status 1; cancel, an empty list or missing input gives RESULT_CANCELED.
     */
    public static void startForResult(Context context, androidx.activity.result.ActivityResultLauncher<Intent> activityLauncher, String uid) {
        Intent intent = new Intent(context, ReorderActivitiesActivity.class);
        intent.putExtra("ruid", uid);
        activityLauncher.launch(intent);
    }

    private void setupRecycler() {
        // The adapter keeps this list without copying it, and items below is cast from it, so both
        // refer to one list.
        ArrayList<Leg> legs = ReservationDao.loadVoyagesFiltered(this.ruid, true,this);
        ActivityAdapter activityAdapter = new ActivityAdapter(legs);
        // The list sent on confirm is the one the adapter reorders in place.
        this.items = (List<Object>) (List<?>) legs;
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(activityAdapter);
        // The callback holds the adapter as its DragListener; attaching the helper enables
        // long-press dragging on the recycler.
        androidx.recyclerview.widget.ItemTouchHelper.Callback callback = new ItemTouchCallback(activityAdapter);
        androidx.recyclerview.widget.ItemTouchHelper touchHelper = new androidx.recyclerview.widget.ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent or an empty uid finishes with RESULT_CANCELED before any layout is set
        // or any data is read.
        if (intent == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        ruid = intent.getStringExtra("ruid");
        if (TextUtils.isEmpty(ruid)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_reorder_activities);
        // Loaded before setupRecycler because the view holders apply this typeface when their rows
        // are created.
        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/GlametrixBold.otf");
        setupRecycler();

        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClicked);
    }

    /////////////////
    // Recycler View
    /////////////////

    public interface DragListener {
        /**
         * ItemTouchCallback calls onMove for every single step of a drag, using adapter positions.
         * onDragStarted and onDragEnded are called only for voyage rows, and canDropOver only when
         * both the dragged row and the target row are voyage rows.
         */
        void onMove(final int from, final int to);
        void onDragEnded(VoyageViewHolder viewHolder);
        void onDragStarted(ReorderActivitiesActivity.VoyageViewHolder viewHolder);
        boolean canDropOver(ReorderActivitiesActivity.VoyageViewHolder viewHolder);
    }
    /**
     * Row for legs with sequence 29 (view type 2); it shows the arrival time in the start label
     * and the departure time in the end label.
     */
    public class JokerViewHolder extends RecyclerView.ViewHolder {
        public Leg trip;
        public int position;

        TextView startTimeView;
        TextView endTimeView;

        public JokerViewHolder(View itemView) {
            super(itemView);
            startTimeView = itemView.findViewById(R.id.lbl_time_start);
            startTimeView.setTypeface(typeface);
            endTimeView = itemView.findViewById(R.id.lbl_time_end);
            endTimeView.setTypeface(typeface);
        }

        private void bind(Leg trip, int position) {
            this.trip = trip;
            // The position is taken at bind time; notifyItemMoved does not rebind, so this value
            // can be stale after a drag.
            this.position = position;

            startTimeView.setText(trip.formatArriveTime(false));
            endTimeView.setText(this.trip.formatDepartureTime(false));
        }
    }

    /**
     * Row for legs with sequence 28 (view type 1); it shows the same two times as the joker row.
     */
    public class BreakViewHolder extends RecyclerView.ViewHolder {
        public Leg trip;
        public int position;

        TextView startTimeView;
        TextView endTimeView;

        public BreakViewHolder(View itemView) {
            super(itemView);
            startTimeView = itemView.findViewById(R.id.lbl_time_start);
            startTimeView.setTypeface(typeface);
            endTimeView = itemView.findViewById(R.id.lbl_time_end);
            endTimeView.setTypeface(typeface);
        }

        private void bind(Leg trip, int position) {
            this.trip = trip;
            this.position = position;

            startTimeView.setText(trip.formatArriveTime(false));
            endTimeView.setText(this.trip.formatDepartureTime(false));
        }
    }

    /**
     * Row for legs with sequence 100 (view type 3); it adds the leg's location as an address line.
     */
    public class StopViewHolder extends RecyclerView.ViewHolder {
        public Leg trip;
        public int position;

        TextView startTimeView;
        TextView endTimeView;
        TextView addressView;

        public StopViewHolder(View itemView) {
            super(itemView);
            startTimeView = itemView.findViewById(R.id.lbl_time_start);
            startTimeView.setTypeface(typeface);
            endTimeView = itemView.findViewById(R.id.lbl_time_end);
            endTimeView.setTypeface(typeface);
            addressView = itemView.findViewById(R.id.lbl_address);
        }

        private void bind(Leg trip, int position) {
            this.trip = trip;
            this.position = position;

            startTimeView.setText(trip.formatArriveTime(false));
            endTimeView.setText(this.trip.formatDepartureTime(false));
            // Shows the location name, or the location label when the name is null or empty.
            addressView.setText(!TextUtils.isEmpty(this.trip.location.name) ? this.trip.location.name : this.trip.location.label);
        }
    }
    /**
     * Row for every other leg. It is the only row type that getMovementFlags can lock and that
     * takes part in DragState's drop checks.
     */
    public class VoyageViewHolder extends RecyclerView.ViewHolder {
        public Leg trip;
        public int position;

        TextView timeView;
        TextView nameView;
        TextView addressView;
        ImageView arrowView;

        public VoyageViewHolder(View itemView) {
            super(itemView);
            arrowView = itemView.findViewById(R.id.img_arrow);
            timeView = itemView.findViewById(R.id.lbl_time);
            timeView.setTypeface(typeface);
            nameView = itemView.findViewById(R.id.lbl_name);
            addressView = itemView.findViewById(R.id.lbl_address);
        }

        private void bind(Leg trip, int position) {
            this.trip = trip;
            this.position = position;

            boolean isService = false;
            // Kind "E" gets the service icon when isPrimary is 1 and the green right arrow
            // otherwise. Any other kind, "D" included, gets the grey left arrow.
            switch(this.trip.contact.kind) {
                case "E":
                    if (this.trip.isPrimary == 1) {
                        this.arrowView.setImageResource(R.drawable.service);
                    }
                    else {
                        this.arrowView.setImageResource(R.drawable.green_arrow_right);
                    }
                    isService = true;
                    break;
                case "D":
                default:
                    this.arrowView.setImageResource(R.drawable.grey_arrow_left);
                    break;

            }

            // "E" legs always show their arrival time; other legs show it only when the location
            // has coordinates. For example, a "D" leg with no coordinates shows "--:--".
            timeView.setText(isService || this.trip.location.hasCoordinates() ? this.trip.formatArriveTime(true) : "--:--");
            addressView.setText(!TextUtils.isEmpty(this.trip.location.name) ? this.trip.location.name : this.trip.location.label);
            nameView.setText(this.trip.contact.name);
        }
    }


    /**
     * Adapter over the shared leg list. As the DragListener it applies moves to that list and
     * keeps the drag bookkeeping.
     */
    public class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragListener {


        /**
         * The row's background before the drag, swapped for the drag drawable at start and
         * restored at the end.
         */
        Drawable dragBackground;
        DragState dragState;

        private final List<Leg> trips;


        public ActivityAdapter(List<Leg> legs) {
            this.trips = legs;
            this.dragState = new DragState();
        }


        // get view type
        @Override
        public int getItemViewType(int position) {
            // Sequence is checked before contact kind: 28 gives 1, 29 gives 2, 100 gives 3, and
            // anything else gives 0 whatever the kind. For example, sequence 28 with kind "E" is
            // shown as a break row.
            Leg trip = this.trips.get(position);
            switch(trip.sequence) {
                case 28:
                    return 1;
                case 29:
                    return 2;
                case 100:
                    return 3;
                default:
                    switch(trip.contact.kind) {
                        case "E":
                        case "D":
                            return 0;
                    }
                    break;

            }
            return 0;
        }

        // creates the required ViewHolder subclass
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type is paired with a layout and a holder class; onBindViewHolder casts on
            // the same mapping.
            switch(viewType) {
                case 1: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_break_activity_drag, parent, false);
                    return new BreakViewHolder(v);
                }
                case 2: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_joker_activity_drag, parent, false);
                    return new JokerViewHolder(v);
                }
                case 3: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stop_activity_drag, parent, false);
                    return new StopViewHolder(v);
                }
                case 0: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_voyage_drag, parent, false);
                    return new VoyageViewHolder(v);
                }
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            return trips == null ? 0 : trips.size();
        }

        // bind row item
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The leg is looked up by the holder's current adapter position.
            int adapterPosition = holder.getAdapterPosition();
            Leg trip = this.trips.get(adapterPosition);

            // This mirrors the switch in getItemViewType. If the two ever map a leg differently,
            // the cast here throws ClassCastException.
            switch(trip.sequence) {
                case 28:
                    ((BreakViewHolder)holder).bind(trip,adapterPosition);
                    break;
                case 29:
                    ((JokerViewHolder)holder).bind(trip,adapterPosition);
                    break;
                case 100:
                    ((StopViewHolder)holder).bind(trip,adapterPosition);
                    break;
                default:
                    switch(trip.contact.kind) {
                        case "E":
                        case "D":
                        default:
                            ((VoyageViewHolder)holder).bind(trip,adapterPosition);
                            break;
                    }
                    break;

            }

        }

        @Override
        public void onMove(final int from, final int to) {
            // Adjacent swaps shift the items in between instead of exchanging two items. For
            // example, from=1, to=4 swaps (1,2), (2,3) and (3,4), so the dragged leg ends at 4 and
            // the legs that were at 2–4 move up by one. This matches what notifyItemMoved
            // animates.
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(trips, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(trips, i, i - 1);
                }
            }

            // notify the move
            notifyItemMoved(from, to);
        }

        @Override
        public boolean canDropOver(ReorderActivitiesActivity.VoyageViewHolder viewHolder) {
            return dragState.canDropAt(viewHolder);
        }

        @Override
        public void onDragStarted(ReorderActivitiesActivity.VoyageViewHolder viewHolder) {
            // Must run before any canDropOver call, because canDropAt reads draggedTrip and
            // pairedIndex, which are set here.
            dragState.startDrag(viewHolder);
            dragBackground = viewHolder.itemView.getBackground();
            viewHolder.itemView.setBackgroundResource(R.drawable.drag_voyage);
        }

        @Override
        public void onDragEnded(ReorderActivitiesActivity.VoyageViewHolder viewHolder) {
            // from is the position recorded when the drag started; to is where the row sits after
            // all the onMove swaps.
            int from = dragState.getDragFromPosition();
            int to = viewHolder.getAdapterPosition();

            if (to > from) {
                int fromList = Math.min(from, to);
                for (int i = fromList; i < trips.size(); i++) {

                }
            }

            // Clearing the state and restoring the saved background lets the next drag start
            // fresh.
            dragState.reset();
            viewHolder.itemView.setBackground(dragBackground);
            dragBackground = null;
        }


        // Tracks the dragged trip, the position the drag started at and the position of its paired trip
        class DragState {
            /**
             * A value of -1 or null means no drag is in progress.
             */
            private Leg draggedTrip = null;
            private int dragFromPosition = -1;
            /**
             * Index of the leg with the same id and the opposite kind. It is computed once at drag
             * start, so it is not updated while onMove shifts entries.
             */
            private int pairedIndex = -1;

            public int getDragFromPosition() {
                return dragFromPosition;
            }

            /**
             * Returns the first index whose id and kind "D" both match, ignoring case, or -1 if
             * there is none.
             */
            private int indexOfTypeD(String id) {
                for (int i = 0; i < trips.size(); i++) {
                    Leg trip = trips.get(i);
                    if (trip.id.equalsIgnoreCase(id)) {
                        if (trip.contact.kind.equalsIgnoreCase("D"))
                            return i;
                    }
                }
                return -1;
            }

            /**
             * Same search as indexOfTypeD, but for kind "E".
             */
            private int indexOfTypeE(String id) {
                for (int i = 0; i < trips.size(); i++) {
                    Leg trip = trips.get(i);
                    if (trip.id.equalsIgnoreCase(id)) {
                        if (trip.contact.kind.equalsIgnoreCase("E"))
                            return i;
                    }
                }
                return -1;
            }

            boolean canDropAt(ReorderActivitiesActivity.VoyageViewHolder viewHolder) {
                int pos = viewHolder.getAdapterPosition();
                Leg trip = trips.get(viewHolder.getAdapterPosition());
                // A target leg with pending work or done == 1 refuses every drop, whatever the
                // dragged leg's kind.
                if (trip.status.pending > 0 || trip.status.done == 1) {
                    return false;
                }

                boolean canDrop = false;
                // Example: a dragged "E" whose "D" partner sits at 5 may drop on positions 0–4
                // only. A dragged "D" whose "E" sits at 2 may drop only below 2. When no partner
                // was found (pairedIndex -1), an "E" can drop nowhere and any other kind can drop
                // anywhere.
                switch (draggedTrip.contact.kind) {
                    case "E": { // must stay before its paired trip
                        canDrop = pos < pairedIndex;
                        break;
                    }
                    case "D":
                    default: { // must stay after its paired trip
                        canDrop = pos > pairedIndex;
                        break;
                    }
                }
                return canDrop;
            }

            void startDrag(ReorderActivitiesActivity.VoyageViewHolder viewHolder) {
                dragFromPosition = viewHolder.getAdapterPosition();
                draggedTrip = trips.get(dragFromPosition);
                // An "E" leg looks for its "D" partner; any other kind looks for an "E" partner
                // with the same id.
                pairedIndex = draggedTrip.contact.kind.equals("E") ?indexOfTypeD(draggedTrip.id):indexOfTypeE(draggedTrip.id);
            }

            void reset() {
                draggedTrip = null;
                dragFromPosition = -1;
                pairedIndex = -1;
            }
        }
    }

    /**
     * Translates ItemTouchHelper events into DragListener calls on the adapter; swiping is
     * disabled and dragging starts on long press.
     */
    public class ItemTouchCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

        private DragListener callback;

        public ItemTouchCallback(DragListener callback) {
            this.callback = callback;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        // an item was moved from the source position to the target position
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Returning true tells ItemTouchHelper the move was applied, so the next step of the
            // same drag starts from the target position.
            callback.onMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        // pending voyages cannot be moved, everything else moves up and down
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // In the flags, 3 is ItemTouchHelper UP | DOWN. A voyage row with pending work gets no
            // drag direction; every other row can be dragged vertically.
            if (viewHolder instanceof ReorderActivitiesActivity.VoyageViewHolder) {
                ReorderActivitiesActivity.VoyageViewHolder vh = (ReorderActivitiesActivity.VoyageViewHolder)viewHolder;
                if (vh.trip.status.pending > 0) {
                    return makeMovementFlags(0, 0);
                }
            }
            return makeMovementFlags(3, 0);
        }
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // A non-zero state means a drag has begun, since swipe is disabled. Only voyage rows
            // start DragState; other rows move without it.
            if (actionState != 0) {
                if (viewHolder instanceof ReorderActivitiesActivity.VoyageViewHolder) {
                    ReorderActivitiesActivity.VoyageViewHolder myViewHolder = (ReorderActivitiesActivity.VoyageViewHolder) viewHolder;
                    callback.onDragStarted(myViewHolder);
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // When either row is not a voyage, the default ItemTouchHelper answer applies and
            // DragState is not consulted.
            if (!(current instanceof ReorderActivitiesActivity.VoyageViewHolder) || !(target instanceof ReorderActivitiesActivity.VoyageViewHolder))
                return super.canDropOver(recyclerView, current, target);

            ReorderActivitiesActivity.VoyageViewHolder targetVoyage = (ReorderActivitiesActivity.VoyageViewHolder) target;
            if ( callback.canDropOver(targetVoyage)){
                return true;
            }
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // clearView runs when the dragged row is released. onDragEnded is sent only for voyage
            // rows, matching onDragStarted.
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ReorderActivitiesActivity.VoyageViewHolder) {
                ReorderActivitiesActivity.VoyageViewHolder myViewHolder = (ReorderActivitiesActivity.VoyageViewHolder) viewHolder;
                callback.onDragEnded(myViewHolder);
            }
        }
    }


    /////////////////
    // User actions
    /////////////////
    private void onCancelClicked(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onConfirmClicked(View view) {
        // When there is nothing to send, the activity cancels instead of building an empty task.
        if (items == null || items.size() == 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        saveActivities(items);
    }


    /////////////////
    // Actions Send
    /////////////////
    protected void saveActivities(final List<Object> events) {
        Voyage reservation = ReservationDao.getReservation(this.ruid,this);
        // With no stored reservation, nothing is sent and the activity stays open.
        if (null == reservation) return;

        final LoginPrefs sessionManager = LoginPrefs.getInstance(this);
        final Session session = sessionManager.getLoginResponse();
        // Without a login session the task cannot be built, so the user is sent to login.
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }

        // Create task record
        TaskRecord taskRecord = TaskRecord.create(session.path, null, AppConfig.nullString,  18, this.ruid, events, false);

        // In the finally block, the database and helper are closed on both paths, including the
        // early return after queuing.
        SQLiteDatabase db = null;
        SQLiteOpenHelper helper = null;
        try {

            helper = new DatabaseHelper(this);
            db = helper.getWritableDatabase();

            // Store the task locally instead of sending it
            if (reservation.details.terminal == 1 && HTService.canRun(reservation.isStmMode(), this)) {
                // The task is queued locally and the activity finishes with RESULT_OK without any
                // network call. Otherwise execution falls through to the server request once the
                // database is closed.
                OfflineActionDb.insertAction(taskRecord, db);
                finishWithOk();
                return;
            }
        }
        finally {
            if (db != null) {db.close();};
            if (helper != null) {helper.close();};
        }

        // The progress message is shown only on the network path; both response callbacks dismiss
        // it.
        showProgressMessage(getResources().getString(R.string.processing));

        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();

        // Exactly one of the two callbacks runs: handleSaveResponse for a parsed reply,
        // handleError for a Volley failure.
        OrderService.performAction(this, session.host, taskRecord, null, serviceUrl, this::handleSaveResponse, this::handleError);

    }

    private void handleSaveResponse(TextPayload response) {
        dismissProgress();
        // Status 1 finishes with RESULT_OK. Status 2 shows the server's warning and stays.
        // Statuses 0, -450 and -400 show a generic error. Status -20 logs out. Any other status
        // only dismisses the progress message.
        switch(response.status) {
            case 2: {
                MessageDisplay.showWarningMessage(this, response.message);
                break;
            }
            case 1: {
                finishWithOk();
                break;
            }
            case 0:
            case -450:
            case -400:
                MessageDisplay.showErrorResource(this, R.string.error_operation_failed);
                break;
            case -20: MyApplication.logoutToLogin(this, "invalid_session"); break;
        }
    }

    private void handleError(VolleyError error) {
        // The finally block dismisses the progress message even if building or showing the error
        // message throws.
        try {
            String msg = VolleyManager.errorMessage(error, getApplicationContext());
            MessageDisplay.showErrorMessage(this, msg);
        } finally {
            dismissProgress();
        }
    }

    /**
     * The single success exit, used by both the offline queue path and status 1.
     */
    private void finishWithOk() {
        setResult(Activity.RESULT_OK);
        finish();
    }

}
