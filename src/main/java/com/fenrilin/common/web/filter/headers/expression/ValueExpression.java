package com.fenrilin.common.web.filter.headers.expression;

/**
 * One part of a header value: literal text or a macro, evaluated when the header is written.
 */
public abstract class ValueExpression {
    private final String value;

    protected ValueExpression(final String value) {
        this.value = value;
    }

    /**
     * The part as it was written in the configuration.
     */
    public String getValue() {
        return value;
    }

    /**
     * This runs each time the header is written, so the result may differ from one request to the
     * next.
     */
    public abstract String evaluate();

    @Override
    public String toString() {
        // Gives the configured text, not the evaluated result.
        return value;
    }
}
