/*
 * Shows one direction of an itinerary's voyage info, boarding or the other as chosen in bind, as a
 * card with a wait time, a step count, an accompanist switch and an accompanying time. bind stores
 * the itinerary and its RoomDetail, then refreshViews copies that direction's fields into the
 * labels. Tapping a panel opens a dialog. Duration dialogs hand saving to the WaitTime and
 * AccompanyingTime show/confirm listeners, which write through VoyageStore and update both labels
 * and point fields. The step dialog and the switch save directly here, and everything becomes
 * read-only once the itinerary is submitted.
 */
package com.pelterix.hyprapro.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.core.DateUtils;

import com.pelterix.common.types.RoomDetail;
import com.pelterix.hyprapro.R;

import perception.Itinerary;

import app.database.VoyageStore;

import ui.dialogs.DialogFactory;

public class InfoPerceptionPointCardView extends CardView {
    View rootView;
    SwitchCompat accompanyingSwitch;
    TextView titleText;
    TextView waitTimeText;
    TextView stepsText;
    TextView hoursText;
    View panel3;
    Itinerary dataSource;
    /**
     * Shared with the confirm listeners, which write accepted values back into it; it is null
     * until bind runs, so no panel or switch handler may fire before then.
     */
    RoomDetail point;
    private boolean boarding;
    /**
     * True only while refreshViews sets the switch, so the change listener ignores that
     * programmatic change instead of writing it to the store.
     */
    private boolean refreshing;

    public InfoPerceptionPointCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * Opens the wait-time dialog preset to beds when boarding and minStay otherwise; validation
     * and saving happen in WaitTimeConfirmListener, attached when the dialog shows.
     */
    private void showWaitTimeDialog(final boolean boarding){
        Context context = getContext();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = li.inflate(R.layout.dialog_duration, null);

        final DurationView durationView = (DurationView) contentView.findViewById(R.id.txt);
        final TextView errorText = (TextView) contentView.findViewById(R.id.lbl_error);
        durationView.setDurationValueAsMinutes(boarding ? point.beds : point.minStay);

        // The positive button gets no listener here; WaitTimeShowListener installs one after show
        // so the dialog can stay open on errors.
        final AlertDialog dialog = DialogFactory.createViewDialogRes(
                context,
                R.string.wait_time,
                contentView,
                android.R.string.ok, null,
                android.R.string.cancel, null,
                R.style.DialogAnimationShowFromBottom, R.style.AppDialog_Alert);
        dialog.setOnShowListener(new WaitTimeShowListener(this, dialog, durationView, errorText, boarding));
        // When the duration field takes focus, the keyboard is asked to open together with the
        // dialog.
        if(durationView.requestFocus())
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Same flow as the wait-time dialog, but preset to sizeM2 or weekendRate and saved by
     * AccompanyingTimeConfirmListener.
     */
    private void showAccompanyingTimeDialog(final boolean boarding){
        Context context = getContext();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = li.inflate(R.layout.dialog_duration, null);

        final DurationView durationView = (DurationView) contentView.findViewById(R.id.txt);
        final TextView errorText = (TextView) contentView.findViewById(R.id.lbl_error);
        durationView.setDurationValueAsMinutes(boarding ? point.sizeM2 : point.weekendRate);

        final AlertDialog dialog = DialogFactory.createViewDialogRes(
                context,
                R.string.accompanying_time,
                contentView,
                android.R.string.ok, null,
                android.R.string.cancel, null,
                R.style.DialogAnimationShowFromBottom, R.style.AppDialog_Alert);
        dialog.setOnShowListener(new AccompanyingTimeShowListener(this, dialog, durationView, errorText, boarding));
        if(durationView.requestFocus())
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Opens a wrapping number picker bounded by min and max (0 and 100 from the second panel),
     * preset to baths when boarding and maxStay otherwise.
     */
    private void showStepsDialog(final boolean boarding, int min, int max){
        Context context = getContext();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = li.inflate(R.layout.dialog_number, null);

        final NumberPicker picker = (NumberPicker) contentView.findViewById(R.id.number);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setWrapSelectorWheel(true);
        picker.setValue(boarding ? point.baths : point.maxStay);

        // Unlike the duration dialogs, this uses a plain DialogInterface listener, so OK always
        // closes the dialog and failures are reported by a toast instead.
        DialogFactory.createViewDialogRes(
                context,
                R.string.nbr_steps,
                contentView,
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int newValue = picker.getValue();
                        if(boarding){
                            // An equal value means nothing to save; the label and field change
                            // only when the store reports a result above zero.
                            if(point.baths == newValue) return;
                            if(VoyageStore.setNbrSteps(point.code, newValue, true, getContext()) > 0){
                                stepsText.setText(newValue + "");
                                point.baths = newValue;
                            }
                            else
                                Toast.makeText(getContext(), getResources().getString(R.string.error_operation_failed), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            if(point.maxStay == newValue) return;
                            if(VoyageStore.setNbrSteps(point.code, newValue, false, getContext()) > 0){
                                stepsText.setText(newValue + "");
                                point.maxStay = newValue;
                            }
                            else
                                Toast.makeText(getContext(), getResources().getString(R.string.error_operation_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, android.R.string.cancel, null,
                R.style.DialogAnimationShowFromBottom, R.style.AppDialog_Alert).show();
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this card makes the inflated layout the card's content, and the returned
        // rootView is the card itself, which setEnabled searches.
        rootView  = inflater.inflate(R.layout.cardview_infoperception_point, this, true);

        titleText = (TextView) rootView.findViewById(R.id.lbl_title);
        waitTimeText = (TextView) rootView.findViewById(R.id.lbl_wait_time);
        stepsText = (TextView) rootView.findViewById(R.id.lbl_nbr_steps);
        hoursText = (TextView) rootView.findViewById(R.id.lbl_nbr_hours);
        accompanyingSwitch = (SwitchCompat) rootView.findViewById(R.id.swi_accompaganteur);
        accompanyingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(refreshing) return;
                // Stores 1 or 0 for the switch state in the boarding or other record; on success,
                // the matching field (maxGuests or weekdayRate) and the accompanying-time panel's
                // visibility follow the switch.
                int result = VoyageStore.setAccompanistPresent(point.code, isChecked ? 1 : 0, boarding, getContext());
                if(result > 0){
                    if(boarding){
                        point.maxGuests = (isChecked ? 1 : 0);
                    }else{
                        point.weekdayRate = (isChecked ? 1 : 0);
                    }
                    panel3.setVisibility((isChecked ? View.VISIBLE : View.GONE));
                }else{
                    Toast.makeText(getContext(), getResources().getString(R.string.error_operation_failed), Toast.LENGTH_SHORT).show();
                    // On failure, the switch is put back to the value held in point so the card
                    // matches the in-memory record.
                    buttonView.setChecked((boarding ? point.maxGuests == 1 : point.weekdayRate == 1));
                }
            }
        });
        rootView.findViewById(R.id.pnl1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handlers read boarding at tap time, so they follow the latest bind.
                showWaitTimeDialog(boarding);
            }
        });

        rootView.findViewById(R.id.pnl2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showStepsDialog(boarding, 0, 100);
            }
        });

