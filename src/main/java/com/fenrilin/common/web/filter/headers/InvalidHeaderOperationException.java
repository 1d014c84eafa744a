/*
 * Reports a header operation key that cannot be parsed; the filter throws it directly or wraps an
 * InvalidValueExpressionException in it, and setHeaderOperations turns it into a WebException.
 */
package com.fenrilin.common.web.filter.headers;

import com.fenrilin.common.ex.BaseException;

public class InvalidHeaderOperationException extends BaseException {
    public InvalidHeaderOperationException() {
    }

    public InvalidHeaderOperationException(final String message) {
        super(message);
    }

    public InvalidHeaderOperationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public InvalidHeaderOperationException(final Throwable cause) {
        super(cause);
    }

}
