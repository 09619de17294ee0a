/*
 * A card that shows and edits one payment value of an itinerary, either an amount or a duration in
 * minutes. setInfoPerception must run first, because it sets itinerary and roomDetail, which the
 * other methods read. Tapping the panel opens a meter or a duration dialog, chosen by
 * roomDetail.capacity. The entered value goes to setDriverValueOnDB, which saves it directly if
 * itinerary.isWithinTolerance allows. Otherwise it opens a reason dialog whose OK button, through
 * DeviationDialogShowListener and ConfirmClickListener, saves with VoyageStore.updateDeviation.
 * refreshDisplay then draws the value and any reason from roomDetail.
 */
package com.pelterix.hyprapro.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DateUtils;
import app.core.LoginPrefs;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.LocalizedItem;
import com.pelterix.common.types.RoomDetail;
import com.pelterix.hyprapro.R;
import com.pelterix.views.CurrencyEditText;

import perception.Itinerary;

import java.util.ArrayList;
import java.util.Locale;

import app.database.DeviationReasons;
import app.database.VoyageStore;

import ui.dialogs.DialogFactory;

public class VoyageInfoPerceptionPaymentCardView extends CardView {

    /**
     * Set only by setInfoPerception; clicks and refreshDisplay dereference it, so it must be set
     * before the card is used.
     */
    Itinerary itinerary;
    /**
     * capacity picks the kind of value, longitude holds the value, latitude is the reference
     * passed to the tolerance check, floor holds the reason id (-1 when none) and type holds the
     * reason comment.
     */
    RoomDetail roomDetail;
    View cardLayout;

    TextView paymentTypeLabel;
    TextView paymentValueLabel;
    TextView deviationReasonLabel;


    /**
     * Replaced each time the deviation dialog opens; ConfirmClickListener reads its selection
     * through this field.
     */
    ReasonAdapter adapter;

    /**
     * Indexed by capacity - 1, so capacity 2 uses index 1 and capacity 3 uses index 2.
     */
    String[] chargeLabels;

    Locale locale;

    /**
     * Only builds the layout here; no data is shown until setInfoPerception.
     */
    public VoyageInfoPerceptionPaymentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    /**
     * The OK listener passed here is null. DeviationDialogShowListener sets the real handler on
     * show, so the dialog closes only after a successful save. Reasons are loaded by the
     * itinerary's currency.
     */
    private void showDeviationDialog(double newTotal) {
        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View dv = inflater.inflate(R.layout.dialog_deviation_reasons, null);

        final EditText txt = (EditText)dv.findViewById(R.id.txt);
        final TextInputLayout inputLayout = (TextInputLayout)dv.findViewById(R.id.til);
        RecyclerView recyclerView = (RecyclerView)dv.findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManagerForRecyclerView(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        ArrayList<LocalizedItem> items = DeviationReasons.loadByCategory(itinerary.getCurrency(), context);
        adapter = new ReasonAdapter(items);
        recyclerView.setAdapter(adapter);
        // Picking a row shows the comment field only for order-1 reasons. setSelectedPosition then
        // redraws the radio icons.
        adapter.setOnReasonSelectedListener(new OnReasonSelectedListener() {
            @Override
            public void onReasonSelected(int position, View view) {
                LocalizedItem reason = adapter.getItem(position);

                inputLayout.setVisibility(reason.order == 1 ? View.VISIBLE : View.GONE);

                adapter.setSelectedPosition(position);
            }
        });

        final AlertDialog dialog = DialogFactory.createViewDialogRes(
                context,
                R.string.dialog_deviation_reason,
                dv,
                android.R.string.ok, null, android.R.string.cancel, null,
                R.style.DialogAnimationShowFromBottom, R.style.AppDialog_Alert
        );

        // Must be set before show(), otherwise onShow would not run and the OK button would get no
        // handler.
        dialog.setOnShowListener(new DeviationDialogShowListener(this, dialog, txt, inputLayout, newTotal));

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShowFromBottom;
        dialog.show();
    }

    /**
     * Capacities other than 2 and 3 do nothing here; capacity 1 never reaches this method.
     */
    private void handlePaymentClick() {
        // 2: metered amount, 3: duration in minutes
        switch (roomDetail.capacity) {
            case 3 :
                showDurationDialog();
                break;

            case 2 :
                showMeterDialog();
                break;
        }
    }


    /**
     * The OK listener passes the editor's amount to setDriverValueOnDB. The dialog's own OK
     * handling is kept, so the dialog closes even when a deviation dialog follows.
     */
    private void showMeterDialog() {
        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        View dv = inflater.inflate(R.layout.dialog_payment_type_meter, null);

        TextView lbl = (TextView) dv.findViewById(R.id.lbl1);
        lbl.setText(chargeLabels[roomDetail.capacity - 1]);
        final CurrencyEditText amountEdit = (CurrencyEditText) dv.findViewById(R.id.txt1);

        // The editor takes cents: 12.5 becomes 1250. The value is rounded to the nearest cent.
        amountEdit.setText(amountEdit.formatValue(Math.round(roomDetail.longitude * 100)));

        Dialog dialog = DialogFactory.createViewDialogRes(
                context,
                R.string.payment,
                dv,
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDriverValueOnDB(amountEdit.getAmount());
                    }
                },
                android.R.string.cancel, null,
                R.style.DialogAnimationShowFromBottom, R.style.AppDialog_Alert
        );

