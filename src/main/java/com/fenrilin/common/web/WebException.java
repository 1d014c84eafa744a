package com.fenrilin.common.web;

import com.fenrilin.common.ex.BaseRuntimeException;

/**
 * Thrown for a web request that lacks what the code requires of it, such as a required parameter
 * or attribute.
 */
public class WebException extends BaseRuntimeException {
    /**
     * The four constructors only pass the message and cause on to BaseRuntimeException.
     */
    public WebException() {
        super();
    }

    public WebException(String message) {
        super(message);
    }

    public WebException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebException(Throwable cause) {
        super(cause);
    }
}
