/*
 * Tests locale-aware formatting of messages, prices, numbers, durations and timestamps, string
 * collation, and weekday name lists that begin at the locale's first weekday.
 */
package com.fenrilin.common.i18n;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.fenrilin.common.type.TimestampWithTZ;

import org.junit.Test;

public class I18nTest {

    @Test
    public void formatsForTheLocale() {
        I18n i18n = new I18n(Locale.US);
        assertEquals("1 of 2", i18n.formatMsg("{0} of {1}", 1, 2));
        assertEquals("$1,234.50", i18n.formatPrice(1234.5, CurrencyCode.USD));
        assertEquals("1,234.5", i18n.formatNumber(1234.5));
        // 90061001 ms is 86400000 ms for one day plus 3661001 ms, which is 1 h, 1 min, 1 s and 1
        // ms.
        assertEquals("1 day, 01:01:01.001", i18n.formatDuration(90061001L));
        assertEquals("00:00:02.500", i18n.formatDuration(2500L));
        assertEquals("Jan 1, 1970, 1:00:00 AM",
                i18n.formatTimestampWithTZ(new TimestampWithTZ(0, TimeZone.getTimeZone("GMT+01:00"))).replace('\u202f', ' '));
        assertNotNull(i18n.formatDate(new Date()));
        assertNotNull(i18n.formatDateTime(new Date()));
        assertTrue(i18n.newStringComparator().compare("a", "B") < 0);
    }

    @Test
    public void weekdaysStartAtTheLocalesFirstDay() {
        assertEquals("Sunday", new I18n(Locale.US).getWeekdayNames()[0]);
        assertEquals("Montag", new I18n(Locale.GERMANY).getWeekdayNames()[0]);
        assertEquals("Mo.", new I18n(Locale.GERMANY).getShortWeekdayNames()[0]);
        // For Germany, the pair name is the English day and the value is the German one, with
        // Sunday at index 6.
        assertEquals("Monday", new I18n(Locale.GERMANY).getWeekdayNamePairs().get(0).getName());
        assertEquals("Sonntag", new I18n(Locale.GERMANY).getWeekdayNamePairs().get(6).getValue());
    }
}
