/*
 * Unchecked exception that wraps reflection failures. Extending BaseRuntimeException lets
 * reflective helpers throw it without declaring checked exceptions.
 */
package com.fenrilin.common.reflection;

import com.fenrilin.common.ex.BaseRuntimeException;

/**
 * Unchecked wrapper of the reflection failures met by ReflectionUtils.
 */
public class ReflectionException extends BaseRuntimeException {
    public ReflectionException() {
        super();
    }

    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectionException(Throwable cause) {
        super(cause);
    }
}
