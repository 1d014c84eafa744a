/*
 * Chooses a request's character encoding from the request and its already-picked locale.
 */
package com.fenrilin.common.web.stripes.i18n;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public interface IRequestEncodingSelector {
	
	public String getEncodingForRequest(HttpServletRequest request, Locale locale);

}