        // The keyboard is forced open only if the editor really took focus.
        if (amountEdit.requestFocus()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    /**
     * Edits the value as a whole number of minutes. The OK button is replaced on show so it saves
     * and then dismisses this dialog itself.
     */
    private void showDurationDialog() {

        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        View dv = inflater.inflate(R.layout.dialog_duration, null);

        final DurationView txt = (DurationView) dv.findViewById(R.id.txt);
        // The cast drops the fraction, so a stored 90.7 is shown as 90 minutes.
        txt.setDurationValueAsMinutes((int) roomDetail.longitude);

        final AlertDialog dialog = DialogFactory.createViewDialog(
                context,
                chargeLabels[roomDetail.capacity - 1],
                dv,
                android.R.string.ok, null, android.R.string.cancel, null,
                R.style.DialogAnimationShowFromBottom, R.style.AppDialog_Alert
        );

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface v) {
                AlertDialog d = (AlertDialog)dialog;

                d.getButton(AlertDialog.BUTTON1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int totalMins = (int) ((int)txt.getDurationAsMinutes());

                        setDriverValueOnDB(totalMins);

                        dialog.dismiss();
                    }
                });
            }
        });

        if (txt.requestFocus()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }


    /**
     * Inflates the card layout into this view and loads the charge labels. Taps on the pnl0 panel
     * are handled here.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        cardLayout = inflater.inflate(R.layout.cardview_infoperception_payment, this, true);

        chargeLabels = getResources().getStringArray(R.array.info_perception_charge);

        paymentTypeLabel = (TextView)cardLayout.findViewById(R.id.lbl_payment_type);
        paymentValueLabel = (TextView)cardLayout.findViewById(R.id.lbl_payment_value);
        deviationReasonLabel = (TextView)cardLayout.findViewById(R.id.lbl_deviation_reason);

        View pnl = cardLayout.findViewById(R.id.pnl0);
        pnl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capacity 1 is read-only and only shows a toast.
                if (roomDetail.capacity > 1)
                    handlePaymentClick();
                else
                {
                    Toast.makeText(getContext(), getResources().getString(R.string.cannot_modify_this_section), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Used by refreshDisplay to format amounts.
        locale = LoginPrefs.getInstance(context).getLoginResponse().getLocale(context);
    }


    /**
     * Rebuilds the labels from roomDetail, then enables editing only while the itinerary is not
     * submitted.
     */
    final void refreshDisplay() {

        // Amounts are passed to the formatter in cents as a string: 12.5 becomes "1250.0".
        // Capacity 3 values are formatted as minutes of the day.
        String val = roomDetail.capacity != 3 ? CurrencyEditText.CurrencyFormatter.formatAmount("" + roomDetail.longitude * 100, locale) : DateUtils.formatMinutesOfDay((int) roomDetail.longitude);
        paymentValueLabel.setText(val);

        // A positive floor is a saved reason id. Order-1 reasons show their comment, for example
        // "Name (comment)". If the lookup returns null, the label's visibility is not changed.
        if (roomDetail.floor > 0) {
            LocalizedItem item = DeviationReasons.loadById(roomDetail.floor, getContext());
            if (item != null) {
                deviationReasonLabel.setVisibility(View.VISIBLE);
                val = item.getLocalizedName() + (item.order == 1 ? " (" + roomDetail.type + ")" : "");
                deviationReasonLabel.setText(val);
            }
        } else {
            deviationReasonLabel.setVisibility(View.GONE);
        }

        setEnabled(!itinerary.isSubmitted());
    }

    /**
     * Inside the tolerance, the value replaces any earlier deviation: floor becomes -1 and type
     * becomes empty before the save. Outside it, roomDetail is not changed until the deviation
     * dialog saves.
     */
    private void setDriverValueOnDB(double newTotal) {

        boolean isWithinLimits = itinerary.isWithinTolerance(roomDetail.latitude, newTotal);

        // Values outside the allowed range require a deviation reason
        if (!isWithinLimits) {
            showDeviationDialog(newTotal);
        }
        else
        {
            roomDetail.type = "";
            roomDetail.floor = -1;
            roomDetail.longitude = newTotal;

            VoyageStore.updateVoyage(roomDetail, getContext());

            refreshDisplay();
        }
    }

    /**
     * Controls editing only by switching the clickability of pnl0, which is found from the root
     * view.
     */
    @Override
    public void setEnabled(boolean enabled) {
        View pnl = getRootView().findViewById(R.id.pnl0);

            pnl.setClickable(enabled);

    }

    /**
     * Capacity 1 or -1 hides the card. Any other value is used as capacity - 1 to index
     * chargeLabels.
     */
    public void setInfoPerception(Itinerary itinerary) {
        this.itinerary = itinerary;
        roomDetail = itinerary.getVoyageInfo();

        if (roomDetail.capacity == 1 || roomDetail.capacity == -1) {
            this.setVisibility(View.GONE);
        } else {
            paymentTypeLabel.setText(chargeLabels[roomDetail.capacity - 1]);
            refreshDisplay();
        }
    }


    /**
     * A single-choice list of reasons. A row tap is only reported to the listener, which decides
     * the selection through setSelectedPosition.
     */
    public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {
        private ArrayList<LocalizedItem> items;
        private OnReasonSelectedListener listener;
        int selectedPosition;

        public class ReasonViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            TextView label;
            ImageView icon;

            public ReasonViewHolder(View v) {
                super(v);
                label = (TextView)v.findViewById(R.id.txt);
                icon = (ImageView)v.findViewById(R.id.img);

                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Skips taps on rows that have no adapter position, such as a row being removed.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onReasonSelected(getAdapterPosition(), v);
                }
            }
        }


        public ReasonAdapter(ArrayList<LocalizedItem> items) {
            super();
            this.items = items;
            selectedPosition = -1;
        }

        public LocalizedItem getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public void onBindViewHolder(ReasonViewHolder holder, int position) {
            LocalizedItem reason = items.get(position);
            holder.label.setText(reason.getLocalizedName());
            // Only the row at selectedPosition gets the checked icon, so at most one row shows as
            // checked.
            holder.icon.setImageResource(selectedPosition == position ? R.drawable.radio_check : R.drawable.radio_uncheck);
        }

        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_single_select, parent, false);
            return new ReasonViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setOnReasonSelectedListener(OnReasonSelectedListener listener) {
            this.listener = listener;
        }


        /**
         * notifyDataSetChanged rebinds every row, which clears the old check mark and sets the new
         * one. Nothing is redrawn when the same row is tapped again.
         */
        public void setSelectedPosition(int position) {
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Called with the adapter position of the tapped row and its view.
     */
    public static interface OnReasonSelectedListener {
        void onReasonSelected(int position, View v);
    }
}
