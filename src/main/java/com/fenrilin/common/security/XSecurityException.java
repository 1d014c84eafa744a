/*
 * Signals a failed cryptographic or certificate operation; its four constructors pass the message
 * and cause straight to BaseException and add no state of their own.
 */
package com.fenrilin.common.security;

import com.fenrilin.common.ex.BaseException;

/**
 * Thrown when a cryptographic or certificate operation fails.
 */
public class XSecurityException extends BaseException {
    public XSecurityException() {
        super();
    }

    public XSecurityException(String message) {
        super(message);
    }

    public XSecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSecurityException(Throwable cause) {
        super(cause);
    }
}
