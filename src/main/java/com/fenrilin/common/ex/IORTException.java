/*
 * Unchecked exception under BaseRuntimeException; all four constructors only forward their message
 * and cause to the matching super constructor.
 */
package com.fenrilin.common.ex;

public class IORTException extends BaseRuntimeException {
    public IORTException() {
        super();
    }

    public IORTException(String message) {
        super(message);
    }

    public IORTException(String message, Throwable cause) {
        super(message, cause);
    }

    public IORTException(Throwable cause) {
        super(cause);
    }
}
