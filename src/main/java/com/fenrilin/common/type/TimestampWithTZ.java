package com.fenrilin.common.type;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * An instant together with the time zone it is to be shown in.
 */
public class TimestampWithTZ implements Serializable {
    /**
     * Milliseconds since the epoch. The zone changes only how the instant is shown, never which
     * instant it is.
     */
    private final long millis;
    private final TimeZone timeZone;

    public TimestampWithTZ(long millis, TimeZone timeZone) {
        this.millis = millis;
        this.timeZone = timeZone;
    }

    public long getMillis() {
        return millis;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
