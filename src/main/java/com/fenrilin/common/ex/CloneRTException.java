/*
 * Unchecked exception extending BaseRuntimeException; each of its four constructors only forwards
 * message and cause to the matching superclass constructor.
 */
package com.fenrilin.common.ex;

public class CloneRTException extends BaseRuntimeException {
    public CloneRTException() {
        super();
    }

    public CloneRTException(String message) {
        super(message);
    }

    public CloneRTException(String message, Throwable cause) {
        super(message, cause);
    }

    public CloneRTException(Throwable cause) {
        super(cause);
    }
}
