/*
 * Signals errors from PropertiesBasedAbstractFactory while it reads its configuration or creates
 * instances; apart from the no-argument form, each constructor passes its message or cause on to
 * BaseRuntimeException.
 */
package com.fenrilin.common;

import com.fenrilin.common.ex.BaseRuntimeException;

public class PropertiesBasedAbstractFactoryException extends BaseRuntimeException {
    public PropertiesBasedAbstractFactoryException() {
    }

    public PropertiesBasedAbstractFactoryException(String message) {
        super(message);
    }

    public PropertiesBasedAbstractFactoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public PropertiesBasedAbstractFactoryException(Throwable cause) {
        super(cause);
    }
}
