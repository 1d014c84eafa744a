/*
 * Root unchecked exception of the library. Its four constructors mirror RuntimeException's message
 * and cause forms, so callers need not declare it.
 */
package com.fenrilin.common.ex;

/**
 * Base of the library's unchecked exceptions.
 */
public class BaseRuntimeException extends RuntimeException {
    public BaseRuntimeException() {
        super();
    }

    public BaseRuntimeException(String message) {
        super(message);
    }

    public BaseRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseRuntimeException(Throwable cause) {
        super(cause);
    }
}