        // Kept in a field because both the switch listener and refreshViews show or hide it.
        panel3 = rootView.findViewById(R.id.pnl3);
        panel3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccompanyingTimeDialog(boarding);
            }
        });
    }

    /**
     * Copies the current direction's point fields into the labels, formatting minute values with
     * DateUtils.formatMinutesOfDay; the accompanying-time panel is visible only when the flag
     * field equals 1.
     */
    private void refreshViews(){
        refreshing = true;
        if(boarding) {
            titleText.setText(getResources().getString(R.string.embarquement));
            titleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.green_arrow_right), null, null, null);
            waitTimeText.setText(DateUtils.formatMinutesOfDay(point.beds));
            stepsText.setText(point.baths + "");
            hoursText.setText(DateUtils.formatMinutesOfDay(point.sizeM2));
            panel3.setVisibility(point.maxGuests == 1 ? VISIBLE : GONE);
            accompanyingSwitch.setChecked(point.maxGuests == 1);
        }else{
            titleText.setText(getResources().getString(R.string.debarquement));
            titleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.grey_arrow_left), null, null, null);
            waitTimeText.setText(DateUtils.formatMinutesOfDay(point.minStay));
            stepsText.setText(point.maxStay + "");
            hoursText.setText(DateUtils.formatMinutesOfDay(point.weekendRate));
            panel3.setVisibility(point.weekdayRate == 1 ? VISIBLE : GONE);
            accompanyingSwitch.setChecked(point.weekdayRate == 1);
        }
        refreshing = false;
        // Runs last, so a submitted itinerary leaves every panel unclickable and the switch
        // disabled.
        setEnabled(!dataSource.isSubmitted());
    }

    /**
     * Must run before the card is used; calling it again rebinds to another itinerary or direction
     * and redraws every label.
     */
    public void bind(Itinerary itinerary, boolean boarding) {
        this.dataSource = itinerary;
        point = itinerary.getVoyageInfo();
        this.boarding = boarding;
        refreshViews();
    }

    @Override
    public void setEnabled(boolean enabled){
        // Falls back to the hierarchy root when called before initViews has assigned rootView.
        if(null == rootView) rootView = getRootView();
        // Enabling works by toggling the clickability of the three panels and the switch's enabled
        // state.
        rootView.findViewById(R.id.pnl1).setClickable(enabled);
        rootView.findViewById(R.id.pnl2).setClickable(enabled);
        rootView.findViewById(R.id.pnl3).setClickable(enabled);
        rootView.findViewById(R.id.swi_accompaganteur).setEnabled(enabled);
    }
}
