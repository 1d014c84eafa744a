/*
 * Lists the supported locales and picks one locale for each incoming request.
 */
package com.fenrilin.common.web.stripes.i18n;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public interface IRequestLocaleSelector {
	
	public List<Locale> getSupportedLocales();

	public Locale getLocaleForRequest(HttpServletRequest request);

}
