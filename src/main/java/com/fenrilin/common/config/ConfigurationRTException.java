package com.fenrilin.common.config;

import com.fenrilin.common.ex.BaseRuntimeException;

/**
 * Thrown for a configuration that cannot be read, a missing required key or a bad value.
 */
public class ConfigurationRTException extends BaseRuntimeException {
    /**
     * Unchecked, so configuration reads need no throws clause; a caller that wants to recover must
     * catch it.
     */
    public ConfigurationRTException() {
        super();
    }

    public ConfigurationRTException(String message) {
        super(message);
    }

    public ConfigurationRTException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigurationRTException(Throwable cause) {
        super(cause);
    }
}
