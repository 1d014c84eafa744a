/*
 * Wraps the JAXB DatatypeConverter parse and print methods for Boolean, Integer and Long so that a
 * null input gives null instead of reaching the converter.
 */
package com.fenrilin.common.xml.jaxb;

import javax.xml.bind.DatatypeConverter;

/**
 * Null-safe conversions between Boolean, Integer and Long and their XML Schema text forms.
 */
public final class JaxbDatatypeConverter {
    private JaxbDatatypeConverter() {
        //prevent instantiation.
    }

    public static Boolean parseBoolean(String value) {
        // Trimming lets padded XML text such as " true " or " 42 " parse; the print methods do no
        // trimming.
        return value == null ? null : DatatypeConverter.parseBoolean(value.trim());
    }

    public static String printBoolean(Boolean value) {
        return value == null ? null : DatatypeConverter.printBoolean(value);
    }

    public static Integer parseInteger(String value) {
        return value == null ? null : DatatypeConverter.parseInt(value.trim());
    }

    public static String printInteger(Integer value) {
        return value == null ? null : DatatypeConverter.printInt(value);
    }

    public static Long parseLong(String value) {
        return value == null ? null : DatatypeConverter.parseLong(value.trim());
    }

    public static String printLong(Long value) {
        return value == null ? null : DatatypeConverter.printLong(value);
    }
}
