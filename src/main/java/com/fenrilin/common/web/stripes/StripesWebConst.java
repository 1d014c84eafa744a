/*
 * Request parameter names for auto-redirect, plus paths of system JSP pages under WEB-INF.
 */
package com.fenrilin.common.web.stripes;

public interface StripesWebConst
{
	String REQPAR_AUTO_REDIRECT_TARGET_URL = "target";
	String REQPAR_AUTO_REDIRECT_TIMEOUT = "timeout";


	/**
	 * ActionBase forwards here when validation fails and the request has no source page.
	 */
	String SYSTEM_PAGE_NO_SOURCE = "/WEB-INF/jsp/system/no_source_page.jsp";

	/**
	 * This page is used to implement auto-redirect.
	 */
	String SYSTEM_PAGE_REDIRECT = "/WEB-INF/jsp/system/redirect.jsp";

	String SYSTEM_PAGE_SNOOP = "/WEB-INF/jsp/system/snoop.jsp";
}
