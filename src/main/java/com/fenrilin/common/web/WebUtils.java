/*
 * Static helpers for servlet request and response handling: reading the host name and servlet
 * path, building and normalizing URLs, reading and writing cookies, getting and setting request,
 * session and context attributes, reading request parameters, finding the client address, and
 * adding cache and redirect headers. Deleting a cookie takes two steps: invalidateCookie adds an
 * expiring cookie to the response and records the name in the SessionSystemData obtained from the
 * request, and properCleanupOfInvalidatedCookies must then be called at the end of request
 * processing to send those deletions again. The session read and write locks come from the same
 * SessionSystemData. The set*Attribute methods share one pattern: write only when the value
 * differs, remove on null, and return the previous value. The getRequired* methods throw
 * WebException instead of returning null.
 */
package com.fenrilin.common.web;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.ex.ShouldNeverHappenException;
import com.fenrilin.common.text.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for operations done when processing requests and responses.
 **/
public final class WebUtils {

    // Constants
    // -------------------------------------------------------------------------------------------

    private static final Logger log = LoggerFactory.getLogger(WebUtils.class);

    /**
     * Separator between hostname components.
     */
    private static final String HOST_NAME_COMPONENT_SEPARATOR = ".";

    /**
     * Suffix that is removed from the end of If-None-Match request header values.
     **/
    private static final String IF_NONE_MATCH_REQUEST_HEADER_SUFFIX_GZIP = "-gzip";

    // Constructors
    // -------------------------------------------------------------------------------------------

    private WebUtils() {
        // The private constructor keeps this class from being instantiated; every member is
        // static.
        super();
    } // NOPMD

    // Methods
    // ---------------------------------------------------------------------------------------------

    public static String getShortVirtualHost(HttpServletRequest request) {
        return getShortVirtualHost(getVirtualHost(request));
    }

    /**
     * Cuts at the first dot and lowercases with the English locale, so the result does not depend
     * on the default locale. Examples: "App.example.org" gives "app", "localhost" stays
     * "localhost", ".x" gives "", and null returns null.
     */
    public static String getShortVirtualHost(String serverName) {
        if (serverName != null) {
            int i = serverName.indexOf(HOST_NAME_COMPONENT_SEPARATOR);
            return i == -1 ? serverName.toLowerCase(Locale.ENGLISH) : serverName.substring(0, i).toLowerCase(Locale.ENGLISH);
        } else {
            return serverName;
        }
    }

