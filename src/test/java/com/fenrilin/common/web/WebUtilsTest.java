/*
 * Uses Spring's mock request and response to check WebUtils helpers for cookies, host and path
 * parsing, URL building, client addresses and required values, plus the request dump and the
 * thread-local holder of request, response and context.
 */
package com.fenrilin.common.web;

import static org.junit.Assert.*;

import javax.servlet.http.Cookie;

import com.fenrilin.common.web.filter.history.RequestHistoryTrackerFilter;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WebUtilsTest {

    @Test
    public void cookiesAttributesParametersAndUrls() {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/app/shop/list");
        req.setServerName("WWW.Example.com");
        req.setServerPort(8080);
        req.setContextPath("/app");
        req.setServletPath("/shop/list");
        req.setQueryString("a=1");
        req.setCookies(new Cookie("c", "old"), new Cookie("d", "x"));
        req.addParameter("n", "42");
        MockHttpServletResponse res = new MockHttpServletResponse();

        assertEquals("old", WebUtils.getCookieValue("c", req));
        // setCookieValue returns the old value from the request and writes the new one to the
        // response.
        assertEquals("old", WebUtils.setCookieValue("c", "new", 60, req, res));
        assertEquals("new", res.getCookie("c").getValue());
        // a request cookie carries no path: the deleting cookie takes the one that setCookieValue gives
        MockHttpServletResponse gone = new MockHttpServletResponse();
        assertEquals("x", WebUtils.invalidateCookie("d", req, gone));
        assertEquals("/", gone.getCookie("d").getPath());
        // The deleted cookie's name is also recorded in the session's cleanup list.
        assertTrue(SessionSystemData.getData(req).getCookiesToCleanup().contains("d"));

        assertEquals("www", WebUtils.getShortVirtualHost(req));
        assertEquals("shop", WebUtils.getFirstServletPathComponent(req));
        // Servlet path /shop/list splits into its first component, shop, and the rest, /list.
        assertEquals("/list", WebUtils.getServletPathWithoutFirstPathComponent(req));
        // The absolute URL keeps the host's case and the non-default port 8080, and appends the
        // query string.
        assertEquals("http://WWW.Example.com:8080/app/shop/list?a=1", WebUtils.getAbsoluteRequestUrl(req));
        // Here the scheme and host are lowercased, and the default port 80 for http is left out.
        assertEquals("http://example.com/x", WebUtils.createAbsoluteUrl("HTTP", "Example.com", 80, "/x", null));
        assertEquals("/a/b", WebUtils.composePath("a", "/b"));
        req.addHeader("X-Forwarded-For", "203.0.113.7, 10.0.0.1");
        // With X-Forwarded-For set, the first address in the list is taken, not the proxy after
        // it.
        assertEquals("203.0.113.7", WebUtils.getUserAddr(req));
        // asking for the history creates no session
        MockHttpServletRequest noSession = new MockHttpServletRequest();
        assertNull(RequestHistoryTrackerFilter.getRequestHistoryTracker(noSession));
        assertNull(noSession.getSession(false));

        assertEquals(Integer.valueOf(42), WebUtils.getRequiredIntRequestParam("n", req));
        // Each setter returns the previous value, which is null for a new key.
        assertNull(WebUtils.setRequestAttribute("k", "v", req));
        assertEquals("v", WebUtils.getRequiredRequestAttribute("k", req));
        assertNull(WebUtils.setSessionAttribute("s", "v", req.getSession()));
        assertEquals("v", WebUtils.getRequiredSessionAttribute("s", req.getSession()));
    }

    @Test
    public void missingOrBadRequiredValuesGiveWebException() {
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.addParameter("n", "x");
        // Each name picks one required getter. A missing key, or the non-numeric n, must give
        // WebException, and fail names any case that did not throw.
        String[] missing = { "param", "int", "attr", "session", "context" };
        for (String what : missing) {
            try {
                if ("param".equals(what)) WebUtils.getRequiredRequestParam("none", req);
                if ("int".equals(what)) WebUtils.getRequiredIntRequestParam("n", req);
                if ("attr".equals(what)) WebUtils.getRequiredRequestAttribute("none", req);
                if ("session".equals(what)) WebUtils.getRequiredSessionAttribute("none", req.getSession());
                if ("context".equals(what)) WebUtils.getRequiredContextAttribute("none", req.getServletContext());
                fail(what);
            } catch (WebException e) {
                assertNotNull(e.getMessage());
            }
        }
    }

    @Test
    public void dumpAndThreadLocal() {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/x");
        req.getSession().setAttribute("user", "u");
        // The dump lists the method and the session attributes, so both POST and the attribute
        // name must appear.
        String dump = WebDebug.dumpRequest(req);
        assertTrue(dump, dump.contains("Method: POST") && dump.contains("user"));

        MockHttpServletResponse res = new MockHttpServletResponse();
        RequestResponseThreadLocal.set(req, res, req.getServletContext());
        assertSame(req, RequestResponseThreadLocal.getRequest());
        // remove clears the holder for this thread, which isSet confirms.
        RequestResponseThreadLocal.remove();
        assertFalse(RequestResponseThreadLocal.isSet());
    }
}
