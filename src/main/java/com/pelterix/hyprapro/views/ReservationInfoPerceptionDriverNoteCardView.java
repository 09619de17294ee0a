/*
 * Shows a driver note held in a StockItem's name field and lets the user edit it in a dialog.
 * setInfoPerception stores the item and draws the card, and it must run before the panel is
 * tapped, since the dialog and refreshView both read that item. Tapping the panel, or calling
 * editDriverNote, opens a dialog prefilled with the current note. OK passes the text to
 * setDriverNoteOnDB, which writes it through ReservationStore keyed by sku, updates the in-memory
 * name only on success, and then redraws. Editing is allowed only while the item's minStock is 0.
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

import com.pelterix.common.types.StockItem;
import com.pelterix.hyprapro.R;

import perception.InfoPerception;

import app.database.ReservationStore;

import ui.dialogs.DialogFactory;

public class ReservationInfoPerceptionDriverNoteCardView extends CardView {

    View contentView;
    InfoPerception infoPerception;
    /**
     * Item taken from the InfoPerception: name is the note shown and edited, sku keys the database
     * write, and minStock decides whether the panel accepts taps.
     */
    StockItem perception;
    TextView noteLabel;

    public ReservationInfoPerceptionDriverNoteCardView(Context context, AttributeSet attrs) {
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

        // The keyboard is forced visible only when the field actually took focus; the window mode
        // is set before show so it applies on first display.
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
        // The panel stays clickable only while minStock is 0, so minStock 1 locks the card after
        // the next refresh.
        setEnabled(perception.minStock == 0);
    }

    private void setDriverNoteOnDB(String note) {
        int iRet = ReservationStore.setDriverNote(perception.sku, note, getContext());
        // A return above 0 is taken as success, and only then does the in-memory note change;
        // refreshView runs in both cases, so a failed write shows the previous note.
        if (iRet > 0) {
            perception.name = note;
        } else {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        }
        refreshView();
    }

    /**
     * Public way to open the same note dialog that a panel tap opens.
     */
    public void editDriverNote() {
        showNoteDialog();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The panel is found from the root view, and only its clickability changes, which is what
        // blocks the tap that opens the dialog.
        View v = getRootView();
        v.findViewById(R.id.pnl).setClickable(enabled);
    }

    public void setInfoPerception(InfoPerception ipObj) {
        this.infoPerception = ipObj;
        // The item is cached here because the dialog, the save path and refreshView all read it.
        this.perception = ipObj.getPerception();
        refreshView();
    }

}