    /**
     * The assert only runs when assertions are enabled; otherwise a null server name fails with
     * NullPointerException at toLowerCase.
     */
    public static String getVirtualHost(HttpServletRequest request) {
        final String name = request.getServerName();
        assert (name != null) : "Cannot determine server name (virtual host) for request: " + request;
        return name.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Autoboxes the int port, so the result is never null.
     */
    public static Integer getVirtualPortNumber(HttpServletRequest request) {
        return request.getServerPort();
    }

    /**
     * Returns the virtual host components of the request, or an empty array if there are none.
     **/
    public static String[] getVirtualHostComponents(HttpServletRequest request) {
        // The tokenizer splits on '.' and ':' and returns the delimiters as tokens, but only "."
        // tokens are dropped. So "a.b.c" gives [a, b, c], while "host:80" gives [host, ":", 80].
        final String serverName = getVirtualHost(request);
        if (serverName != null) {
            final List<String> comps = new ArrayList<String>(3);
            final StringTokenizer st = new StringTokenizer(serverName, HOST_NAME_COMPONENT_SEPARATOR + ':', true);
            while (st.hasMoreTokens()) {
                final String comp = st.nextToken();
                if (!HOST_NAME_COMPONENT_SEPARATOR.equals(comp)) {
                    comps.add(comp);
                }
            }
            // An empty server name yields no tokens and falls through to the shared empty array.
            if (!comps.isEmpty()) {
                return comps.toArray(new String[comps.size()]);
            }
        }
        return CommonConst.EMPTY_STRING_ARRAY;
    }

    public static String getFirstServletPathComponent(HttpServletRequest request) {
        return getFirstServletPathComponent(request.getServletPath());
    }

    /**
     * Returns the text between the first and second slash, or null when the path has at most one
     * character or fewer than two slashes. Examples: "/shop/items/5" gives "shop", "/shop" and "/"
     * give null, and "//x" gives "". A null path throws NullPointerException at length().
     */
    public static String getFirstServletPathComponent(String servletPath) {
        final String componentAndRest;
        if (servletPath.length() > 1) {
            int firstSlashIndex = servletPath.indexOf('/');
            int secondSlashIndex = servletPath.indexOf('/', firstSlashIndex + 1);
            // When no second slash exists both indexes end up -1 or the second is -1, so this test
            // is true only when a second slash follows the first.
            if (firstSlashIndex < secondSlashIndex) {
               componentAndRest = servletPath.substring(firstSlashIndex + 1, secondSlashIndex);
            } else {
               componentAndRest = null;
            }
        } else {
            componentAndRest = null;
        }
        return componentAndRest;
    }

    public static String getServletPathWithoutFirstPathComponent(HttpServletRequest request) {
        return getServletPathWithoutFirstPathComponent(request.getServletPath());
    }

    /**
     * Mirrors getFirstServletPathComponent but keeps everything from the second slash on.
     * Examples: "/shop/items/5" gives "/items/5", "/shop/" gives "/", and "/shop" is returned
     * unchanged because it has no second slash.
     */
    public static String getServletPathWithoutFirstPathComponent(String servletPath) {
        final String restOfPath;
        if (servletPath.length() > 1) {
            final int firstSlashIndex = servletPath.indexOf('/');
            final int secondSlashIndex = servletPath.indexOf('/', firstSlashIndex + 1);
            if (firstSlashIndex < secondSlashIndex) {
               restOfPath = servletPath.substring(secondSlashIndex);
            } else {
               restOfPath = servletPath;
            }
        } else {
            restOfPath = servletPath;
        }
        return restOfPath;
    }

    /**
     * Prefixes each non-null component with '/' unless it already starts with one, and never
     * removes repeated slashes. So ("a", "/b", null, "c/") gives "/a/b/c/", ("a/", "/b") gives
     * "/a//b", an empty component adds a lone "/", and no components give "".
     */
    public static String composePath(String... pathComponents) {
        StringBuilder path = new StringBuilder();
        for (String pathComponent : pathComponents) {
            if (pathComponent != null) {
                if (!pathComponent.startsWith("/")) {
                    path.append('/');
                }
                path.append(pathComponent);
            }
        }
        return path.toString();
    } // NOPMD

    /**
     * Returns the value of the first cookie whose name matches exactly (case-sensitive).
     * getCookies returns null when the request carries no cookies, so that case also gives null.
     */
    public static String getCookieValue(String name, HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (name.equals(c.getName())) {
                    return c.getValue();
                }
            }
        }
        return null;
    }

    /**
     * A null value delegates to invalidateCookie, which also registers the name for end-of-request
     * cleanup. Otherwise the method looks up the request cookie and either adds a new one, sends a
     * changed value, or does nothing when the value is unchanged. It returns the previous value,
     * or null if the cookie was absent.
     */
    public static String setCookieValue(String name, String newValue, int maxAge, HttpServletRequest req, HttpServletResponse res) {
        if (newValue == null) {
            if (log.isDebugEnabled()) {
                log.debug("Value of cookie: " + name + " is null, cookie will be invalidated.");
            }
            return invalidateCookie(name, req, res);
        } else { // newValue != null
            String oldValue = null;
            Cookie[] cookies = req.getCookies();
            Cookie cookie = null;
            if (cookies != null) {
                for (Cookie c : cookies) {
                    if (name.equals(c.getName())) {
                        oldValue = c.getValue();
                        cookie = c;
                        break;
                    }
                }
            }
            if (cookie == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Adding new cookie: " + name + " to value: " + newValue);
                }
                // A new cookie gets the root path and the given maxAge; under the Servlet API a
                // negative maxAge means a browser-session cookie and 0 means delete.
                cookie = new Cookie(name, newValue);
                cookie.setPath("/");
                cookie.setMaxAge(maxAge);
                res.addCookie(cookie);
            } else if (!oldValue.equals(newValue)) {
                if (log.isDebugEnabled()) {
                    log.debug("Changing value of existing cookie: " + name + " from: " + oldValue + " to: " + newValue);
                }
                cookie.setValue(newValue);
                cookie.setPath("/");
                cookie.setMaxAge(maxAge);
                res.addCookie(cookie);
            } else { // oldValue exists and equals newValue
                if (log.isDebugEnabled()) {
                    log.debug("Ignoring new value: " + newValue + " of cookie: " + name + " because the existing value is the same.");
                }
            }
            return oldValue;
        }
    }

    /**
     * The public form always registers the name for cleanup, so properCleanupOfInvalidatedCookies
     * must run later in the same request processing.
     */
    public static String invalidateCookie(String name, HttpServletRequest req, HttpServletResponse res) {
        return invalidateCookie(name, req, res, true);
    }

    /**
     * NOTE: When called with proper cleanup, {@link #properCleanupOfInvalidatedCookies(HttpServletRequest, HttpServletResponse)}
     * must be called at end of request processing.
     */
    private static String invalidateCookie(String name, HttpServletRequest req, HttpServletResponse res, boolean withProperCleanup) {
        // This only warns and still carries on; addCookie on a committed response has no effect on
        // headers already sent.
        if (res.isCommitted()) {
            log.warn("Unable to invalidate cookie: " + name + " because response is already comitted.");
        }

        // The matching request cookie supplies the path, domain and secure flag, so the deleting
        // cookie matches the one the browser stored. Browsers tell cookies apart by name, domain
        // and path.
        Cookie[] cookies = req.getCookies();
        Cookie oldCookie = null;
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (name.equals(c.getName())) {
                    oldCookie = c;
                    break;
                }
            }
        }

        // Invalidate cookie
        final Cookie invalidateCookie = new Cookie(name, "");
        // Max-age 0 together with an empty value tells the client to drop the cookie at once.
        invalidateCookie.setMaxAge(0);
        // request cookies carry no path; cookies are set with the root path
        invalidateCookie.setPath("/");

        // A path found on the request cookie replaces the root default.
        if ((oldCookie != null) && (oldCookie.getPath() != null)) {
            invalidateCookie.setPath(oldCookie.getPath());
        }

        if ((oldCookie != null) && (oldCookie.getDomain() != null)) {
            invalidateCookie.setDomain(oldCookie.getDomain());
        }

        // Without a matching request cookie, the secure flag keeps the Cookie default of false.
        if (oldCookie != null) {
            invalidateCookie.setSecure(oldCookie.getSecure());
        }

        if (log.isDebugEnabled()) {
            log.debug("Invalidating cookie by setting response cookie: " + cookieToString(invalidateCookie));
        }
        res.addCookie(invalidateCookie);

        // Passing false from the cleanup loop keeps that loop from adding names to the set it is
        // iterating.
        if (withProperCleanup) {
            // Remember the cookie so that it is invalidated again at end of request processing
            final SessionSystemData data = SessionSystemData.getData(req);
            if (log.isDebugEnabled()) {
                log.debug("Adding cookie: " + name + " to the cookies cleanup list.");
            }
            data.addCookieToCleanup(name);
        }

        // Returns the value the client sent, or null if it sent no such cookie.
        return (oldCookie != null) ? oldCookie.getValue() : null;
    }

    /**
     * Runs once at the end of request processing and sends a second deletion for each recorded
     * name. It must run before the response is committed, or each call only logs the warning
     * above.
     */
    public static void properCleanupOfInvalidatedCookies(HttpServletRequest req, HttpServletResponse res) {
        final SessionSystemData data = SessionSystemData.getData(req);
        final Set<String> cookiesToCleanup = data.getCookiesToCleanup();
        for (String cookieName : cookiesToCleanup) {
            if (log.isDebugEnabled()) {
                log.debug("Invalidating cookie: " + cookieName + " during proper cleanup of invalidated cookies.");
            }
            invalidateCookie(cookieName, req, res, false);
        }
        // The set is cleared after the loop and not during it, because removing elements inside a
        // for-each over a Set fails; a later call then sends no repeat deletions.
        cookiesToCleanup.clear();
    }

    /**
     * Builds a debug form of every cookie attribute, with null fields printed as "null". Example:
     * "javax.servlet.http.Cookie[name=sid, value=, domain=null, path=/, maxAge=0, secure=false,
     * version=0, comment=null]".
     */
    public static String cookieToString(Cookie cookie) {
        StringBuilder sb = new StringBuilder(cookie.getClass().getName());
        sb.append('[').append("name=").append(cookie.getName());
        sb.append(", value=").append(cookie.getValue());
        sb.append(", domain=").append(cookie.getDomain());
        sb.append(", path=").append(cookie.getPath());
        sb.append(", maxAge=").append(cookie.getMaxAge());
        sb.append(", secure=").append(cookie.getSecure());
        sb.append(", version=").append(cookie.getVersion());
        sb.append(", comment=").append(cookie.getComment());
        sb.append(']');
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSessionAttribute(String name, HttpSession session) {
        // The unchecked cast does no runtime check here; because of erasure, a wrong type shows up
        // as ClassCastException where the caller assigns the result.
        return (T) session.getAttribute(name);
    }

    /**
     * Update or set new Session Attribute if required.
     * @param name Name of attribute to set or update in session.
     * @param newValue If provided - stored in session (replaces previous value of attribute).
     * If <b>null</b> passed then that Attribute is removed from session.
     * @param session Session to operate on.
     * @return Returns previous value of session attribute with specified name.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T setSessionAttribute(String name, T newValue, HttpSession session) {
        // setAttribute is called only when the new value is not equal to the old one, which avoids
        // re-binding an equal value and firing attribute listeners for no change. A null value
        // removes the attribute only if one exists, and the old value is returned in both cases.
        final T oldValue = (T) session.getAttribute(name);
        if (newValue != null) {
            if (!newValue.equals(oldValue)) {
                session.setAttribute(name, newValue);
            }
        } else { // newValue == null
            if (oldValue != null) {
                session.removeAttribute(name);
            }
        }
        return oldValue;
    }

    public static Lock getSessionReadLock(HttpServletRequest req) {
        // The lock must be released by the caller, typically with lock() before a try block and
        // unlock() in its finally block.
        final SessionSystemData data = SessionSystemData.getData(req);
        return data.getSessionReadLock();
    }

    public static Lock getSessionWriteLock(HttpServletRequest req) {
        // Same source as the read lock; the caller must unlock it the same way.
        final SessionSystemData data = SessionSystemData.getData(req);
        return data.getSessionWriteLock();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getContextAttribute(String name, ServletContext servletContext) {
        // As with getSessionAttribute, a wrong type surfaces only at the caller's assignment.
        return (T) servletContext.getAttribute(name);
    }

    /**
     * Update or set new Servlet Context Attribute if required.
     * @param name Name of attribute to set or update in context.
     * @param newValue If provided - stored in servlet context (replaces previous value of attribute).
     * If <b>null</b> passed then that Attribute is removed from servlet context.
     * @param servletContext Servlet Contect to operate on.
     * @return Returns previous value of context attribute with specified name.
     */
    @SuppressWarnings("unchecked")
    public static <T> T setContextAttribute(String name, Object newValue, ServletContext servletContext) {
        // Follows the same compare, set or remove pattern as setSessionAttribute, but accepts any
        // Object; T only shapes the returned previous value.
        final T oldValue = (T) servletContext.getAttribute(name);
        if (newValue != null) {
            if (!newValue.equals(oldValue)) {
                servletContext.setAttribute(name, newValue);
            }
        } else { // newValue == null
            if (oldValue != null) {
                servletContext.removeAttribute(name);
            }
        }
        return oldValue;
    }

    public static URL normalizeUrl(String url) {
        try {
            // A malformed string becomes an unchecked IllegalArgumentException that keeps the
            // original exception as its cause.
            return normalizeUrl(new URL(url));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid URL: " + url, e);
        }
    }

    /**
     * Lowercases the scheme and host, drops the port when it equals the standard port constant for
     * http or https, and turns a bare "/" file into "". User info and any "#fragment" are lost
     * because only protocol, host, port and file are used to rebuild the URL.
     */
    public static URL normalizeUrl(URL url) {
        final String protocol = url.getProtocol().toLowerCase(Locale.ENGLISH);
        final String host = url.getHost().toLowerCase(Locale.ENGLISH);
        int port = url.getPort();
        if (((port == WebConst.URL_STANDARD_PORT_HTTP) && WebConst.URL_SCHEME_HTTP.equals(protocol))
                || ((port == WebConst.URL_STANDARD_PORT_HTTPS) && WebConst.URL_SCHEME_HTTPS.equals(protocol))) {
            port = -1;
        }
        String file = url.getFile();
        if ("/".equals(file)) {
            file = "";
        }
        try {
            return new URL(protocol, host, port, file);
        } catch (MalformedURLException e) {
            // All four parts come from a URL that already parsed, so rebuilding it is not expected
            // to fail.
            throw new ShouldNeverHappenException("Error normalizing URL: " + url, e);
        }
    }

    /**
     * Builds the URL as scheme, separators, host, optional port, path and optional "?query", then
     * parses it through normalizeUrl, which lowercases it and turns a bare "/" path into "". The
     * path is appended as is, so it must begin with '/' for a well-formed URL. Invalid input ends
     * as IllegalArgumentException.
     */
    public static String createAbsoluteUrl(String scheme, String host, int port, String path, String queryString) {
        final String sc = scheme.toLowerCase(Locale.ENGLISH);
        final StringBuilder url = new StringBuilder(sc);
        url.append(WebConst.URL_SCHEME_SEPARATOR);
        url.append(WebConst.URL_HOST_SEPARATOR);
        url.append(host);
        // By De Morgan's law, the port is left out only when the scheme is http with the standard
        // http port or https with the standard https port; every other scheme always shows its
        // port.
        if ((!WebConst.URL_SCHEME_HTTP.equals(sc) || (port != WebConst.URL_STANDARD_PORT_HTTP))
                && (!WebConst.URL_SCHEME_HTTPS.equals(sc) || (port != WebConst.URL_STANDARD_PORT_HTTPS))) { // Not the default port of the scheme
            url.append(WebConst.URL_PORT_SEPARATOR).append(port);
        }
        url.append(path);
        if (queryString != null) {
            url.append('?');
            url.append(queryString);
        }
        final URL normalizedUrl = normalizeUrl(url.toString());
        return normalizedUrl.toString();
    }

    /**
     * Unlike createAbsoluteUrl, this compares the scheme case-sensitively and does not normalize.
     * A port is appended only for http or https on a non-standard port, so other schemes never
     * show one.
     */
    public static String getAbsoluteRequestUrl(HttpServletRequest req) {
        final String scheme = req.getScheme();
        final String serverName = req.getServerName();
        final int serverPort = req.getServerPort();

        final StringBuilder url = new StringBuilder();
        url.append(scheme).append("://").append(serverName);

        if ((WebConst.URL_SCHEME_HTTP.equals(scheme) && (serverPort != WebConst.URL_STANDARD_PORT_HTTP)) ||
            (WebConst.URL_SCHEME_HTTPS.equals(scheme) && (serverPort != WebConst.URL_STANDARD_PORT_HTTPS))) {
            url.append(':').append(serverPort);
        }

        url.append(getRelativeRequestUrl(req));

        return url.toString();
    }

    /**
     * Joins context path, servlet path, path info and query. Example: "/app" + "/shop" +
     * "/items/5" + "page=2" gives "/app/shop/items/5?page=2". The context path is "" for the root
     * context. The container decodes the servlet path and path info but not the query string.
     */
    public static String getRelativeRequestUrl(HttpServletRequest req) {
        final String contextPath = req.getContextPath();
        final String servletPath = req.getServletPath();
        final String pathInfo = req.getPathInfo();
        final String queryString = req.getQueryString();

        final StringBuilder url = new StringBuilder();
        url.append(contextPath).append(servletPath);
        if (pathInfo != null) {
            url.append(pathInfo);
        }
        if (queryString != null) {
            url.append('?').append(queryString);
        }

        return url.toString();
    }

    /**
     * Tries to get user's IP address by analyzing x-forwarded-for, client-ip headers first
     * before relying on value from `req.getRemoteAddr()`
     */
    public static String getUserAddr(HttpServletRequest req) {
        String addr = req.getRemoteAddr();
        final String xForwardedFor = req.getHeader("x-forwarded-for");
        if (xForwardedFor != null) {
            // the first address of the list is the client's
            addr = xForwardedFor.split(",")[0].trim();
        } else {
            final String clientIp = req.getHeader("client-ip");
            if (clientIp != null) {
                addr = clientIp.trim(); // FIXME: it may actually contain a list
            }
        }
        return addr;
    }

    public static String getReferrerUrl(HttpServletRequest req) {
        // "referer" is the header's spelling in HTTP; servlet header lookup ignores case.
        return req.getHeader("referer");
    }

    public static String getReferrerHost(HttpServletRequest req) {
        final String referrerUrl = getReferrerUrl(req);
        if (referrerUrl != null) {
            // A referrer starting with "/" is taken as relative and mapped to this request's
            // lowercased server name.
            if (referrerUrl.startsWith("/")) { // Relative URL, refers to the requested host
                return getVirtualHost(req);
            } else {
                try {
                    // getHost returns null for a URI with no authority part, such as a bare
                    // "page.html", so a null result can also come from valid input.
                    URI referrerUri = URI.create(referrerUrl);
                    return referrerUri.getHost();
                } catch (IllegalArgumentException e) {
                    log.warn("Invalid referrer header value: " + referrerUrl, e);
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Return information about proxies used to get to the server in typical x-forwarded-for, via, client-ip headers
     */
    public static String getProxyInfo(HttpServletRequest req) {
        // Collects every value of the three headers in this fixed order, one "Name: value" line
        // each ending in CommonConst.NL, and returns null when none are present.
        final StringBuilder info = new StringBuilder();
        final Enumeration<String> xForwardedFor = req.getHeaders("x-forwarded-for");
        while (xForwardedFor.hasMoreElements()) {
            info.append("X-Forwarded-For: ").append(xForwardedFor.nextElement()).append(CommonConst.NL);
        }
        final Enumeration<String> via = req.getHeaders("via");
        while (via.hasMoreElements()) {
            info.append("Via: ").append(via.nextElement()).append(CommonConst.NL);
        }
        final Enumeration<String> clientIp = req.getHeaders("client-ip");
        while (clientIp.hasMoreElements()) {
            info.append("Client-IP: ").append(clientIp.nextElement()).append(CommonConst.NL);
        }
        return (info.length() > 0) ? info.toString() : null;
    }

    public static void addNoCacheHeaders(HttpServletResponse res) {
        // Fixed expiry date in the past, so the response is already expired
        res.addHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
        // addHeader appends instead of replacing, so headers already set stay and two separate
        // Cache-Control headers are sent.
        res.addHeader("Pragma", "no-cache");
        res.addHeader("Cache-Control", "no-store, no-cache, must-revalidate");
        res.addHeader("Cache-Control", "post-check=0, pre-check=0");
    }

    /**
     * Same as {@link HttpServletResponse#sendRedirect(String)} but with encoding of passed URL using {@link HttpServletResponse#encodeRedirectURL(String)}
     *
     * @param url Target location for redirect.
     * @param res Response to send the redirect with.
     * @throws IOException
     */
    public static void redirect(String url, HttpServletResponse res) throws IOException {
        // The URL is encoded first, which may add a session id when URL rewriting is in use. On a
        // committed response the warning is logged and sendRedirect then throws
        // IllegalStateException.
        final String encodedUrl = res.encodeRedirectURL(url);
        if (res.isCommitted()) {
            log.warn("Attempted to redirect to: " + encodedUrl + " when the response has already been committed.");
        }
        res.sendRedirect(encodedUrl);
    }

    /**
     * Returns the first of several values and logs the rest as ignored. Both an absent parameter
     * and an empty array give null. An empty string value is returned as "", not null.
     */
    public static String getRequestParam(String paramName, HttpServletRequest req) {
        final String[] values = getRequestParams(paramName, req);
        if ((values != null) && (values.length != 0)) {
            if (values.length > 1) {
                log.warn("Multiple request parameter (" + paramName + ") values detected: " + StringUtils.dump(values) + ". Disregarding all but the first value.");
            }
            return values[0];
        }
        return null;
    }

    public static String getRequiredRequestParam(String paramName, HttpServletRequest req) {
        // Only null counts as missing, so a parameter sent with an empty value passes this check.
        final String value = getRequestParam(paramName, req);
        if (value == null) {
            throw new WebException("Missing required request parameter: " + paramName);
        }
        return value;
    }

    public static String[] getRequestParams(String paramName, HttpServletRequest req) {
        // Returns the container's raw array, which is null when the parameter is absent.
        return req.getParameterValues(paramName);
    }

    public static String[] getRequiredRequestParams(String paramName, HttpServletRequest req) {
        final String[] values = getRequestParams(paramName, req);
        // Only presence is checked; the values themselves may be empty strings.
        if (values == null) {
            throw new WebException("Missing required request parameters: " + paramName);
        }
        return values;
    }

    public static Integer getRequiredIntRequestParam(String paramName, HttpServletRequest req) {
        final String value = getRequiredRequestParam(paramName, req);
        try {
            // Parses decimal text with an optional sign: "42" gives 42, while " 42", "4.2" and
            // "3000000000" (out of int range) all become WebException with the parse error as
            // cause.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new WebException("Invalid value of required request parameter: " + paramName, e);
        }
    }

    public static Long getRequiredLongRequestParam(String paramName, HttpServletRequest req) {
        final String value = getRequiredRequestParam(paramName, req);
        try {
            // Parses the same way as the int version but accepts the full long range, so
            // "3000000000" succeeds here.
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            throw new WebException("Invalid value of required request parameter: " + paramName, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getRequestAttribute(String name, HttpServletRequest req) {
        // The unchecked cast does no runtime check here, as with the other attribute getters.
        return (T) req.getAttribute(name);
    }

    /**
     * Update or set new Request Attribute if required.
     * @param name Name of attribute to set or update in request.
     * @param newValue If provided - stored in request (replaces previous value of attribute).
     * If <b>null</b> passed then that Attribute is removed from request.
     * @param req Request to operate on.
     * @return Returns previous value of request attribute with specified name.
     */
    @SuppressWarnings("unchecked")
    public static <T> T setRequestAttribute(String name, T newValue, HttpServletRequest req) {
        // Follows the same compare, set or remove pattern as setSessionAttribute, returning the
        // previous value.
        final T oldValue = (T) req.getAttribute(name);
        if (newValue != null) {
            if (!newValue.equals(oldValue)) {
                req.setAttribute(name, newValue);
            }
        } else { // newValue == null
            if (oldValue != null) {
                req.removeAttribute(name);
            }
        }
        return oldValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getRequiredRequestAttribute(String attrName, HttpServletRequest req) {
        // Under erasure the cast is a no-op, so null is the only thing checked; a wrong type fails
        // at the caller.
        final T obj = (T) req.getAttribute(attrName);
        if (obj == null) {
            throw new WebException("Missing required request attribute: " + attrName);
        } else {
            return obj;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getRequiredSessionAttribute(String attrName, HttpSession session) {
        // Same as getRequiredRequestAttribute, but reads from the session.
        final T obj = (T) session.getAttribute(attrName);
        if (obj == null) {
            throw new WebException("Missing required session attribute: " + attrName);
        } else {
            return obj;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getRequiredContextAttribute(String attrName, ServletContext servletContext) {
        // Casting after the null check has the same effect as casting before it, because the cast
        // is unchecked either way.
        final Object obj = servletContext.getAttribute(attrName);
        if (obj == null) {
            throw new WebException("Missing required context attribute: " + attrName);
        } else {
            return (T) obj;
        }
    }

    /**
     * Returns whether the request was forwarded or included, detected by the request dispatcher attributes
     * <code>javax.servlet.forward.request_uri</code> and <code>javax.servlet.include.request_uri</code>.
     */
    public static boolean isForwardOrInclude(HttpServletRequest request) {
        // The request dispatcher sets these attributes during a forward or include, so either one
        // being present is enough.
        final String forwardURI = (String) request.getAttribute(WebConst.REQATTR_JAVAX_FORWARD_URI);
        final String includeURI = (String) request.getAttribute(WebConst.REQATTR_JAVAX_INCLUDE_URI);
        return (forwardURI != null) || (includeURI != null);
    }

    /**
     * Returns the If-None-Match request header value with a trailing "-gzip" suffix removed.
     *
     * @param request
     * @return {@link String} or {@code null} if no such header
     */
    public static String getIfNoneMatchRequestHeader(HttpServletRequest request) {
        // Removes exactly one trailing, case-sensitive "-gzip": "abc-gzip" gives "abc",
        // "abc-gzip-gzip" gives "abc-gzip", and "abc-GZIP" is unchanged. With a list of values,
        // only the end of the whole header is checked.
        final String ifNoneMatch = request.getHeader("If-None-Match");
        if (ifNoneMatch == null) {
            return null;
        } else {
            if (ifNoneMatch.endsWith(IF_NONE_MATCH_REQUEST_HEADER_SUFFIX_GZIP)) {
                return ifNoneMatch.substring(0, ifNoneMatch.length() - IF_NONE_MATCH_REQUEST_HEADER_SUFFIX_GZIP.length());
            } else {
                return ifNoneMatch;
            }
        }
    }

    public static File getTempDir(ServletContext servletContext) {
        // Returns null when the attribute is unset. A stored value that is not a File fails with
        // ClassCastException at this return, where the inferred File type is cast.
        return getContextAttribute(WebConst.CTXATTR_TEMP_DIR, servletContext);
    }

}
