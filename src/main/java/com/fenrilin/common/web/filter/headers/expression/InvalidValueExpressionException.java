/*
 * Signals a header value that cannot be parsed into expressions, such as an unknown $[...] macro
 * or a malformed now offset; the filter wraps it in its operation exception.
 */
package com.fenrilin.common.web.filter.headers.expression;

import com.fenrilin.common.ex.BaseException;

public class InvalidValueExpressionException extends BaseException {
    public InvalidValueExpressionException() {
    }

    public InvalidValueExpressionException(final String message) {
        super(message);
    }

    public InvalidValueExpressionException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public InvalidValueExpressionException(final Throwable cause) {
        super(cause);
    }
}
