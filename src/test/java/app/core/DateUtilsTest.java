/*
 * Pins the default time zone to America/Montreal to check which DateUtils formats keep local time
 * and which convert to UTC, then restores the previous zone.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtilsTest {

    private TimeZone saved;

    @Before
    public void deviceInMontreal() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Montreal"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    /**
     * Month is 1-based here and shifted for Calendar's 0-based months; clear() zeroes seconds and
     * milliseconds so comparisons with parsed dates hold.
     */
    private static Date local(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void syncDaysAreCompactLocalDays() {
        // 23:30 local is already the next day in UTC; the synced day stays the local one
        Date lateEvening = local(2024, 3, 5, 23, 30);

        assertEquals("20240305", DateUtils.formatCompactDay(lateEvening));
        assertEquals(local(2024, 3, 5, 0, 0), DateUtils.parseCompactDay("20240305"));
        assertEquals("202403052330", DateUtils.formatCompactMinute(lateEvening));
    }

    @Test
    public void actionTimesGoOutInGmt() {
        Date lateEvening = local(2024, 3, 5, 23, 30);

        // At that time of year the zone is five hours behind UTC, so 23:30 local becomes 04:30 on
        // the next day, while the local format keeps 23:30.
        assertEquals("20240306043000000", DateUtils.formatUtcMillis(lateEvening));
        assertEquals("20240305233000000", DateUtils.formatCompactMillis(lateEvening));
    }
}
