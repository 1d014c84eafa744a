/*
 * Formats messages, prices, numbers, durations, dates and times, builds collating string
 * comparators, and lists weekday names, all for the one Locale given at construction. Each method
 * creates its own JDK formatter, collator or symbols object per call, and the locale is the only
 * field. formatDuration reads its pattern from a resource bundle named after this class and
 * renders it through formatMsg. The weekday methods rotate the JDK weekday arrays so that the
 * locale's first day of the week comes first.
 */
package com.fenrilin.common.i18n;

import com.fenrilin.common.ex.ShouldNeverHappenException;
import com.fenrilin.common.type.NameValuePair;
import com.fenrilin.common.type.TimestampWithTZ;

import java.text.Collator;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Internationalization & localization utilities.
 */
public class I18n {
    /**
     * Milliseconds per unit; MILLS_IN_DAY is 86,400,000, which still fits in an int.
     */
    private static final int MILLS_IN_SECOND = 1000;
    private static final int MILLS_IN_MINUTE = MILLS_IN_SECOND * 60;
    private static final int MILLS_IN_HOUR = MILLS_IN_MINUTE * 60;
    private static final int MILLS_IN_DAY = MILLS_IN_HOUR * 24;

    private Locale locale;

    public I18n(Locale locale) {
        this.locale = locale;
    }

    public String formatMsg(String pattern, Object... args) {
        MessageFormat mf = new MessageFormat(pattern, locale);
        // Initial capacity is the pattern length plus a third, only a sizing guess, since the
        // buffer grows as needed.
        StringBuffer sb = new StringBuffer(pattern.length() + pattern.length() / 3);
        // The FieldPosition argument is required by this format overload, but what it records is
        // not used.
        mf.format(args, sb, new FieldPosition(0));

        return sb.toString();
    }

    public String formatPrice(double amount, CurrencyCode currencyCode) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        // getName() is handed to Currency.getInstance, which throws IllegalArgumentException for
        // anything that is not a known ISO 4217 code; the locale still decides symbol placement
        // and digit grouping.
        Currency currency = Currency.getInstance(currencyCode.getName());
        nf.setCurrency(currency);

