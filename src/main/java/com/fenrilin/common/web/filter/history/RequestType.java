package com.fenrilin.common.web.filter.history;

/**
 * Request type.
 */
public enum RequestType
{
	/** Normal request. */
	NORMAL, 
	
	/** Forwarded request. */
	FORWARD,
	
	/** Included request. */
	INCLUDE;
}
