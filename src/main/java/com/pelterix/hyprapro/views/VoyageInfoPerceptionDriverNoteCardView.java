/*
 * Shows a voyage driver note held in a RoomDetail's name field and lets the user edit it in a
 * dialog. setInfoPerception takes the Itinerary and its voyage info and draws the card, and it
 * must run before the panel is tapped, since the dialog reads that info. Tapping the panel opens a
 * dialog prefilled with the current note. OK passes the text to setDriverNoteOnDB, which writes it
 * through VoyageStore keyed by code, updates the in-memory name only on success, and then redraws.
 * Editing is allowed only while the itinerary has not been submitted.
 */
package com.pelterix.hyprapro.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.pelterix.common.types.RoomDetail;
import com.pelterix.hyprapro.R;

import perception.Itinerary;

import app.database.VoyageStore;

import ui.dialogs.DialogFactory;

public class VoyageInfoPerceptionDriverNoteCardView extends CardView {

    View contentView;
    Itinerary infoPerception;
    /**
     * Voyage info from the Itinerary: name is the note shown and edited, and code keys the
     * database write.
     */
    RoomDetail perception;
    TextView noteLabel;

    public VoyageInfoPerceptionDriverNoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void showNoteDialog() {
        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_driver_note, null);
        final EditText etName = dialogView.findViewById(R.id.txt1);
        // Prefills the dialog with the current note; concatenation turns a null name into text
        // instead of throwing.
        etName.setText("" + perception.name);
        Dialog dialog = DialogFactory.createViewDialogRes(context, R.string.dialog_driver_note, dialogView,
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String value = etName.getText().toString();
                        setDriverNoteOnDB(value);
                    }
                }, android.R.string.cancel, null, R.style.DialogAnimationGrow, R.style.AppDialog_Alert
        );

        // The keyboard is forced visible only when the field took focus, and the mode is set
        // before show so it applies at once.
        if (etName.requestFocus()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.cardview_infoperception_drivernote, this, true);
        noteLabel = contentView.findViewById(R.id.lbl_note);
        contentView.findViewById(R.id.pnl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoteDialog();
            }
        });
    }

    private void refreshView() {
        noteLabel.setText(perception.name);
        // Unlike the reservation card, the lock comes from the itinerary: once it is submitted the
        // panel stops accepting taps.
        setEnabled(infoPerception.isSubmitted() == false);
    }

    private void setDriverNoteOnDB(String note) {
        int iRet = VoyageStore.setDriverNote(perception.code, note, getContext());
        // The in-memory note changes only when the store returns above 0; refreshView runs either
        // way, so a failed write still shows the previous note.
        if (iRet > 0) {
            perception.name = note;
        } else {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        }
        refreshView();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The panel is looked up from the root view, and only its clickability is changed.
        View v = getRootView();
        v.findViewById(R.id.pnl).setClickable(enabled);
    }

    public void setInfoPerception(Itinerary ipObj) {
        this.infoPerception = ipObj;
        // Both objects are kept: the voyage info for the note and its code, the itinerary for the
        // submitted check.
        this.perception = ipObj.getVoyageInfo();
        refreshView();
    }

}
