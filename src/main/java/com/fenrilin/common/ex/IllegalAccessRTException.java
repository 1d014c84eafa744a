/*
 * Unchecked exception extending BaseRuntimeException whose four constructors do nothing but hand
 * message and cause to the corresponding superclass constructor.
 */
package com.fenrilin.common.ex;

public class IllegalAccessRTException extends BaseRuntimeException {
    public IllegalAccessRTException() {
        super();
    }

    public IllegalAccessRTException(String message) {
        super(message);
    }

    public IllegalAccessRTException(String message, Throwable cause) {
        super(message, cause);
    }

    public IllegalAccessRTException(Throwable cause) {
        super(cause);
    }
}
