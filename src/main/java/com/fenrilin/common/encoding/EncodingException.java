/*
 * Checked exception for malformed data in encoding and decoding. It extends BaseException, so
 * callers must catch it or declare it.
 */
package com.fenrilin.common.encoding;

import com.fenrilin.common.ex.BaseException;

/**
 * Thrown when encoding or decoding routines meet malformed data.
 */
public class EncodingException extends BaseException {
    public EncodingException() {
        super();
    }

    public EncodingException(String message) {
        super(message);
    }

    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncodingException(Throwable cause) {
        super(cause);
    }
}
