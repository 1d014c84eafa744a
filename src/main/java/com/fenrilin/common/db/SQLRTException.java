/*
 * Unchecked exception whose four constructors pass message and cause straight to RuntimeException,
 * so callers need not declare it.
 */
package com.fenrilin.common.db;

public class SQLRTException
    extends RuntimeException
{
    public SQLRTException() {
        super();
    }

    public SQLRTException(String message) {
        super(message);
    }

    public SQLRTException(String message, Throwable cause) {
        super(message, cause);
    }

    public SQLRTException(Throwable cause) {
        super(cause);
    }
}
