/*
 * Decides whether a sync may run now from the driver status and the next reservation's start.
 * Every shouldSync call clears a static flag that only enable sets again.
 */
package com.pelterix.hyprapro;

import android.content.Context;

import com.pelterix.common.types.Voyage;

import java.util.Calendar;
import java.util.Date;

import app.database.ReservationDao;
import app.database.StatusDao;

public class SyncGate {
  private static boolean enabled = true;

  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * True only when calls are accepted with no pickup or break, and either no reservation is next
   * and none is found from ten minutes back, or the next one starts more than details.platform
   * minutes away: with platform 15, a start in 20 minutes gives true and a start in 10 gives
   * false. A reservation found from ten minutes back instead has its end postponed by 10 minutes,
   * and the method returns false.
   */
  public static boolean shouldSync(Context con, StatusDao status) {
    enabled = false;
    boolean found = false;
    boolean active = status.acceptCalls && !status.pickup && !status.onBreak;
    if (active) {
      Voyage reservation = ReservationDao.getNextReservation(con);
      Calendar cal = Calendar.getInstance();
      if (reservation == null) {
        cal.add(Calendar.MINUTE, -10);
        reservation = ReservationDao.getReservationAfter(cal.getTime(), con);
        if (reservation != null) {
          ReservationDao.postponeEnd(reservation.reservationUid, 10, con);
          return found;
        }
      } else {
        Date firstLeg = reservation.getStartDate();
        if (cal.getTime().after(firstLeg)) {
          return found;
        }
        cal.add(Calendar.MINUTE, reservation.details.platform);
        if (!cal.getTime().before(firstLeg)) {
          return found;
        }
      }
      found = true;
    }
    return found;
  }

  public static void enable() {
    enabled = true;
  }
}
