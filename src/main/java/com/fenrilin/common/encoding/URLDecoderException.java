package com.fenrilin.common.encoding;

/**
 * Thrown when URL encoding or decoding routines encounter unexpected encoded data.
 *
 */
public class URLDecoderException extends EncodingException {
    /**
     * Signals malformed URL-encoded input met by the URL encoding or decoding routines.
     */
    public URLDecoderException() {
        super();
    }

    public URLDecoderException(String message) {
        super(message);
    }

    public URLDecoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public URLDecoderException(Throwable cause) {
        super(cause);
    }
}
