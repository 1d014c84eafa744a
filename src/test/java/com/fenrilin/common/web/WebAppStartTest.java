/*
 * Starts the real web app once for the class with three extra servlets and checks what web.xml
 * sets up. A request to /test/forward forwards to /test/include, which includes /test/history;
 * that servlet prints the request history as nested text, so one later request shows how forwards
 * and includes were recorded.
 */
package com.fenrilin.common.web;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fenrilin.common.web.filter.history.RequestHistoryItem;
import com.fenrilin.common.web.filter.history.RequestHistoryTrackerFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app as web.xml starts it: the provider listener, the Spring context and the two filters.
 */
public class WebAppStartTest {
    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
        // BC is removed first, so the provider listener in web.xml inserts it afresh and
        // listenerRegistersTheProviderAtItsPosition sees where the listener put it.
        Security.removeProvider("BC");
        server = new WebAppServer()
                .withServlet(new HttpServlet() {
                    @Override
                    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
                        req.getRequestDispatcher("/test/include").forward(req, res);
                    }
                }, "/test/forward")
                .withServlet(new HttpServlet() {
                    @Override
                    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
                        req.getRequestDispatcher("/test/history").include(req, res);
                    }
                }, "/test/include")
                .withServlet(new HttpServlet() {
                    @Override
                    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
                        StringBuilder sb = new StringBuilder();
                        // Reads the history from the tracker that the filter keeps for this
                        // request.
                        for (Iterator<RequestHistoryItem> i = RequestHistoryTrackerFilter.getRequestHistoryTracker(req).getHistoryIterator(); i.hasNext();) {
                            append(sb, i.next());
                        }
                        res.getWriter().print(sb);
                    }
                }, "/test/history")
                .start();
    }

    /**
     * Writes each item as its type and URI followed by its sub-items in braces, recursing, so a
     * forward that includes shows as FORWARD /a{INCLUDE /b{}}.
     */
    private static void append(StringBuilder sb, RequestHistoryItem item) {
        sb.append(item.getRequestType()).append(' ').append(item.getRequestURI()).append('{');
        for (RequestHistoryItem sub : item.getSubItems()) {
            append(sb, sub);
        }
        sb.append('}');
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void listenerRegistersTheProviderAtItsPosition() {
        // In the listener's own test, position 1 lands at index 0, so index 1 here is the second
        // slot.
        assertEquals("BC", Security.getProviders()[1].getName());
    }

    @Test
    public void responsesCarryTheConfiguredHeaders() throws Exception {
        // The first request starts the session, whose cookie makes Jetty reset Expires.
        WebAppServer.body(server.open("/test/history"));
        HttpURLConnection con = server.open("/test/history");
        assertEquals(200, con.getResponseCode());
        assertEquals("no-cache", con.getHeaderField("Cache-Control"));
        List<String> servedBy = new ArrayList<String>();
        // Header keys start at index 1 because index 0 is the status line; the loop collects every
        // X-Served-By value in order, so the two expected values must both appear.
        for (int i = 1; con.getHeaderFieldKey(i) != null; i++) {
            if ("X-Served-By".equals(con.getHeaderFieldKey(i))) {
                servedBy.add(con.getHeaderField(i));
            }
        }
        assertEquals(Arrays.asList("Security", "Security web app"), servedBy);
        // Expires must lie more than 23 hours ahead; the raw header text serves as the failure
        // message.
        assertTrue(con.getHeaderField("Expires"), con.getHeaderFieldDate("Expires", 0) > System.currentTimeMillis() + 23 * 3600 * 1000L);
    }

    @Test
    public void historyNestsForwardsAndIncludes() throws Exception {
        WebAppServer.body(server.open("/test/forward"));
        String history = WebAppServer.body(server.open("/test/history"));
        // startsWith allows older entries after these. The newest request comes first, then the
        // forward, whose sub-items nest the include and the inner history request.
        assertTrue(history, history.startsWith("NORMAL /test/history{}NORMAL /test/forward{FORWARD /test/include{INCLUDE /test/history{}}}"));
    }
}
