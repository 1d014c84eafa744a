package com.fenrilin.common.web.stripes.action;

import com.fenrilin.common.ex.BaseRuntimeException;

/**
 * Thrown when an action bean cannot carry out its event.
 */
public class ActionException extends BaseRuntimeException {
    /**
     * The four constructors only pass the message and cause on to BaseRuntimeException.
     */
    public ActionException() {
        super();
    }

    public ActionException(String message) {
        super(message);
    }

    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ActionException(Throwable cause) {
        super(cause);
    }
}
