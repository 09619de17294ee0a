/*
 * Shows a reservation's charge type, payment value and any deviation reason, and lets the driver
 * edit the value when the charge type allows it. The item's quantity picks the charge type and the
 * editor, weight holds the value, and category plus description hold the deviation reason id and
 * note. Setting the info perception draws the card; tapping the panel opens the meter dialog for
 * type 2. OK then goes to setDriverValueOnDB, which saves the value directly when it is within
 * tolerance of price. Otherwise it opens a deviation dialog that needs a reason, and for some
 * reasons a note, before updateDeviation saves. The reasonAdapter field carries the chosen reason
 * from that dialog to confirmDeviation.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DateUtils;
import app.core.LoginPrefs;
import app.database.DeviationReasons;
import app.database.ReservationStore;

import com.google.android.material.textfield.TextInputLayout;
import com.pelterix.common.types.LocalizedItem;
import com.pelterix.common.types.StockItem;
import com.pelterix.hyprapro.R;
import com.pelterix.views.CurrencyEditText;

import perception.InfoPerception;

import java.util.ArrayList;
import java.util.Locale;

import ui.dialogs.DialogFactory;

public class ReservationInfoPerceptionPaymentCardView extends CardView {

    View contentView;
    InfoPerception infoPerception;
    StockItem perception;
    TextView paymentTypeLabel;
    TextView paymentValueLabel;
    TextView deviationLabel;

    /**
     * Recreated every time the deviation dialog opens; confirmDeviation reads its selection, so
     * only the latest dialog's choice counts.
     */
    DeviationReasonAdapter reasonAdapter;
    /**
     * Indexed with quantity - 1, so quantity 1 maps to the first entry; a quantity of 0 or past
     * the array's length throws.
     */
    String[] chargeTypes;
    Locale locale;

    public ReservationInfoPerceptionPaymentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * amount is the entered value that failed the tolerance check; nothing is stored until
     * confirmDeviation succeeds.
     */
    private void showDeviationDialog(final double amount) {
        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_deviation_reasons, null);
        final EditText etNote = dialogView.findViewById(R.id.txt);
        final TextInputLayout til = dialogView.findViewById(R.id.til);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManagerForRecyclerView(context, RecyclerView.VERTICAL, false));
        // Reasons offered depend on the info perception's currency.
        ArrayList<LocalizedItem> reasons = DeviationReasons.loadByCategory(infoPerception.getCurrency(), context);
        reasonAdapter = new DeviationReasonAdapter(reasons);
        recyclerView.setAdapter(reasonAdapter);
        reasonAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                LocalizedItem item = reasonAdapter.getItem(position);
                // The note field is shown only for reasons whose order is 1, the same reasons for
                // which confirmDeviation demands a note.
                til.setVisibility(item.order == 1 ? View.VISIBLE : View.GONE);
                reasonAdapter.setSelectedPosition(position);
            }
        });

        // The positive button gets no listener here; its handler is attached once the dialog is
        // shown.
        final AlertDialog dialog = DialogFactory.createViewDialogRes(context, R.string.dialog_deviation_reason, dialogView,
                android.R.string.ok, null, android.R.string.cancel, null,
                R.style.DialogAnimationShowFromBottom, R.style.AppDialog_Alert
        );

        //override the onclick behaviour so the dialog stays open until the input is valid
        dialog.setOnShowListener(di -> {
            // getButton only returns the button once the dialog is showing, which is why the
            // handler is set in the show listener.
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {
                confirmDeviation(etNote, til, amount, dialog, view);
            });
        });
        dialog.show();
    }

    /**
     * Validates the choice, saves the deviation and dismisses only on success. With no row picked,
     * or an order-1 reason with an empty note, the dialog stays open.
     */
    private void confirmDeviation(EditText etNote, TextInputLayout til, double amount, AlertDialog dialog, View view) {
        String note = "";
        int reasonId = -1;

        if (reasonAdapter.selectedPosition == -1) {
            Toast.makeText(view.getContext(), R.string.msg_deviation_reason_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        LocalizedItem deviation = reasonAdapter.getItem(reasonAdapter.selectedPosition);
        if (deviation == null) {
            //keeps the empty note and reason id -1
        } else if (deviation.order == 1 && etNote.getText().toString().isEmpty()) {
            // The error sits on the input layout and the early return keeps the dialog open for
            // correction.
            til.setErrorEnabled(true);
            til.setError(getResources().getString(R.string.error_field_required));
            return;
        } else {
            // For reasons other than order 1 the note field is hidden, but whatever text it holds
            // is still saved with the reason id.
            reasonId = deviation.id;
            note = etNote.getText().toString();
        }

        // The entered amount, reason id and note are stored together; a result above 0 counts as
        // success.
        int iRet = ReservationStore.updateDeviation(perception.sku, amount, reasonId, note, getContext());
        if (iRet > 0) {
            // These are the fields refreshValues reads, so the card then shows the new value and
            // reason.
            perception.weight = amount;
            perception.category = reasonId;
            perception.description = note;
            // The raw value set here is replaced straight away by the formatted one from
            // refreshValues.
            paymentValueLabel.setText("" + perception.weight);
            refreshValues();
            dialog.dismiss();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.error_operation_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void editPayment() {
        // Only charge type 2 has an editor; types above 2 pass the panel's check but nothing
        // opens.
        if (perception.quantity == 2) {
            showMeterDialog();
        }
    }

    private void showMeterDialog() {
        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_payment_type_meter, null);
        TextView title = dialogView.findViewById(R.id.lbl1);
        // The title uses the same charge-type label as the card.
        title.setText(chargeTypes[perception.quantity - 1]);

        final CurrencyEditText etPayment = (CurrencyEditText) dialogView.findViewById(R.id.txt1);
        // weight is held in currency units and the editor works in cents, e.g. 12.5 becomes 1250.
        // It is rounded to the nearest cent.
        long initValue = Math.round(perception.weight * 100);
        etPayment.setText(etPayment.formatValue(initValue));

        Dialog dialog = DialogFactory.createViewDialogRes(context, R.string.payment, dialogView,
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        double value = etPayment.getAmount();
                        // The entered amount goes through the tolerance check and may open the
                        // deviation dialog instead of saving.
                        setDriverValueOnDB(value);
                    }
                }, android.R.string.cancel, null, R.style.DialogAnimationShowFromBottom, R.style.AppDialog_Alert
        );

        if (etPayment.requestFocus()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.cardview_infoperception_payment, this, true);

        chargeTypes = getResources().getStringArray(R.array.info_perception_charge);
        paymentTypeLabel = contentView.findViewById(R.id.lbl_payment_type);
        paymentValueLabel = contentView.findViewById(R.id.lbl_payment_value);
        deviationLabel = contentView.findViewById(R.id.lbl_deviation_reason);

        contentView.findViewById(R.id.pnl0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quantity 1 is read-only: the tap only shows a message.
                if (perception.quantity > 1) {
                    editPayment();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.cannot_modify_this_section), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Locale used by refreshValues to format currency amounts.
        locale = LoginPrefs.getInstance(getContext()).getLoginResponse().getLocale(getContext());
    }

    private void refreshValues() {

        // For every type except 3, weight is money: 12.5 rounds to 1250 cents, passed as "1250"
        // with the locale to the formatter.
        if (perception.quantity != 3) {
            // The int cast keeps amounts correct only up to 21474836.47, the largest cent count an
            // int holds.
            String amount = Integer.valueOf((int) Math.round(perception.weight * 100)).toString();
            String fmtAmount = CurrencyEditText.CurrencyFormatter.formatAmount(amount, locale);
            paymentValueLabel.setText(fmtAmount);

        } else {
            // For type 3, weight is a minute of the day; the cast drops any fraction, so 90.7 is
            // formatted as 90.
            paymentValueLabel.setText(DateUtils.formatMinutesOfDay((int) perception.weight));
        }

        //display deviation reason
        if (perception.category > 0) {
            // A reason id above 0 means a deviation is recorded; -1 is what setDriverValueOnDB
            // writes on reset.
            LocalizedItem item = DeviationReasons.loadById(perception.category, getContext());
            // If the id no longer loads, the label keeps its earlier text and visibility.
            if (item != null) {
                deviationLabel.setVisibility(View.VISIBLE);
                // Reasons with order 1 show their note in brackets after the name, such as "Name
                // (note)".
                String label = item.getLocalizedName() + (item.order == 1 ? " (" + perception.description + ")" : "");
                deviationLabel.setText(label);
            }
        } else {
            deviationLabel.setVisibility(View.GONE);
        }

        // Editing is allowed only while minStock is 0.
        setEnabled(perception.minStock == 0);
    }

    private void setDriverValueOnDB(double value) {

        // Values outside tolerance of price are not saved here; the deviation dialog takes over
        // with the entered value.
        if (infoPerception.isWithinTolerance(perception.price, value) == false) {
            showDeviationDialog(value);
            return;
        }

        //reset deviation
        perception.description = "";
        perception.category = -1;
        // The value is set after the reason is cleared, so the single updateReservation call
        // stores both; refreshValues runs whatever the store returns.
        perception.weight = value;

        ReservationStore.updateReservation(perception, getContext());
        refreshValues();
    }

    @Override
    public void setEnabled(boolean enabled) {
        View v = getRootView();
        v.findViewById(R.id.pnl0).setClickable(enabled);
    }

    public void setInfoPerception(InfoPerception ipObj) {
        this.infoPerception = ipObj;
        this.perception = ipObj.getPerception();
        // The type label is set once here, since charge type is not edited on this card.
        paymentTypeLabel.setText(chargeTypes[perception.quantity - 1]);
        refreshValues();
    }

    /**
     * Single-choice list of deviation reasons with a radio icon per row; the selected position is
     * read directly by confirmDeviation.
     */
    public class DeviationReasonAdapter extends RecyclerView.Adapter<DeviationReasonAdapter.ReasonViewHolder> {

        private ArrayList<LocalizedItem> items;
        private ItemClickListener listener;
        /**
         * -1 means nothing is selected yet; confirmDeviation refuses to save in that state.
         */
        private int selectedPosition;

        public DeviationReasonAdapter(ArrayList<LocalizedItem> items) {
            this.items = items;
            this.selectedPosition = -1;
        }

        public LocalizedItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public void onBindViewHolder(ReasonViewHolder v, int i) {
            LocalizedItem v2display = items.get(i);
            v.label.setText(v2display.getLocalizedName());
            // Only the selected row shows the checked radio.
            v.icon.setImageResource(selectedPosition == i ? R.drawable.radio_check : R.drawable.radio_uncheck);
        }

        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup ViewGroup, int type) {
            View view = LayoutInflater.from(ViewGroup.getContext()).inflate(R.layout.row_single_select, ViewGroup, false);
            return new ReasonViewHolder(view);
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        public void setSelectedPosition(int selectedPosition) {
            // Picking the row that is already selected changes nothing and skips the redraw.
            if (this.selectedPosition == selectedPosition) {
                return;
            }

            this.selectedPosition = selectedPosition;
            // Every row is rebound so the old selection's radio clears as the new one checks.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses one layout, so a single view type is enough.
            return 0;
        }

        public class ReasonViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

            TextView label;
            ImageView icon;

            public ReasonViewHolder(View view) {
                super(view);
                label = view.findViewById(R.id.txt);
                icon = view.findViewById(R.id.img);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A row being removed or moved reports NO_POSITION, and the guard keeps that
                // position from reaching the listener.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(getAdapterPosition(), v);
                }
            }
        }

    }

    /**
     * Callback the adapter uses to report a tapped row's position to the card.
     */
    public interface ItemClickListener {
        void onItemClick(int position, View view);
    }

}
