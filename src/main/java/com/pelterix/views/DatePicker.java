/*
 * An edit text that cannot take focus works as a tap target for picking a date. Tapping it opens a
 * DatePickerDialog that starts on the date held in the shared calendar. The chosen year, month and
 * day are written back into that calendar and shown as yyyy-MM-dd text.
 */
package com.pelterix.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends androidx.appcompat.widget.AppCompatEditText {

    /**
     * Holds the selected date and starts at the current moment, so the first dialog opens on
     * today; only year, month and day are ever set, so the time of day stays as it was at
     * creation.
     */
    final Calendar calendar = Calendar.getInstance();

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    private void initListeners() {
        setClickable(true);
        // Not focusable, so a tap reaches the click listener instead of placing a cursor and
        // raising the soft keyboard.
        setFocusable(false);
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                // The dialog gives a zero-based month, which is the same form Calendar.MONTH
                // takes, so it is stored unchanged.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                updateDateText();
            }
        };
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(
                        getContext(),
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void updateDateText() {
        // Locale.US keeps the formatted digits and separators the same whatever the device locale
        // is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        setText(format.format(calendar.getTime()));

    }
}
