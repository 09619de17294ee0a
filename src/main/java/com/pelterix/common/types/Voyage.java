/*
 * Gson-mapped voyage leg with schedule strings, status and a nested VoyageDetails, plus display
 * and timing helpers. Dates arrive as compact strings, sliced by position or parsed through
 * DateUtils. The parsed start date and the result of a database lookup are cached in transient
 * fields that Gson skips.
 */
package com.pelterix.common.types;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.core.DateUtils;
import app.database.DatabaseHelper;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Voyage {

    /**
     * Parsed departureTime, filled by getStartDate and never cleared, so later edits to
     * departureTime are not reflected.
     */
    private transient Date start = null;

    private transient  Date end = null;

    /**
     * Null means the table has not been queried yet; once set, checkLastAddressKnown returns it
     * without querying again.
     */
    private transient Boolean isLastAddressKnown = null;

    @SerializedName("a")
    public String voyageUid;

    @SerializedName("b")
    public String reservationUid;

    @SerializedName("c")
    public String routeCode;

    @SerializedName("d")
    public String portCode;

    @SerializedName("e")
    public String departureTime;

    @SerializedName("f")
    public String arrivalTime;

    @SerializedName("g")
    public String carrierCode;

    @SerializedName("h")
    public String notes;

    @SerializedName("i")
    public double distance;

    @SerializedName("j")
    public String address;

    @SerializedName("k")
    public int status;

    @SerializedName("l")
    public int sequence;

    @SerializedName("m")
    public String transportMode;

    @SerializedName("n")
    public int priority;

    /**
     * Transient, so Gson neither reads nor writes these two fields; they start at 0 and "" on each
     * new instance.
     */
    public transient int _MobileStatus_= 0;

    public transient String _LastCommandUID_ = "";

    @SerializedName("o")
    public VoyageDetails details;

    public boolean isValid()
    {
        return true;
    }

    public ArrayList<FlaggedResult> getStops()
    {
        ArrayList<FlaggedResult> checksum = new ArrayList<>();

        // A null details throws here; an empty or null stopText gives an empty list.
        if (TextUtils.isEmpty(details.stopText)) {
            return checksum;
        }

        // Entries are separated by '#', their fields by ';' (id;name;flag).
        String[] items = details.stopText.split("#");
        for (String k : items) {
            try {
                String[] x = k.split(";");
                if (x.length == 0) {
                    continue;
                }

                String code = "";
                int id = 0;
                boolean isPending = false;

                // Same parsing as RouteStop.getStops: one field gets the "Undefined..." code, and
                // the flag is true only when a third field is exactly "1"; unparsable ids are
                // skipped.
                if (x.length==1) {
                    id = Integer.parseInt(x[0]);
                    code = "Undefined...";
                    isPending = false;
                }
                else if (x.length==2) {
                    id = Integer.parseInt(x[0]);
                    code = x[1];
                    isPending = false;
                }
                else {
                    id = Integer.parseInt(x[0]);
                    code = x[1];
                    isPending = "1".equals(x[2]);
                }

                FlaggedResult z = new FlaggedResult(id, code, isPending);
                checksum.add(z);
            }
            catch (Exception e) {}
        }

        return checksum;
    }

    public java.util.Date getStartDate()
    {
        // A null departureTime throws; an empty one returns the cached start, which is null unless
        // set earlier.
        if (this.departureTime.length() != 0 && start == null) {
            start = DateUtils.parseCompactMinute(this.departureTime);
        }
        return start;
    }

    public String getTimeLabel(Context context) {
        String timeLabelString = "--:--";
        // checkLastAddressKnown runs only when status is not 1. Both branches return the same
        // format, and this test only decides whether arrivalTime replaces "--:--". E.g. departure
        // "202401150930", arrival "202401151045" and status 1 give "09:30 - 10:45".
        if (this.status == 1 || checkLastAddressKnown(context)) {
            if (this.arrivalTime != null && !this.arrivalTime.isEmpty()) {
                timeLabelString = this.arrivalTime.substring(8, 10) + ":" + this.arrivalTime.substring(10);
            }
            return String.format("%s:%s - %s", this.departureTime.substring(8, 10), this.departureTime.substring(10), timeLabelString);
        }

        return String.format("%s:%s - %s", this.departureTime.substring(8, 10), this.departureTime.substring(10), timeLabelString);
    }

    /**
     * The reservation as a notification names it: its number and start time, e.g. "5001 09:30".
     */
    public String getDescription() {
        // Takes only characters 10-11 after the colon, so departureTime needs at least 12
        // characters here.
        return String.format("%s %s:%s", this.voyageUid, this.departureTime.substring(8, 10), this.departureTime.substring(10, 12));
    }

    public boolean isConfirmed()
    {
        // Throws when details is null; true only for a flag of exactly 1.
        return details.confirmedFlag == 1;
    }

    /**
     * True when now lies strictly between start minus minutes and start; e.g. a 09:30 start and 15
     * minutes give true from just after 09:15 to just before 09:30. A negative count puts the
     * limit after start, so the result is then never true.
     */
    public boolean isWithinLastMinutes(int minutes)
    {
        Date startTime = getStartDate();

        Calendar c = Calendar.getInstance();

        Date now = c.getTime();

        c.setTime(startTime);
        c.add(Calendar.MINUTE, minutes * -1);

        Date lowerLimit = c.getTime();

        return now.after(lowerLimit) && now.before(startTime);
    }

    public boolean isStmMode()
    {
        // Case-insensitive match on "stm"; a null transportMode throws.
        return transportMode.equalsIgnoreCase("stm");
    }

    /**
     * Looks up the Address of the latest "D" row for this reservationUid, ordered by ArriveTime; a
     * non-empty address gives true, and no row at all also gives true.
     */
    private boolean checkLastAddressKnown(Context context) {
        if (isLastAddressKnown != null) {
            return isLastAddressKnown.booleanValue();
        }

        DatabaseHelper databaseHelper = null;
        SQLiteDatabase database = null;
        android.database.Cursor cursor = null;
        try {
            databaseHelper = new DatabaseHelper(context);
            database = databaseHelper.getReadableDatabase();
            cursor = database.rawQuery(
                    "select [Address] from Voyage where [ReservationUID]= ? and [TypeCourse] = ? order by [ArriveTime] desc LIMIT 1",
                    new String[]{
                            reservationUid,
                            "D"});

            if ((cursor != null && cursor.getCount() != 0)) {
                cursor.moveToFirst();
                isLastAddressKnown = !TextUtils.isEmpty(cursor.getString(0));
            } else {
                isLastAddressKnown = true;
            }
            return isLastAddressKnown;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

}
