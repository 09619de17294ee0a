/*
 * Converts between Date values and fixed-pattern strings, always with Locale.US for the pattern
 * formatters. Some methods build a formatter per call and set a zone (UTC, or
 * AppConfig.gmtTimeZone). The rest reuse shared static formatters that keep the device default
 * zone, so the same instant can give different strings from nowUtcCompact and formatCompactMinute
 * unless the device runs on UTC. Parsers return null instead of throwing.
 */
package app.core;

import android.location.Location;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.config.AppConfig;

public final class DateUtils {

    public static String formatDate(final String format, final Date date) {
        // A new formatter per call in the device default zone; an invalid pattern throws
        // IllegalArgumentException here.
        return new java.text.SimpleDateFormat(format, Locale.US).format(date);
    }
    
    public static String nowUtcCompact() {
        // Locale.US is given here, like the other formatters in this class, so digits stay ASCII
        // whatever the device locale. The zone is forced to UTC, giving 12 digits: year,
        // month, day, hour, minute.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date());
    }

    /**
     * The shared formatter is lenient by default, so an out-of-range field such as month 13 rolls
     * into the next year instead of failing; any exception, including one for a null or malformed
     * value, yields null.
     */
    public static Date parseCompactMinute(final String value) {
        try {
            return compactMinuteFormat.parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date parseCompactSecond(final String value) {
        try {
            return compactSecondFormat.parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date parseCompactDay(final String value) {
        try {
            return compactDayFormat.parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatUtcMillis(final Date date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        // 17 digits: the minute pattern plus seconds and milliseconds, rendered in the
        // AppConfig.gmtTimeZone zone.
        dateFormat.setTimeZone(AppConfig.gmtTimeZone);
        return dateFormat.format(date);
    }

    public static String formatLocationTime(final Location location, final String format) {
        // Location.getTime() is epoch milliseconds, so the caller's pattern is rendered in
        // AppConfig.gmtTimeZone rather than the device zone.
        final Date locationTime = new Date(location.getTime());
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(AppConfig.gmtTimeZone);
        return dateFormat.format(locationTime);
    }

    public static Date locationToDate(final Location location){
        return new Date(location.getTime());

    }

    private static final SimpleDateFormat compactMinuteFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
    private static final SimpleDateFormat compactSecondFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    private static final SimpleDateFormat compactMillisFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
    private static final SimpleDateFormat compactDayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat compactTimeSecondFormat = new SimpleDateFormat("HHmmss", Locale.US);
    private static final SimpleDateFormat compactTimeFormat = new SimpleDateFormat("HHmm", Locale.US);
    private static final SimpleDateFormat isoDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat isoClockFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private static final SimpleDateFormat isoMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private static final SimpleDateFormat isoMinuteFormatAlt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    public static String formatCompactMinute(final Date date) {
        return compactMinuteFormat.format(date);
    }

    public static String formatCompactSecond(final Date date) {
        return compactSecondFormat.format(date);
    }

    public static String formatCompactMillis(final Date date) {
        return compactMillisFormat.format(date);
    }

    public static String formatCompactDay(final Date date) {
        return compactDayFormat.format(date);
    }

    public static String formatIsoMinute(final Date date) {
        return isoMinuteFormat.format(date);
    }

    /**
     * Slices the first 12 characters of a yyyyMMddHHmm string: "202403051430" gives "2024-03-05
     * 14:30". A shorter or null input throws inside the try and returns an empty string; extra
     * characters are ignored.
     */
    public static String toIsoDateTime(final String compact) {
        try {
            return String.format("%1$s-%2$s-%3$s %4$s:%5$s",
                compact.substring(0, 4),
                compact.substring(4, 6),
                compact.substring(6, 8),
                compact.substring(8, 10),
                compact.substring(10, 12));
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatMinutesOfDay(final int minutesOfDay) {
        // Example: 545 gives hour 9 and minute 5, so "09:05". Values of 1440 or more are not
        // wrapped, so 1500 gives "25:00".
        final int hour = minutesOfDay / 60;
        final int minute = minutesOfDay % 60;
        // Unlike the other formatters this uses the default locale, whose digits may not be ASCII.
        return String.format(Locale.getDefault(), "%1$02d:%2$02d", hour, minute);
    }

    public static String formatIsoMinuteAlt(final Date date) {
        // Same pattern as formatIsoMinute but a separate formatter instance, so the output is
        // identical.
        return isoMinuteFormatAlt.format(date);
    }

    public static String formatCompactTime(final Date date) {
        return compactTimeFormat.format(date);
    }
}
