/*
 * Servlet filter that adds, replaces or clears headers on HTTP responses, driven by a map from
 * keys like "set[2] Cache-Control" to value expressions. setHeaderOperations parses each key into
 * a type, an optional numeric order index and a header name, builds the value with
 * HeaderExpressions, and sorts the list; doFilter then walks that sorted list on each request,
 * evaluating values afresh so macros such as the current date change per response. The list is
 * written during configuration and only read by requests, and init must run before doFilter
 * because the debug log reads the stored FilterConfig.
 */
package com.fenrilin.common.web.filter.headers;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.web.WebException;
import com.fenrilin.common.web.filter.headers.expression.HeaderExpressions;
import com.fenrilin.common.web.filter.headers.expression.InvalidValueExpressionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class ResponseHeadersFilter implements Filter {
    private FilterConfig cfg;
    /**
     * Kept sorted by sortHeaderOperations; doFilter applies entries in this order, so a later
     * operation on a header sees the effect of earlier ones.
     */
    private List<HeaderOperation> headerOperations = new ArrayList<HeaderOperation>();

    private static final Logger log = LoggerFactory.getLogger(ResponseHeadersFilter.class);

    /**
     * Each call appends to the existing list and re-sorts it. A key that fails to parse aborts
     * with a WebException naming the key and value, and entries added before the failure stay in
     * the list.
     */
    @Required
    public void setHeaderOperations(final Map<String, String> operations) {
        for (Map.Entry<String, String> operation : operations.entrySet()) {
            String name = operation.getKey();
            String value = operation.getValue();
            try {
                this.headerOperations.add(parseHeaderOperation(name, value));
            } catch (InvalidHeaderOperationException e) {
                throw new WebException("Invalid operation: " + name + '=' + value, e);
            }
        }
        sortHeaderOperations();
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (HeaderOperation oper : headerOperations) {
                sb.append(oper).append(CommonConst.NL);
            }
            if (log.isDebugEnabled()) log.debug("Will modify these headers: {}{}", CommonConst.NL, sb);
        }
    }

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        this.cfg = filterConfig;
        if (log.isInfoEnabled()) log.info("Successfully initialized.");
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
        // Non-HTTP responses pass through untouched. Headers are applied before the chain runs, so
        // the servlet and later filters see them and can still overwrite them.
        if (response instanceof HttpServletResponse) {
            HttpServletRequest req = (HttpServletRequest) request;
            HttpServletResponse res = (HttpServletResponse) response;

            if (log.isDebugEnabled()) log.debug("Applying {} to {}", this.cfg.getFilterName(), req.getRequestURI());

            for (HeaderOperation oper : headerOperations) {
                // Because of the sort, "remove X-Foo" with no index runs before "add[1] X-Foo", so
                // the removal cannot undo the addition.
                switch (oper.type) {
                    case ADD:
                        res.addHeader(oper.name, oper.value.evaluate());
                        break;
                    case REMOVE:
                        res.setHeader(oper.name, null);
                        break;
                    case SET:
                        res.setHeader(oper.name, oper.value.evaluate());
                        break;
                    default:
                        if (log.isErrorEnabled()) log.error("Unexpected operation type: " + oper.type);
                }
            }
        }
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
        if (log.isInfoEnabled()) log.info("Successfully destroyed.");
    }

    /**
     * The tokenizer returns space and brackets as tokens: "set[2] Cache-Control" gives set, [, 2,
     * ], space, Cache-Control, and "add X-Foo" gives add, space, X-Foo. Exactly one space must
     * separate the type or bracketed index from the name, and the name must be the last token, so
     * a second space or trailing text is rejected. The index is kept as text and only read as a
     * number when sorting.
     */
    private HeaderOperation parseHeaderOperation(final String cmd, final String value) throws InvalidHeaderOperationException {
        StringTokenizer st = new StringTokenizer(cmd, " []", true);
        if (!st.hasMoreTokens()) throw new InvalidHeaderOperationException("Header operation may not be empty.");
        String token = st.nextToken();
        OperationType type = getOperationType(token);

        if (!st.hasMoreTokens()) throw new InvalidHeaderOperationException("Header name missing in '" + cmd + '\'');
        token = st.nextToken();
        String orderIndex = "";
        if ("[".equals(token)) {
            if (!st.hasMoreTokens()) throw new InvalidHeaderOperationException("Missing header order index in '" + cmd + '\'');
            orderIndex = st.nextToken();
            if ("]".equals(orderIndex))
                throw new InvalidHeaderOperationException("Header order index may not be empty in '" + cmd + '\'');
            if (!st.hasMoreTokens()) throw new InvalidHeaderOperationException("Non-terminated header order index in '" + cmd + '\'');
            token = st.nextToken();
            if (!"]".equals(token))
                throw new InvalidHeaderOperationException("Header order index terminator ']' missing in '" + cmd + '\'');
            if (!st.hasMoreTokens()) throw new InvalidHeaderOperationException("Missing header name in '" + cmd + '\'');
            token = st.nextToken();
        }

        if (!" ".equals(token))
            throw new InvalidHeaderOperationException("Wrong operation type and header name separator space in '" + cmd + '\'');
        if (!st.hasMoreTokens()) throw new InvalidHeaderOperationException("Missing header name in '" + cmd + '\'');
        String name = st.nextToken();

        if (st.hasMoreTokens()) throw new InvalidHeaderOperationException("Invalid header name in '" + cmd + '\'');

        try {
            return new HeaderOperation(type, name, value, orderIndex);
        } catch (InvalidValueExpressionException e) {
            throw new InvalidHeaderOperationException(e);
        }
    }

    /**
     * Matching is by prefix, so a token such as "settings" also counts as SET; ADD is tried first,
     * then REMOVE, then SET.
     */
    private OperationType getOperationType(final String cmd) throws InvalidHeaderOperationException {
        if (cmd.startsWith(OperationType.ADD.name().toLowerCase())) return OperationType.ADD;
        if (cmd.startsWith(OperationType.REMOVE.name().toLowerCase())) return OperationType.REMOVE;
        if (cmd.startsWith(OperationType.SET.name().toLowerCase())) return OperationType.SET;
        throw new InvalidHeaderOperationException("Missing or unknown header operation in: '" + cmd + '\'');
    }

    private void sortHeaderOperations() {
        Collections.sort(headerOperations, new Comparator<HeaderOperation>() {
            @Override
            public int compare(final HeaderOperation o1, final HeaderOperation o2) {
                // Operations with no index come first. Indexes compare as numbers, so "9" sorts
                // before "10", and equal indexes fall back to sorting by header name.
                if ("".equals(o1.orderIndex) && !"".equals(o2.orderIndex)) return -1;
                if (!"".equals(o1.orderIndex) && "".equals(o2.orderIndex)) return 1;
                if (o1.orderIndex.equals(o2.orderIndex)) {
                    return o1.name.compareTo(o2.name);
                }
                // A non-numeric index reaches Integer.valueOf only here, when two indexed
                // operations with different indexes are compared, and its NumberFormatException
                // escapes from setHeaderOperations.
                return Integer.valueOf(o1.orderIndex).compareTo(Integer.valueOf(o2.orderIndex));
            }
        });

    }

    /**
     * Parsed form of one configured entry: the value expression is parsed once here and evaluated
     * per request, and an empty orderIndex means the key had no index.
     */
    private static class HeaderOperation {
        private OperationType type;
        private String name;
        private HeaderExpressions value;
        private String orderIndex;

        private HeaderOperation(final OperationType type, final String name, final String value, final String orderIndex)
                throws InvalidValueExpressionException {
            this.type = type;
            this.name = name;
            this.value = new HeaderExpressions(value);
            this.orderIndex = orderIndex;
        }

        public String evaluate() {
            return this.value.evaluate();
        }

        /**
         * Feeds the debug listing; REMOVE entries omit the value, since doFilter never evaluates
         * it.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append('[').append(type).append(']');
            sb.append(' ');
            sb.append(name);
            if (type != OperationType.REMOVE) {
                sb.append('=');
                sb.append(value);
            }
            return sb.toString();
        }
    }

    private enum OperationType {
        ADD,
        REMOVE,
        SET
    }
}
