package com.fenrilin.common.web.filter.history;

import com.fenrilin.common.web.WebUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Tracks page view history and stores it in the HTTP session in the attribute {@code _sl.req_hist_tracker}.
 *
 * @see RequestHistoryTracker
 */
public class RequestHistoryTrackerFilter implements Filter
{
	//
	// Constants
	//
	
	/** Logger. */
	private static final Logger log = LoggerFactory.getLogger(RequestHistoryTrackerFilter.class);
	
	/** Request history tracker session attribute name. */
	private static final String SESATTR_REQUEST_HISTORY_TRACKER = "_sl.req_hist_tracker";
	
	
	//
	// Fields
	//
	
	/** Maximum number of page views to retain. */
	private int maxHistoryLength;
	
	/** Filter config. */
	private FilterConfig cfg;
	
	
	//
	// Static business methods
	//
	
	/**
	 * Returns the request history tracker associated with the current request, or {@code null} if there is none.
	 *
	 * @param request
	 *            the HTTP request.
	 *
	 * @return the request history tracker associated with the current request, or {@code null} if there is none.
	 */
	public static RequestHistoryTracker getRequestHistoryTracker(final HttpServletRequest request)
	{
		// getSession(false) never creates a session, so the lookup starts none.
		final HttpSession session = request.getSession(false);
		return session == null ? null : (RequestHistoryTracker)session.getAttribute(SESATTR_REQUEST_HISTORY_TRACKER);
	}
	
	
	//
	// Properties
	//
	
	/**
	 * @param maxHistoryLength the maxHistoryLength to set
	 */
	@Required
	public void setMaxHistoryLength(final int maxHistoryLength)
	{
		this.maxHistoryLength = maxHistoryLength;
	}
	
	
	//
	// Filter implementation
	//
	
	/**
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException
	{
		this.cfg = filterConfig;
		if (log.isInfoEnabled())
			log.info("Successfully initialized, maxHistoryLength={}", maxHistoryLength);
	}
	
	/**
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
	{
		// Only HTTP requests are tracked, because the tracker relies on request attributes and the
		// session.
		if (request instanceof HttpServletRequest)
		{
			final HttpServletRequest req = (HttpServletRequest)request;
			final HttpServletResponse res = (HttpServletResponse)response;
			
			if (log.isDebugEnabled())
				log.debug("Applying {}  to {}", cfg.getFilterName(), req.getRequestURI());

			// Started is called outside the try, so if it throws, finished is not called for a
			// request that never pushed an ID.
			preDoFilter(req);
			try
			{
				filterChain.doFilter(req, res);
			}
			finally
			{
				// Runs in finally so the ID stack is popped even when the chain throws; otherwise
				// the stack would stay unbalanced for later dispatches.
				postDoFilter(req);
			}
		}
		else
			// not an HTTP request, pass it on without tracking
			filterChain.doFilter(request, response);
	}
	
	/**
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy()
	{
		if (log.isInfoEnabled())
			log.info("Successfully destroyed.");
	}
	
	
	//
	// Private methods
	//

	/**
	 * Registers the current request ID as next in the request ID stack.
	 *
	 * @param req
	 *            the HTTP request.
	 */
	private void preDoFilter(final HttpServletRequest req)
	{
		final RequestHistoryTracker tracker = getOrCreateRequestHistoryTracker(req);
		tracker.requestStarted(req);
	}
	
	/**
	 * Removes the current request ID from the top of the request tracking request ID stack.
	 *
	 * @param req
	 *            the HTTP request.
	 */
	private void postDoFilter(final HttpServletRequest req)
	{
		// Goes through get-or-create because the session may have been invalidated and replaced
		// during the chain; a new tracker then has no request ID stack history, but the stack
		// lives on the request, so the pop still matches.
		final RequestHistoryTracker tracker = getOrCreateRequestHistoryTracker(req);
		tracker.requestFinished(req);
	}

	/**
	 * Returns the request history tracker associated with the given request if there is none in the HTTP session, creates it and sets it in the
	 * HTTP session.
	 *
	 * @param req
	 *            the HTTP request.
	 *
	 * @return the request history tracker associated with the given request.
	 */
	private RequestHistoryTracker getOrCreateRequestHistoryTracker(final HttpServletRequest req)
	{
		final HttpSession session = req.getSession();

		RequestHistoryTracker tracker = getRequestHistoryTracker(req);
		if (tracker == null)
		{
			// Double-checked creation under the session lock so concurrent first requests of one
			// session share one tracker instead of each storing their own.
			synchronized (session)
			{
				tracker = getRequestHistoryTracker(req);
				if (tracker == null)
				{
					tracker = new RequestHistoryTracker(maxHistoryLength);
					WebUtils.setSessionAttribute(SESATTR_REQUEST_HISTORY_TRACKER, tracker, session);
				}
			}
		}
		return tracker;
	}
}
