/*
 * Expression for a $[now...] macro that renders the current time, shifted by optional signed
 * offsets, as a GMT date string. The constructor parses the macro text once into a map of offsets
 * per unit; evaluate reads the clock on each call, applies the offsets and formats the result, so
 * one expression yields a new timestamp for each response.
 */
package com.fenrilin.common.web.filter.headers.expression;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

class CurrentDateTimeValueExpression extends ValueExpression {
    public static final String NAME = "now";

    private static final String PLUS = "+";
    private static final String MINUS = "-";
    /**
     * Paired with the US locale and GMT zone in evaluate, so day and month names and the zone do
     * not depend on the server's defaults.
     */
    private static final String GMT_DATE_TIME_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

    // this value is the offset that we will have to apply for different type, e.g. +2 years / -5 minutes
    // null for no offset
    private Map<OffsetType, Integer> offsetMap = new EnumMap<OffsetType, Integer>(OffsetType.class);

    protected CurrentDateTimeValueExpression(final String value) throws InvalidValueExpressionException {
        super(value);
        parseOffset(value);
    }

    @Override
    public String evaluate() {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        // EnumMap iterates in declaration order, so years are added before months, months before
        // days and so on, whatever order the macro listed them in. Calendar.add carries into
        // larger fields, e.g. -5 minutes at two minutes past the hour moves back into the previous
        // hour.
        for (OffsetType type : offsetMap.keySet()) {
            int field = 0;
            switch (type) {
                case YEAR:
                    field = Calendar.YEAR;
                    break;
                case MONTH:
                    field = Calendar.MONTH;
                    break;
                case DAY:
                    field = Calendar.DAY_OF_MONTH;
                    break;
                case HOUR:
                    field = Calendar.HOUR_OF_DAY;
                    break;
                case MINUTE:
                    field = Calendar.MINUTE;
                    break;
                case SECOND:
                    field = Calendar.SECOND;
                    break;
                case MILLIS:
                    field = Calendar.MILLISECOND;
                    break;
                // Unreachable while every OffsetType has a case; it guards against a constant
                // added without a Calendar field.
                default:
                    throw new IllegalStateException("Unexpected offset type: " + type);
            }
            cal.add(field, offsetMap.get(type));
        }
        SimpleDateFormat df = new SimpleDateFormat(GMT_DATE_TIME_FORMAT, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(cal.getTime());
    }

    /**
     * Contents such as "now+1d-30m" split into now, +, 1, d, -, 30, m, because signs and unit
     * letters are returned as tokens. The first token must be exactly now; each remaining sign,
     * number and unit triple becomes one map entry, and a unit given twice keeps only its last
     * value.
     */
    private void parseOffset(final String value) throws InvalidValueExpressionException {
        String contents = ValueExpressionParser.getMacroContents(value);
        if (contents.length() > 1) {
            StringTokenizer st = new StringTokenizer(contents, /* delimiters */"+-ydMhmsS", /* return_delimiters?*/true);
            if (!st.hasMoreTokens()) throw new InvalidValueExpressionException("Missing macro name in '" + value + '\'');
            String name = st.nextToken();
            if (!NAME.equals(name))
                throw new InvalidValueExpressionException("Invalid macro name '" + name + "', expected " + NAME);

            while (st.hasMoreTokens()) {
                parseOffset(st, value);
            }
        }
    }

    /**
     * Consumes exactly three tokens. With a missing number, as in "now+d", the unit letter is read
     * as the number and the parse fails; a number beyond int range fails the same way. Units are
     * case-sensitive: M is months, m minutes, S milliseconds.
     */
    private void parseOffset(final StringTokenizer st, final String value) throws InvalidValueExpressionException {
        if (!st.hasMoreTokens()) throw new InvalidValueExpressionException("Missing sign in '" + value + '\'');
        String sign = st.nextToken();
        if (!PLUS.equals(sign) && !MINUS.equals(sign))
            throw new InvalidValueExpressionException("Invalid sign value '" + sign + "' in '" + value + '\'');

        if (!st.hasMoreTokens()) throw new InvalidValueExpressionException("Missing number in '" + value + '\'');
        String number = st.nextToken();
        int numberValue;
        try {
            numberValue = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new InvalidValueExpressionException("Invalid number '" + number + "' in '" + value + '\'', e);
        }
        if (MINUS.equals(sign)) numberValue = -numberValue;

        if (!st.hasMoreTokens()) throw new InvalidValueExpressionException("Missing type in '" + value + '\'');
        String type = st.nextToken();
        OffsetType offType = OffsetType.getOffsetType(type);

        offsetMap.put(offType, numberValue);
    }

    private enum OffsetType {
        YEAR, MONTH, DAY, HOUR, MINUTE, SECOND, MILLIS;

        private static OffsetType getOffsetType(final String type) throws InvalidValueExpressionException {
            if ("y".equals(type)) return YEAR;
            if ("M".equals(type)) return MONTH;
            if ("d".equals(type)) return DAY;
            if ("h".equals(type)) return HOUR;
            if ("m".equals(type)) return MINUTE;
            if ("s".equals(type)) return SECOND;
            if ("S".equals(type)) return MILLIS;

            throw new InvalidValueExpressionException("Invalid offset type: " + type);
        }
    }
}
