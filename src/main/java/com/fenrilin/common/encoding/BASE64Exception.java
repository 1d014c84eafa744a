package com.fenrilin.common.encoding;

/**
 * Thrown when BASE64 encoding or decoding routines encounter unexpected encoded data.
 *
 */
public class BASE64Exception extends EncodingException {
    /**
     * Signals malformed BASE64 input met by the BASE64 encoding or decoding routines.
     */
    public BASE64Exception() {
        super();
    }

    public BASE64Exception(String message) {
        super(message);
    }

    public BASE64Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public BASE64Exception(Throwable cause) {
        super(cause);
    }
}
