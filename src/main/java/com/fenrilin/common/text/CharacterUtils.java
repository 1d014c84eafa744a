package com.fenrilin.common.text;

/**
 * Character helpers.
 */
public final class CharacterUtils {
    private CharacterUtils() {
        //prevent instantiation.
    }

    /**
     * The value of a hex digit, either case.
     *
     * @throws IllegalArgumentException if the character is not a hex digit.
     */
    public static int fromHex(char c) {
        // Character.digit also accepts non-ASCII digits and full-width A to F, and returns -1 for
        // anything else.
        int value = Character.digit(c, 16);
        if (value < 0) {
            throw new IllegalArgumentException("Not a hex digit: " + c);
        }
        return value;
    }
}
