/*
 * Represents one stop of a trip as Gson-mapped fields, plus helpers that build stops from a
 * TicketRecord and read their times. The build methods fill each field from the ticket and zero
 * the counters. The getters parse the time texts into Dates lazily and cache them in transient
 * fields, which Gson neither reads nor writes. The format methods cut hour and minute straight out
 * of the same texts without parsing. isWithinGrace combines the pending counter, the contact phone
 * and the parsed arrival time.
 */
package com.pelterix.common.types;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import app.core.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Leg {
    @SerializedName("a")
    public String id;
    @SerializedName("b")
    public String label;
    @SerializedName("c")
    public int sequence;
    @SerializedName("d")
    public short isPrimary;
    @SerializedName("e")
    public PlaceAddress location;
    @SerializedName("f")
    public String jobNumber;
    @SerializedName("g")
    public CountBlock status;
    @SerializedName("h")
    public ContactDetails contact;
    @SerializedName("i")
    public String arriveText;
    @SerializedName("j")
    public String departText;
    @SerializedName("k")
    public String dueText;
    /**
     * Parse caches for the three getters; once set, they are not recomputed if the matching text
     * changes later.
     */
    private transient Date arriveTime = null;
    private transient Date departureTime = null;
    private transient Date dueTime = null;

    /**
     * Returns exactly two legs: the "E" stop at ticket.outbound, then the "D" stop at
     * ticket.inbound. Both legs share one random id, the given label, sequence and isPrimary, and
     * one CountBlock instance, so changing one leg's counters changes the other's. ticket.outbound
     * and ticket.inbound must be non-null, since getLabel is called on each. returnTrip true gives
     * both legs isPrimary 1; false gives 0.
     */
    public static List<Leg> buildLegs(String id, int inbound, boolean returnTrip, TicketRecord ticket) {
        List<Leg> legs = new ArrayList<>();
        String uuid = UUID.randomUUID().toString();
        CountBlock state = new CountBlock();
        state.done = 0;
        state.pending = 0;
        state.retries = 0;
        state.state = 0;
        state.skipped = 0;
        state.total = 0;
        state.failed = 0;

        Leg tchneeLeg = new Leg();
        ContactDetails arriveContact = new ContactDetails();
        tchneeLeg.id = uuid;
        tchneeLeg.label = id;
        tchneeLeg.sequence = inbound;
        tchneeLeg.isPrimary = returnTrip ? (short) 1 : 0;
        tchneeLeg.location = ticket.outbound;
        tchneeLeg.jobNumber = tchneeLeg.location.getLabel();
        // Arrival and departure text both come from ticket.from, so this stop's two times parse to
        // the same instant.
        tchneeLeg.departText = ticket.from;
        tchneeLeg.arriveText = tchneeLeg.departText;
        tchneeLeg.dueText = null;
        arriveContact.state = 1;
        arriveContact.address = null;
        arriveContact.note = ticket.note;
        arriveContact.phone = null;
        arriveContact.flags = 0;
        // Only this first stop gets a name, the ticket address street, and the ticket note; the
        // destination stop leaves both null.
        if (ticket.address != null) {
            arriveContact.name = ticket.address.street;
        } else {
            arriveContact.name = null;
        }
        arriveContact.count = 0;
        arriveContact.seq = 0;
        arriveContact.kind = "E";
        tchneeLeg.contact = arriveContact;
        tchneeLeg.status = state;
        legs.add(tchneeLeg);

        Leg destLeg = new Leg();
        ContactDetails destContact = new ContactDetails();
        destLeg.id = uuid;
        destLeg.label = id;
        destLeg.sequence = inbound;
        destLeg.isPrimary = returnTrip ? (short) 1 : 0;
        destLeg.location = ticket.inbound;
        destLeg.jobNumber = destLeg.location.getLabel();
        destLeg.departText = ticket.to;
        destLeg.arriveText = destLeg.departText;
        destLeg.dueText = null;
        destContact.state = 1;
        destContact.address = null;
        destContact.note = null;
        destContact.phone = null;
        destContact.flags = 0;

        destContact.name = null;
        destContact.count = 0;
        destContact.seq = 0;
        destContact.kind = "D";
        destLeg.contact = destContact;
        destLeg.status = state;
        legs.add(destLeg);
        return legs;
    }

    /**
     * Builds one "E" stop at ticket.outbound with a fresh id, fixed sequence 100 and isPrimary 1.
     * Unlike buildLegs, arrival text comes from ticket.from and departure text from ticket.to, and
     * the contact name stays null.
     */
    public static Leg buildSingleLeg(String ownerId, TicketRecord ticket) {
        Leg tchneeLeg = new Leg();
        ContactDetails arriveContact = new ContactDetails();
        CountBlock state = new CountBlock();
        tchneeLeg.id = UUID.randomUUID().toString();
        tchneeLeg.label = ownerId;
        tchneeLeg.sequence = 100;
        tchneeLeg.isPrimary = 1;
        tchneeLeg.location = ticket.outbound;
        tchneeLeg.jobNumber = tchneeLeg.location.getLabel();
        tchneeLeg.arriveText = ticket.from;
        tchneeLeg.departText = ticket.to;
        tchneeLeg.dueText = null;
        state.done = 0;
        state.pending = 0;
        state.retries = 0;
        state.state = 0;
        state.skipped = 0;
        state.total = 0;
        state.failed = 0;
        arriveContact.state = 1;
        arriveContact.address = null;
        arriveContact.note = ticket.note;
        arriveContact.phone = null;
        arriveContact.flags = 0;
        arriveContact.name = null;
        arriveContact.count = 0;
        arriveContact.seq = 0;
        arriveContact.kind = "E";
        tchneeLeg.contact = arriveContact;
        tchneeLeg.status = state;
        return tchneeLeg;
    }

    /**
     * Returns false when pending is 1, there is no phone or no arrival time. Otherwise it stays true until 30
     * minutes after arrival. For an arrival at 10:00 it is still true at exactly 10:30.
     */
    public boolean isWithinGrace() {
        // status and contact must be non-null, or this line throws before any time check.
        if (status.pending == 1 || TextUtils.isEmpty(contact.phone)) return false;
        Date arrive = getArriveTime();
        if (arrive == null) return false;
        Calendar c = Calendar.getInstance();
        c.setTime(arrive);
        c.add(Calendar.MINUTE, 30);
        Date grace = c.getTime();
        return !new Date().after(grace);
    }


    public Date getArriveTime() {
        try {
            // A null arriveText throws inside the try and yields null. An empty one returns the
            // cache, which is still null. A failed parse leaves the cache empty, so the next call
            // tries again.
            if (arriveText.length() > 0 && arriveTime == null)
                arriveTime = DateUtils.parseCompactSecond(arriveText);
            return arriveTime;
        } catch (Exception e) {
            return null;
        }

    }

    public String formatArriveTime(boolean blankStartText) {

        // location is read only when blankStartText is true.
        if (blankStartText && TextUtils.isEmpty(location.name)) return "--:--";
        // Characters 8–9 become the hours and 10–11 the minutes; for example, a text whose
        // characters from index 8 are 1430 gives "14:30". Text shorter than 12 characters throws
        // StringIndexOutOfBoundsException.
        return String.format("%s:%s", arriveText.substring(8, 10), arriveText.substring(10, 12));
    }

    public Date getDepartureTime() {
        try {
            // Same caching and null handling as getArriveTime, applied to departText.
            if (departText.length() != 0 && departureTime == null)
                departureTime = DateUtils.parseCompactSecond(departText);
            return departureTime;
        } catch (Exception e) {
            return null;
        }

    }

    public String formatDepartureTime(boolean blankStartText) {

        if (blankStartText && TextUtils.isEmpty(location.name)) return "--:--";
        // Same slicing as formatArriveTime, applied to departText.
        return String.format("%s:%s", departText.substring(8, 10), departText.substring(10, 12));
    }

    public Date getDueTime() {
        try {
            // Both build methods set dueText to null, so for their legs this call throws inside
            // the try and the method returns null.
            if (dueText.length() != 0 && dueTime == null)
                dueTime = DateUtils.parseCompactSecond(dueText);
            return dueTime;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Maps a column name to a stop value. "Address" reads location.name and the other three read
     * the contact; any other name gives an empty string. A null name throws, because switching on
     * a String calls its hashCode.
     */
    public String getContactField(String column) {
        switch (column) {
            case "Address":
                return location.name;
            case "BeneficiaryName":
                return contact.name;
            case "Note":
                return contact.note;
            case "Phone":
                return contact.phone;
        }
        return "";

    }
}
