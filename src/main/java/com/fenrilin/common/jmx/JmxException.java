package com.fenrilin.common.jmx;

import com.fenrilin.common.ex.BaseRuntimeException;

/**
 * Thrown for a JMX connection that cannot be opened or a JMX service URL that cannot be read.
 */
public class JmxException extends BaseRuntimeException {
    public JmxException() {
        super();
    }

    public JmxException(String message) {
        super(message);
    }

    public JmxException(String message, Throwable cause) {
        super(message, cause);
    }

    public JmxException(Throwable cause) {
        super(cause);
    }
}
