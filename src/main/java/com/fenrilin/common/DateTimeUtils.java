package com.fenrilin.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time formatting helpers.
 */
public final class DateTimeUtils {
    private DateTimeUtils() {
        //prevent instantiation.
    }

    /**
     * The date as yyyy-MM-dd in the default time zone.
     */
    public static String formatDashedDateYYYYMMDD(Date date) {
        // A new format on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * The instant as ISO 8601, e.g. 2024-05-01T12:30:00.000+02:00, in the given time zone.
     */
    public static String formatTimestampIso8601(long millis, TimeZone timeZone) {
        // XXX writes the offset with a colon, and Z for UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        sdf.setTimeZone(timeZone);
        return sdf.format(new Date(millis));
    }

    /**
     * A duration as seconds and milliseconds, e.g. 1234 gives 1.234s.
     */
    public static String formatDurationSSmm(long millis) {
        // %03d pads the milliseconds, so 5 gives 0.005s and 60000 gives 60.000s.
        return String.format("%d.%03ds", millis / 1000, millis % 1000);
    }

    /**
     * The instant as yyyy-MM-dd HH:mm:ss.SSS in the default time zone.
     */
    public static String formatTime(long millis) {
        // Uses the default time zone; no offset is written.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
    }
}
