/*
 * Keeps the current thread's servlet request, response and context in static thread-locals so code
 * that was not handed those objects can still fetch them. A caller must store all three with set
 * before any getter runs; each getter asserts its value is present, so reading on a thread where
 * set was never called, or after remove, fails with Spring's IllegalArgumentException instead of
 * returning null. remove clears all three, so a pooled thread reused for another task does not see
 * objects left from an earlier request.
 */
package com.fenrilin.common.web;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Maintains thread-locals for HTTP servlet request, servlet response, and servlet context.
 */
public final class RequestResponseThreadLocal {
    private static final Logger log = LoggerFactory.getLogger(RequestResponseThreadLocal.class);
    private static ThreadLocal<HttpServletRequest> threadLocalRequest = new ThreadLocal<HttpServletRequest>();
    private static ThreadLocal<HttpServletResponse> threadLocalResponse = new ThreadLocal<HttpServletResponse>();
    private static ThreadLocal<ServletContext> threadLocalContext = new ThreadLocal<ServletContext>();

    private RequestResponseThreadLocal() {
    }

    public static HttpServletRequest getRequest() {
        HttpServletRequest rv = threadLocalRequest.get();
        Assert.notNull(rv, "Request thread-local not set.");
        if (log.isDebugEnabled()) {
            log.debug("Returning request thread-local value: " + rv);
        }
        return rv;
    }

    public static HttpServletResponse getResponse() {
        HttpServletResponse rv = threadLocalResponse.get();
        Assert.notNull(rv, "Response thread-local not set.");
        if (log.isDebugEnabled()) {
            log.debug("Returning response thread-local value: " + rv);
        }
        return rv;
    }

    public static ServletContext getContext() {
        ServletContext rv = threadLocalContext.get();
        Assert.notNull(rv, "Servlet context thread-local not set.");
        if (log.isDebugEnabled()) {
            log.debug("Returning servlet context thread-local value: " + rv);
        }
        return rv;
    }

    /**
     * True only when all three values are present, so callers can test before using getters that
     * would otherwise throw.
     */
    public static boolean isSet() {
        return threadLocalRequest.get() != null && threadLocalResponse.get() != null && threadLocalContext.get() != null;
    }

    /**
     * With debug logging on, the message calls request.getServletPath(), so a null request throws
     * NullPointerException before anything is stored; with debug off, nulls are stored and only
     * the later getters fail.
     */
    public static void set(HttpServletRequest request, HttpServletResponse response, ServletContext ctx) {
        if (log.isDebugEnabled()) {
            log.debug("Setting request/response thread-local." +
                    " Request: " + request + " (" + request.getServletPath() + ")" +
                    ", response: " + response +
                    ", servlet context: " + ctx);
        }
        // The three values are stored independently, so a set call that throws partway leaves the
        // earlier ones in place.
        threadLocalRequest.set(request);
        threadLocalResponse.set(response);
        threadLocalContext.set(ctx);
    }

    /**
     * Clears all three values whether or not they were set; the debug line is written only when
     * both request and response are still present.
     */
    public static void remove() {
        if (log.isDebugEnabled()) {
            HttpServletRequest request = threadLocalRequest.get();
            HttpServletResponse response = threadLocalResponse.get();
            if (request != null && response != null) {
                log.debug("Rremoving request/response thread-local." +
                        " Request: " + request + " (" + request.getServletPath() + ")" +
                        ", response: " + response);
            }
        }
        threadLocalRequest.remove();
        threadLocalResponse.remove();
        threadLocalContext.remove();
    }
}
