/*
 * Scheme choice for ResolutionHelper.absoluteUrl, where USE_CURRENT follows request.isSecure().
 */
package com.fenrilin.common.web.stripes;

public enum ResolutionScheme {
	
	FORCE_HTTP,
	FORCE_HTTPS,
	USE_CURRENT;
	
}
