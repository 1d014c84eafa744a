package com.fenrilin.common.web.filter.headers.expression;

import java.util.ArrayList;
import java.util.List;

class ValueExpressionParser {
    protected static final String START_OF_MACRO = "$[";
    protected static final String END_OF_MACRO = "]";

    private ValueExpressionParser() {}

    public static List<ValueExpression> parse(final String value) throws InvalidValueExpressionException {
        List<String> values = splitValue(value);
        return parseValues(values);
    }

    private static List<String> splitValue(final String value) {
        return split(value, /* start_at */ 0, new ArrayList<String>());
    }

    /**
     * Step 1: split the value into pieces
     * @param value         the original value expression to split in pieces
     * @param startAt       the start position in the string, start with 0 up to value.length()-1
     * @param splitValues   the list of values that we have so far
     * @return              the list of all values, both string literals and macros
     */
    private static List<String> split(final String value, final int startAt, final List<String> splitValues) {
        // A null value yields an empty list, which evaluates to an empty string.
        if (value == null) return splitValues;

        if (startAt >= value.length()) return splitValues;

        // see if we can find macro start in the remainder of the string
        int i = value.indexOf(START_OF_MACRO, startAt);
        if (i == -1) {
            // no more macros, add everything as string value
            splitValues.add(value.substring(startAt));
            return splitValues;
        }

        // look for the end of the macro
        int j = value.indexOf(END_OF_MACRO, i);
        // A "$[" with no closing "]" is kept as literal text together with the rest of the string.
        if (j == -1) {
            // just add this lonely start of macro as string value
            splitValues.add(value.substring(startAt));
            return splitValues;
        }

        // if we are here then we have a macro, first add the string with no macro in it
        splitValues.add(value.substring(startAt, i));

        String macro = value.substring(i, j + 1);
        splitValues.add(macro);

        // recursive, but only forward, so no infinite recursion
        return split(value, j + 1, splitValues);
    }

    private static List<ValueExpression> parseValues(final List<String> values) throws InvalidValueExpressionException {
        List<ValueExpression> valueMacros = new ArrayList<ValueExpression>(values.size());

        for (String value : values) {
            if (isValueMacro(value)) {
                String contents = getMacroContents(value);
                // Only the prefix is tested here, and CurrentDateTimeValueExpression checks the
                // full name later.
                if (contents.startsWith(CurrentDateTimeValueExpression.NAME)) {
                    valueMacros.add(new CurrentDateTimeValueExpression(value));
                } else {
                    throw new InvalidValueExpressionException("Unrecognized macro: " + value);
                }
            } else {
                valueMacros.add(new StringValueExpression(value));
            }
        }
        return valueMacros;
    }

    private static boolean isValueMacro(final String value) {
        return value.startsWith(START_OF_MACRO) && value.endsWith(END_OF_MACRO);
    }

    /**
     * Strips "$[" and "]": "$[now+1d]" gives "now+1d". The caller must pass a string of at least
     * three characters that starts with "$[" and ends with "]".
     */
    public static String getMacroContents(final String value) {
        return value.substring(START_OF_MACRO.length(), value.length() - END_OF_MACRO.length());
    }
}
