/*
 * Literal piece of a header value; evaluates to its text unchanged.
 */
package com.fenrilin.common.web.filter.headers.expression;

class StringValueExpression extends ValueExpression {
    protected StringValueExpression(final String value) {
        super(value);
    }

    @Override
    public String evaluate() {
        return getValue();
    }
}
