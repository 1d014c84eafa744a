/*
 * Root checked exception of the library. Its four constructors mirror Exception's message and
 * cause forms.
 */
package com.fenrilin.common.ex;

/**
 * Base of the library's checked exceptions.
 */
public class BaseException extends Exception {
    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
