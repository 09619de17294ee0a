/*
 * Backs a ListView of AvailabilityItem rows for an AvailabilityFragment. Each row shows a start
 * and end time cut from compact timestamp strings, the type, the note, optional vehicle and post
 * panels, and a background colour. Tapping a selectable row in ToDay mode opens a 24-hour time
 * picker set to the item's end time. Picking a later time writes a new end into the availability
 * record loaded from AvailabilityDao. After a yes/no confirmation, that record and the session's
 * host value go to the fragment's updateAvailability.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import app.core.DateUtils;
import app.core.LoginPrefs;

import com.pelterix.common.types.AvailabilityItem;
import com.pelterix.common.types.ContactRecord;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MainUtils;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import app.database.AvailabilityDao;
import ui.dialogs.DialogFactory;
import app.reservation.AvailabilityFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeSlotAdapter extends BaseAdapter {
    static final String[] HOURS = new String[]{
            "01", "02", "03", "04", "05", "06", "07",
            "08", "09", "10"};
    static final String[] MINUTES = new String[]{"00", "15", "30", "45"};
    private final SlotDay mode;
    private final AvailabilityFragment host;
    private ArrayList<AvailabilityItem> items;

    public TimeSlotAdapter(final AvailabilityFragment availabilityFragment, final ArrayList<AvailabilityItem> items,
                           final SlotDay mode) {
        this.items = items;
        this.host = availabilityFragment;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, as an Integer, not the AvailabilityItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows have their background and panel visibility set again for each item.
        View res = convertView;
        if (res == null)
            res = View.inflate(host.getContext(), R.layout.row_availability2, null);

        final TextView lblFrom = res
                .findViewById(R.id.lbl_availability_from);
        final TextView lblTo = res.findViewById(R.id.lbl_availability_to);
        final TextView lblType = res
                .findViewById(R.id.lbl_availability_type);
        final TextView lblNote = res
                .findViewById(R.id.lbl_availability_note);
        final TextView lblVignette = res
                .findViewById(R.id.lbl_availability_vignette);
        final TextView lblZone = res
                .findViewById(R.id.lbl_availability_zone);

        final AvailabilityItem item = items.get(position);

        // The colour string goes through Color.parseColor, so a value such as "#FF0000" works and
        // a malformed one throws IllegalArgumentException.
        if (item.color != null)
            res.setBackgroundColor(Color.parseColor(item.color));
        else
            res.setBackgroundColor(Color.TRANSPARENT);

        // Characters 8–9 of start are taken as the hour and the rest as minutes, so a 12-character
        // value ending in "1430" shows "14:30". A shorter string throws
        // StringIndexOutOfBoundsException.
        lblFrom.setText(item.start.substring(8, 10) + ":"
                + item.start.substring(10));
        lblTo.setText(item.end.substring(8, 10) + ":"
                + item.end.substring(10));
        lblType.setText(item.type);
        lblNote.setText(item.note);

        // Vignette and zone are written only when details are shown. Hidden rows keep whatever
        // text those labels last had.
        if (item.showDetails) {
            lblVignette.setText(item.vignette);
            lblZone.setText(item.zone);
            res.findViewById(R.id.pnl_availability_vehicle).setVisibility(
                    View.VISIBLE);
            res.findViewById(R.id.pnl_availability_poste).setVisibility(
                    View.VISIBLE);
        } else {
            res.findViewById(R.id.pnl_availability_vehicle).setVisibility(
                    View.GONE);
            res.findViewById(R.id.pnl_availability_poste).setVisibility(
                    View.GONE);
        }

        // The listener captures the position and looks the item up again when tapped, so it sees
        // the list as it is at click time.
        res.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AvailabilityItem item = items.get(position);

                if (!item.selectable)
                    return;

                final String id = item.id;
                final Context ctx = view.getContext();

                // Tomorrow rows ignore taps, even when they are selectable.
                if (mode != SlotDay.ToDay)
                    return;

                // The picker opens at the item's end hour and minute, and the final true makes it
                // a 24-hour clock.
                int[] lt2 = MainUtils.parseTimeParts(item.end);
                TimePickerDialog t = new TimePickerDialog(ctx,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                Session loginResponse = LoginPrefs.getInstance(ctx).getLoginResponse();
                                // Without a stored session the user is sent back to login. The
                                // cast requires the row's context to be an Activity.
                                if (loginResponse == null)
                                    MyApplication.logoutToLogin((Activity) ctx, "invalid_session");
                                else {
                                    final String hostRef = loginResponse.host;
                                    // The loaded record's email field holds its end as a compact
                                    // minute timestamp, which is parsed and rewritten below.
                                    final ContactRecord availability = AvailabilityDao.loadAvailability(id, ctx);

                                    Date availabilityDate = DateUtils.parseCompactMinute(availability.email);

                                    // The stored day is kept and only the hour and minute are
                                    // replaced with the picked values.
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(availabilityDate);
                                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    cal.set(Calendar.MINUTE, minute);

                                    String str = DateUtils.formatCompactMinute(cal.getTime());
                                    // The strings are compared character by character. When the
                                    // picked time is not after the stored one, nothing is changed
                                    // and no dialog appears.
                                    if (availability.email.compareTo(str) >= 0)
                                        return;

                                    // The record is changed before the user confirms, so choosing
                                    // "no" leaves the new end in this object without calling
                                    // updateAvailability.
                                    availability.email = str;
                                    DialogFactory.createTwoButtonDialogRes(ctx, 0,
                                            R.string.msg_extend_availability,
                                            R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    host.updateAvailability(hostRef, availability);
                                                }
                                            }, R.string.no, null,
                                            R.style.DialogAnimationLeftInOut, 0).show();
                                }
                            }
                        }, lt2[0], lt2[1], true);
                t.setTitle("Select Time");
                t.show();

            }
        });


        return res;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports as disabled, so the list does no selection or item clicks of its own;
        // taps work only through each row's own listener.
        return false;
    }

    public enum SlotDay {ToDay, Tomorrow}
}
