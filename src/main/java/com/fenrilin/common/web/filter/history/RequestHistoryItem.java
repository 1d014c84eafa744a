package com.fenrilin.common.web.filter.history;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.DateTimeUtils;
import com.fenrilin.common.type.UnsynchStack;
import com.fenrilin.common.web.WebConst;
import com.fenrilin.common.web.WebUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Represents an unique request tracked by {@link RequestHistoryTracker}.
 * 
 * <p><i>This class is serializable but should not be serialized since its purpose is mainly debugging/testing.</i></p>
 */
public class RequestHistoryItem implements Serializable
{
	//
	// Constants
	//
	
	/** Sign that marks a forwarded request. */ 
	private static final String FORWARD_SIGN = "F";
	
	/** Sign that marks an included request. */ 
	private static final String INCLUDE_SIGN = "I";
	
	
	//
	// Fields
	//
	
	/** Time when the request was known to start (when the request tracking starts). */
	private long startedAt;
	
	/** Time when the request was known to finish (when the request tracking finishes). */
	private long finishedAt;
	
	/** Request ID. */
	private Integer requestID;
	
	/** Request type (normal/forwarded/included). */
	private RequestType requestType = RequestType.NORMAL;
	
	/** The host on which the request is executed, as server name and port. */
	private String host;
	
	/** Request method. */
	private String method;
	
	/** Request URI. */
	private String requestURI;
	
	/** Query string. */
	private String queryString;
	
	/** Sub-items, typically forwarded or included requests. */
	private List<RequestHistoryItem> subItems = new ArrayList<RequestHistoryItem>();
	
	
	//
	// Construction
	//
	
	/**
	 * Creates a new instance from the given request.
	 * 
	 * @param request the HTTP request.
	 */
	RequestHistoryItem(final HttpServletRequest request)
	{
		super();
		
		// The tracker pushes this request's ID before constructing the item, so the top of the
		// stack is this request's own ID, not its parent's.
		final UnsynchStack<Integer> reqIDs = (UnsynchStack<Integer>)WebUtils.getRequiredRequestAttribute(RequestHistoryTracker.REQATTR_REQUEST_ID_STACK, request);
		this.requestID = reqIDs.peek();
		
		// host as server name and port
		this.host = request.getServerName() + ':' + request.getServerPort();
		this.method = request.getMethod();
		this.requestURI = request.getRequestURI();
		
		// check whether included
		final String includeURI = (String)request.getAttribute(WebConst.REQATTR_JAVAX_INCLUDE_URI);
		// Include is checked before forward because an included request inside a forward carries
		// both attributes; the include URI replaces the container URI, which still reports the
		// outer request.
		if (includeURI != null)
		{
			this.requestURI = includeURI;
			this.requestType = RequestType.INCLUDE;
		}
		else
		{
			// For a forward the container URI is already the forward target, so only the type
			// changes here.
			final String forwardURI = (String)request.getAttribute(WebConst.REQATTR_JAVAX_FORWARD_URI);
			if (forwardURI != null)
				this.requestType = RequestType.FORWARD;
		}
		
		// query string
		this.queryString = request.getQueryString();
	}
	
	/**
	 * Returns the time when the request was started (request tracking started).
	 * 
	 * @return the time when the request was started (request tracking started).
	 */
	@SuppressWarnings("unused")
	public long getStartedAt()
	{
		return startedAt;
	}
	
	/**
	 * Sets the time when the request was started (request tracking started).
	 * 
	 * @param startedAt the time to set.
	 */
	public void setStartedAt(final long startedAt)
	{
		this.startedAt = startedAt;
	}
	
	/**
	 * Returns the time when the request was known to finish (request tracking stopped).
	 * 
	 * @return the time when the request was known to finish (request tracking stopped). 
	 */
	@SuppressWarnings("unused")
	public long getFinishedAt()
	{
		return finishedAt;
	}
	
	/**
	 * Sets the time when the request was known to finish (request tracking stopped).
	 * 
	 * @param finishedAt the time to set. 
	 */
	public void setFinishedAt(final long finishedAt)
	{
		this.finishedAt = finishedAt;
	}
	
	
	/**
	 * Returns the request ID. 
	 * 
	 * @return the request ID.
	 */
	public Integer getRequestID()
	{
		return requestID;
	}
	
	/**
	 * Returns the requestURI.
	 * 
	 * @return the requestURI.
	 */
	@SuppressWarnings("unused")
	public String getRequestURI()
	{
		return requestURI;
	}
	
	/**
	 * Returns the request type.
	 * 
	 * @return the request type.
	 */
	@SuppressWarnings("unused")
	public RequestType getRequestType()
	{
		return requestType;
	}
	
	/**
	 * Returns the sub items, typically forwards/includes.
	 * 
	 * @return the sub items, typically forwards/includes.
	 */
	@SuppressWarnings("unused")
	public List<RequestHistoryItem> getSubItems()
	{
		return subItems;
	}
	
	/**
	 * Adds the given sub item.
	 * 
	 * @param subItem the sub-item to add.
	 */
	public void addSubItem(final RequestHistoryItem subItem)
	{
		subItems.add(subItem);
	}
	
	
	@Override
	public String toString()
	{
		return toString(new StringBuilder(), 0).toString();
	}
	
	/**
	 * Appends recursively into one shared builder; each nesting level adds two spaces of indent,
	 * so a forward inside an include starts four spaces in.
	 */
	private StringBuilder toString(final StringBuilder sb, final int indent)
	{
		indent(sb, indent);
		
		if (requestType == RequestType.NORMAL)
		{
			sb.append('[');
			// Zero means a timestamp was never set, so an unfinished request prints "n/a" rather
			// than a negative or epoch-sized duration.
			if (startedAt != 0 && finishedAt != 0)
				sb.append(DateTimeUtils.formatDurationSSmm(finishedAt - startedAt));
			else
				sb.append("n/a");
			sb.append(']').append(" ");
		}
		else
		{
			// Non-normal items get a one-letter prefix, for example "F [..] 7 host:8080 GET /a".
			if (requestType == RequestType.FORWARD)
				sb.append(FORWARD_SIGN);
			else if (requestType == RequestType.INCLUDE)
				sb.append(INCLUDE_SIGN);
			sb.append(" ");
			
			sb.append('[');
			if (startedAt != 0 && finishedAt != 0)
				sb.append(DateTimeUtils.formatDurationSSmm(finishedAt - startedAt));
			else
				sb.append("n/a");
			sb.append(']').append(" ");
		}
		
		sb.append(requestID != null ? requestID.toString() : "n/a").append(" ");
		sb.append(host != null ? host : "n/a").append(" ");
		sb.append(method).append(" ");
		sb.append(requestURI);
		if (queryString != null)
			sb.append('?').append(queryString);

		// Sub-items start on a new line each, so the whole tree renders as one multi-line string
		// with no trailing newline.
		if (!subItems.isEmpty())
		{
			for (RequestHistoryItem subItem : subItems)
			{
				sb.append(CommonConst.NL);
				subItem.toString(sb, indent + 2);
			}
		}
		
		return sb;
	}
	
	private void indent(final StringBuilder sb, final int indent)
	{
		for (int i = 0; i < indent; i++)
			sb.append(" ");
	}
}
