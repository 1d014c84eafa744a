package com.fenrilin.common.web.filter.history;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.type.CircularBuffer;
import com.fenrilin.common.type.UnsynchStack;
import com.fenrilin.common.web.WebException;
import com.fenrilin.common.web.WebUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Keeps a history of requests (including forwards and includes. Note: <code>REQUEST</code> dispatcher is 
 * <i>not</i> considered a forward.</p>
 * 
 * <p><i>This class is serializable but should not be serialized since its purpose is mainly debugging/testing.</i></p>
 */
public class RequestHistoryTracker implements Serializable
{
	//
	// Constants
	//
	
	/** Logger. */
	private static final Logger log = LoggerFactory.getLogger(RequestHistoryTracker.class);
	
	/** Name of the request attribute which stores a stack of request ID numbers. */
	protected static final String REQATTR_REQUEST_ID_STACK = "_req_hist_tracker.id_stack";
	
	
	//
	// Fields
	//
	
	/** The last ID of a request enlisted for tracking. */
	private AtomicInteger lastReqID = new AtomicInteger(0);
	
	/** The list of requests in the order in which they were created (<b>not</b> the order in which they were completed. */
	private CircularBuffer<RequestHistoryItem> historyBuffer;
	
	
	//
	// Construction
	//
	
	/**
	 * Creates a new instance.
	 * 
	 * @param maxLength the maximum number of items to retain.
	 */
	public RequestHistoryTracker(final int maxLength)
	{
		super();
		historyBuffer = new CircularBuffer<RequestHistoryItem>(maxLength);
	}
	
	
	//
	// Business methods
	//
	
	/**
	 * Should be called when a request in the filter chain was started.
	 * 
	 * @param request the request.
	 */
	public void requestStarted(final HttpServletRequest request)
	{
		final long startedAt = System.currentTimeMillis();
		
		// Stays null only for the outermost dispatch of a request; a nested forward or include
		// finds the stack already attached and takes its top as parent.
		Integer parentReqID = null;
		final Integer reqID = getNextRequestID();
		UnsynchStack<Integer> reqIDs = (UnsynchStack<Integer>)request.getAttribute(REQATTR_REQUEST_ID_STACK);
		if (reqIDs == null)
		{
			reqIDs = new UnsynchStack<Integer>();
			request.setAttribute(REQATTR_REQUEST_ID_STACK, reqIDs);
		}
		else
		{
			// An attached but empty stack means finished calls outnumbered started calls, because
			// requestFinished removes the attribute once the stack empties.
			if (reqIDs.isEmpty())
				throw new WebException("Request ID stack is empty.");
			parentReqID = reqIDs.peek();
		}
		
		// Pushed before the item is built because RequestHistoryItem reads its own ID from the top
		// of this stack.
		reqIDs.push(reqID);
		if (parentReqID == null)
		{
			final RequestHistoryItem item = new RequestHistoryItem(request);
			item.setStartedAt(startedAt);
			historyBuffer.add(item);
		}
		else
		{
			// If the parent has already been evicted from the bounded buffer, the nested request
			// is silently not recorded, though its ID stays on the stack so finish calls still
			// pair up.
			final RequestHistoryItem parentItem = lookupByRequestID(parentReqID);
			if (parentItem != null)
			{
				final RequestHistoryItem item = new RequestHistoryItem(request);
				item.setStartedAt(startedAt);
				parentItem.addSubItem(item);
			}
		}
	}
	
	/**
	 * Should be called when a request in the filter chain was finished.
	 * 
	 * @param request the request.
	 */
	public void requestFinished(final HttpServletRequest request)
	{
		final long finishedAt = System.currentTimeMillis();
		
		final UnsynchStack<Integer> reqIDs = (UnsynchStack<Integer>)WebUtils.getRequiredRequestAttribute(REQATTR_REQUEST_ID_STACK, request);
		if (reqIDs.isEmpty())
			throw new WebException("Request ID stack is empty.");
		
		// Each finish pops exactly one ID, matching the one push in requestStarted; the filter's
		// finally block keeps them paired even when the chain throws.
		final Integer reqID = reqIDs.pop();
		if (reqID != null)
		{
			final RequestHistoryItem item = lookupByRequestID(reqID);
			if (item != null)
				item.setFinishedAt(finishedAt);
		}
		else if (log.isWarnEnabled())
			log.warn("Null request ID in the request ID stack: {}", reqIDs);

		// Removing the attribute when the outermost request finishes lets a later dispatch of the
		// same request object start a fresh top-level item.
		if (reqIDs.isEmpty())
			request.removeAttribute(REQATTR_REQUEST_ID_STACK);
	}
	
	
	//
	// Reporting
	//
	
	/**
	 * Returns an iterator over tracked requests.
	 *   
	 * @return an iterator over tracked requests.
	 */
	@SuppressWarnings("unused")
	public Iterator<RequestHistoryItem> getHistoryIterator()
	{
		return historyBuffer.iterator();
	}
	
	/**
	 * Returns the request history item with the given request ID.
	 * 
	 * @param requestID
	 *            the original ID of the request (given upon request started).
	 * 
	 * @return the request history item with the given request ID, or {@code null} if there is no such.
	 */
	private RequestHistoryItem lookupByRequestID(final Integer requestID)
	{
		// Linear search over the buffer and, depth first, over each item's sub-items; cost grows
		// with history length times nesting.
		for (Iterator<RequestHistoryItem> i = getHistoryIterator(); i.hasNext();)
		{
			RequestHistoryItem item = i.next();
			if (requestID.equals(item.getRequestID()))
				return item;
			
			item = lookupByRequestID(requestID, item.getSubItems());
			if (item != null)
				return item;
		}
		return null;
	}
	
	/**
	 * Returns the request history item with the given request from the given list.
	 * 
	 * @param requestID
	 *            the original ID of the request (given upon request started).
	 * @param items
	 *            a list of request items.
	 * 
	 * @return the request history item with the given request ID, or {@code null} if there is no such.
	 */
	private RequestHistoryItem lookupByRequestID(final Integer requestID, final List<RequestHistoryItem> items)
	{
		// Scans newest sub-items first, since the active nested request is usually the most
		// recently added.
		for (int i = items.size() - 1; i >= 0; i--)
		{
			RequestHistoryItem item = items.get(i);
			if (requestID.equals(item.getRequestID()))
				return item;
			
			item = lookupByRequestID(requestID, item.getSubItems());
			if (item != null)
				return item;
		}
		return null;
	}
	
	/**
	 * Returns the next request ID for a tracked request.
	 * 
	 * @return the next request ID for a tracked request.
	 */
	private Integer getNextRequestID()
	{
		// IDs are unique per tracker (per session), start at 1 and are never reused; the atomic
		// counter keeps them unique across concurrent requests in one session.
		return lastReqID.addAndGet(1);
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		final Iterator<RequestHistoryItem> i = getHistoryIterator();
		boolean hasAtLeastOne = i.hasNext();
		// A non-empty history opens with a newline so multi-line output starts on its own line; an
		// empty one prints "{}".
		if (hasAtLeastOne)
		{
			sb.append(CommonConst.NL);
			sb.append('{').append(CommonConst.NL); 
		}
		else
			sb.append('{');
		
		while (i.hasNext())
		{
			sb.append(i.next()).append(CommonConst.NL);
			if (i.hasNext())
				sb.append(CommonConst.NL);
		}
		sb.append('}');

		return sb.toString();
	}           
}
