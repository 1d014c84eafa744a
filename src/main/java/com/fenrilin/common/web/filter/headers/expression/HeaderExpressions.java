/*
 * Holds a header value split by ValueExpressionParser into literal and macro pieces, and evaluates
 * it by concatenating each piece's current result; a null value yields no pieces, so evaluate
 * returns an empty string.
 */
package com.fenrilin.common.web.filter.headers.expression;

import java.util.List;

public class HeaderExpressions {
    private List<ValueExpression> expressions;

    public HeaderExpressions(final String value) throws InvalidValueExpressionException {
        expressions = ValueExpressionParser.parse(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ValueExpression macro : expressions) {
            sb.append(macro.toString());
        }
        return sb.toString();
    }

    public String evaluate() {
        StringBuilder sb = new StringBuilder();
        for (ValueExpression macro : expressions) {
            sb.append(macro.evaluate());
        }
        return sb.toString();
    }
}