        return nf.format(amount);
    }

    public String formatNumber(Number number) {
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        return nf.format(number);
    }

    public String formatDuration(long duration) {
        long dur = duration;

        // The bundle is looked up under this class's fully qualified name for the locale, with the
        // usual ResourceBundle fallback to more general locales.
        ResourceBundle bundle = ResourceBundle.getBundle(I18n.class.getName(), locale);

        final String pattern = bundle.getString("duration");
        if (pattern == null) {
            throw new RuntimeException("Missing key: " + "duration" + " in resource bundle: " + bundle);
        }

        long days, hours, minutes, seconds, millis;

        // Units are peeled off from largest to smallest, leaving the remainder in dur. Example:
        // 90,061,001 ms gives 1 day with 3,661,001 left, then 1 hour with 61,001 left, then 1
        // minute with 1,001 left, then 1 second and 1 ms.
        days = dur / MILLS_IN_DAY;
        dur -= days * MILLS_IN_DAY;

        hours = dur / MILLS_IN_HOUR;
        dur -= hours * MILLS_IN_HOUR;

        minutes = dur / MILLS_IN_MINUTE;
        dur -= minutes * MILLS_IN_MINUTE;

        seconds = dur / MILLS_IN_SECOND;
        dur -= seconds * MILLS_IN_SECOND;

        millis = dur;

        // Hours, minutes and seconds are padded to two digits and millis to three, passed as
        // strings so MessageFormat applies no number formatting to them, while days stays a Long;
        // the example above yields 1, "01", "01", "01", "001".
        Object[] args = new Object[] {
            days,
            (hours < 10 ? "0" + hours : Long.toString(hours)),
            (minutes < 10 ? "0" + minutes : Long.toString(minutes)),
            (seconds < 10 ? "0" + seconds : Long.toString(seconds)),
            (millis < 100 ? (millis < 10 ? "00" + millis : "0" + millis) : Long.toString(millis))
        };

        return formatMsg(pattern, args);
    }

    public String formatTimestampWithTZ(TimestampWithTZ timestamp) {
        return formatTimestampWithTZ(timestamp, DateTimeStyle.MEDIUM, DateTimeStyle.MEDIUM);
    }

    public String formatTimestampWithTZ(TimestampWithTZ timestamp, DateTimeStyle dateStyle, DateTimeStyle timeStyle) {
        DateFormat df = DateFormat.getDateTimeInstance(dateStyle.toDateFormatStyle(), timeStyle.toDateFormatStyle(), locale);
        // The timestamp's own zone replaces the formatter's default, so the wall-clock time shown
        // is in that zone rather than the JVM's.
        df.setTimeZone(timestamp.getTimeZone());

        return df.format(new Date(timestamp.getMillis()));
    }

    /**
     * Unlike formatTimestampWithTZ, the date and date-time formatters keep the JVM default time
     * zone.
     */
    public String formatDate(Date date) {
        return formatDate(date, DateTimeStyle.MEDIUM);
    }

    public String formatDate(Date date, DateTimeStyle dateStyle) {
        DateFormat df = DateFormat.getDateInstance(dateStyle.toDateFormatStyle(), locale);
        return df.format(date);
    }

    public String formatDateTime(Date dateTime) {
        return formatDateTime(dateTime, DateTimeStyle.MEDIUM, DateTimeStyle.MEDIUM);
    }

    public String formatDateTime(Date dateTime, DateTimeStyle dateStyle, DateTimeStyle timeStyle) {
        DateFormat df = DateFormat.getDateTimeInstance(dateStyle.toDateFormatStyle(), timeStyle.toDateFormatStyle(), locale);
        return df.format(dateTime);
    }

    public Comparator<String> newStringComparator() {
        // One Collator is created per comparator and captured by it, so the same comparator can
        // serve a whole sort; its strength is the locale default.
        final Collator collator = Collator.getInstance(locale);
        return new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return collator.compare(o1, o2);
            }
        };
    }

    public String[] getWeekdayNames() {
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        String[] weekdays = new String[7];
        // getWeekdays() is 1-based with an empty slot 0, so copying from index 1 gives Sunday
        // through Saturday at indexes 0 to 6.
        System.arraycopy(symbols.getWeekdays(), 1, weekdays, 0, weekdays.length);

        Calendar cal = Calendar.getInstance(locale);
        // getFirstDayOfWeek returns 1 for Sunday, so subtracting 1 gives the start index, and the
        // loop then walks forward with wraparound. Example: a locale whose week starts on Monday
        // gives 2 - 1 = 1, so the result runs Monday to Saturday, then Sunday.
        int firstDayOfWeek = cal.getFirstDayOfWeek() - 1;
        String[] result = new String[weekdays.length];
        int j = firstDayOfWeek;
        for (int i = 0; i < weekdays.length; i++) {
            result[i] = weekdays[j];
            j = (j + 1) % weekdays.length;
        }

        return result;
    }

    public List<NameValuePair<String>> getWeekdayNamePairs() {
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        String[] weekdays = new String[7];
        System.arraycopy(symbols.getWeekdays(), 1, weekdays, 0, weekdays.length);

        // The first constructor argument of each pair is the US English name and the second the
        // localized name at the same index, so the first stays the same whatever the locale.
        DateFormatSymbols usSymbols = new DateFormatSymbols(Locale.US);
        String[] usWeekdays = new String[7];
        System.arraycopy(usSymbols.getWeekdays(), 1, usWeekdays, 0, usWeekdays.length);

        Calendar cal = Calendar.getInstance(locale);
        int firstDayOfWeek = cal.getFirstDayOfWeek() - 1;
        List<NameValuePair<String>> result = new ArrayList<NameValuePair<String>>(7);
        int j = firstDayOfWeek;
        for (int i = 0; i < weekdays.length; i++) {
            NameValuePair<String> pair = new NameValuePair<String>(usWeekdays[j], weekdays[j]);
            result.add(pair);
            j = (j + 1) % weekdays.length;
        }

        return result;
    }

    /**
     * Same rotation as getWeekdayNames, applied to the abbreviated names.
     */
    public String[] getShortWeekdayNames() {
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        String[] weekdays = new String[7];
        System.arraycopy(symbols.getShortWeekdays(), 1, weekdays, 0, weekdays.length);

        Calendar cal = Calendar.getInstance(locale);
        int firstDayOfWeek = cal.getFirstDayOfWeek() - 1;
        String[] result = new String[weekdays.length];
        int j = firstDayOfWeek;
        for (int i = 0; i < weekdays.length; i++) {
            result[i] = weekdays[j];
            j = (j + 1) % weekdays.length;
        }

        return result;
    }

    public enum DateTimeStyle {
        SHORT,
        MEDIUM,
        LONG;

        /**
         * Each constant maps to the matching DateFormat int style; the throw after the switch is
         * needed because the switch has no default branch.
         */
        public int toDateFormatStyle() {
            switch (this) {
                case SHORT: return DateFormat.SHORT;
                case MEDIUM: return DateFormat.MEDIUM;
                case LONG: return DateFormat.LONG;
            }

            throw new ShouldNeverHappenException("Cannot convert: " + this + " to " + DateFormat.class.getName() + " style.");
        }
    }
}
