/*
 * Builds a multi-line text dump of a servlet request for debugging: fixed request properties, then
 * headers, parameters, request attributes, and, if a session already exists, session details and
 * its attributes. Each section heading is followed either by indented name/value lines or, when
 * the section is empty, by "*** none ***" on the same line. The session is looked up with
 * getSession(false), so producing a dump never creates one.
 */
package com.fenrilin.common.web;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.DateTimeUtils;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebDebug {

    private WebDebug() {
    }

    @SuppressWarnings({"OverlyNestedMethod", "OverlyLongMethod", "ObjectToString"})
    public static String dumpRequest(HttpServletRequest req) {
        StringBuilder sb = new StringBuilder();
        // Properties such as the query string or path info may be null; StringBuilder.append
        // writes a null String as the text "null".
        sb.append("Type: ").append(req.getClass().getName()).append(CommonConst.NL)
                .append("Method: ").append(req.getMethod()).append(CommonConst.NL)
                .append("Protocol: ").append(req.getProtocol()).append(CommonConst.NL)
                .append("Scheme: ").append(req.getScheme()).append(CommonConst.NL)
                .append("Secure: ").append(req.isSecure()).append(CommonConst.NL)
                .append("Server: ").append(req.getServerName()).append(CommonConst.NL)
                .append("Server port: ").append(req.getServerPort()).append(CommonConst.NL)
                .append("Remote address: ").append(req.getRemoteAddr()).append(CommonConst.NL)
                .append("Remote host: ").append(req.getRemoteHost()).append(CommonConst.NL)
                .append("Local name: ").append(req.getLocalName()).append(CommonConst.NL)
                .append("Local address: ").append(req.getLocalAddr()).append(CommonConst.NL)
                .append("Local port: ").append(req.getLocalPort()).append(CommonConst.NL)
                .append("Context path: ").append(req.getContextPath()).append(CommonConst.NL)
                .append("URL: ").append(req.getRequestURL()).append(CommonConst.NL)
                .append("URI: ").append(req.getRequestURI()).append(CommonConst.NL)
                .append("Servlet path: ").append(req.getServletPath()).append(CommonConst.NL)
                .append("Query string: ").append(req.getQueryString()).append(CommonConst.NL)
                .append("Path info: ").append(req.getPathInfo()).append(CommonConst.NL)
                .append("Path info translated: ").append(req.getPathTranslated()).append(CommonConst.NL)
                .append("Encoding: ").append(req.getCharacterEncoding()).append(CommonConst.NL)
                .append("User agent: ").append(req.getHeader("User-Agent")).append(CommonConst.NL);
        // A header name can carry several values, and each value gets its own line, e.g. two
        // Accept headers print "  Accept: a" and "  Accept: b".
        Enumeration<String> headerNames = req.getHeaderNames();
        sb.append("Headers: ");
        // The emptiness check comes first so the heading gets either a line break followed by
        // entries or the none marker, never both.
        if (headerNames.hasMoreElements()) {
            sb.append(CommonConst.NL);
            while (headerNames.hasMoreElements()) {
                String name = headerNames.nextElement();
                Enumeration<String> values = req.getHeaders(name);
                while (values.hasMoreElements()) {
                    sb.append("  ").append(name).append(": ").append(values.nextElement()).append(CommonConst.NL);
                }
            }
        } else {
            sb.append("*** none ***").append(CommonConst.NL);
        }
        Enumeration<String> paramNames = req.getParameterNames();
        sb.append("Parameters: ");
        if (paramNames.hasMoreElements()) {
            sb.append(CommonConst.NL);
            while (paramNames.hasMoreElements()) {
                String name = paramNames.nextElement();
                // Multiple values of one parameter are joined with commas and no spaces: for
                // a=1&a=2 the loop prints "  a = 1,2", adding a comma after every value except the
                // last.
                String[] values = req.getParameterValues(name);
                sb.append("  ").append(name).append(" = ");
                for (int i = 0; i < values.length; i++) {
                    sb.append(values[i]);
                    if (i < values.length - 1) {
                        sb.append(',');
                    }
                }
                sb.append(CommonConst.NL);
            }
        } else {
            sb.append("*** none ***").append(CommonConst.NL);
        }
        Enumeration<String> attrNames = req.getAttributeNames();
        sb.append("Request attributes: ");
        if (attrNames.hasMoreElements()) {
            sb.append(CommonConst.NL);
            while (attrNames.hasMoreElements()) {
                String name = attrNames.nextElement();
                Object value = req.getAttribute(name);
                sb.append("  ").append(name).append(" (").append(value.getClass().getName()).append(") = ").append(value).append(CommonConst.NL);
            }
        } else {
            sb.append("*** none ***").append(CommonConst.NL);
        }

        // getSession(false) returns null when there is no session, which selects the none branch
        // instead of creating a session.
        HttpSession session = req.getSession(false);
        sb.append("Session: ");
        if (session == null) {
            sb.append("*** none ***").append(CommonConst.NL);
        } else {
            // "Is secure" reports the request's secure flag, not a stored session property; the
            // max inactive interval is in seconds as defined by the servlet API.
            sb.append(CommonConst.NL)
                    .append("  Is requested session from cookie: ").append(req.isRequestedSessionIdFromCookie()).append(CommonConst.NL)
                    .append("  Is requested session from URL: ").append(req.isRequestedSessionIdFromURL()).append(CommonConst.NL)
                    .append("  Is requested session valid: ").append(req.isRequestedSessionIdValid()).append(CommonConst.NL)
                    .append("  Session ID: ").append(session.getId()).append(CommonConst.NL)
                    .append("  Is new: ").append(session.isNew()).append(CommonConst.NL)
                    .append("  Is secure: ").append(req.isSecure()).append(CommonConst.NL)
                    .append("  Created at: ").append(DateTimeUtils.formatTime(session.getCreationTime())).append(CommonConst.NL)
                    .append("  Last accessed at: ").append(DateTimeUtils.formatTime(session.getLastAccessedTime())).append(CommonConst.NL)
                    .append("  Max inactive interval: ").append(session.getMaxInactiveInterval()).append(CommonConst.NL);

            // The attrNames variable is reused here, now holding session attribute names rather
            // than request attribute names.
            attrNames = session.getAttributeNames();
            sb.append("Session attributes: ");
            if (attrNames.hasMoreElements()) {
                sb.append(CommonConst.NL);
                while (attrNames.hasMoreElements()) {
                    String name = attrNames.nextElement();
                    Object value = session.getAttribute(name);
                    // Another request of the session may remove the attribute meanwhile; it then reads null.
                    sb.append("  ").append(name).append(" (").append(value == null ? null : value.getClass().getName()).append(") = ").append(value).append(CommonConst.NL);
                }
            } else {
                sb.append("*** none ***").append(CommonConst.NL);
            }
        }

        return sb.toString();
    }

}
