package com.fenrilin.common.json;

import com.fenrilin.common.ex.BaseRuntimeException;

/**
 * Thrown when an object cannot be written as JSON or JSON cannot be read.
 */
public class JsonSerializerException extends BaseRuntimeException {
    /**
     * Unchecked, so serialization calls need no throws clause; a caller must catch it to recover.
     */
    public JsonSerializerException() {
        super();
    }

    public JsonSerializerException(String message) {
        super(message);
    }

    public JsonSerializerException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonSerializerException(Throwable cause) {
        super(cause);
    }
}
