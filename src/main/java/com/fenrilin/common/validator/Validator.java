/*
 * Declares a single check that reports whether a given string value is acceptable.
 */
package com.fenrilin.common.validator;

public interface Validator {
    boolean isValid(String value);
}
