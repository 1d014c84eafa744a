package com.fenrilin.common;

/**
 * Constants shared across the library.
 */
public final class CommonConst {
    /** The platform's line separator. */
    public static final String NL = System.getProperty("line.separator");

    /**
     * A zero-length array cannot be changed, so one instance can be shared.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private CommonConst() {
        //prevent instantiation.
    }
}
