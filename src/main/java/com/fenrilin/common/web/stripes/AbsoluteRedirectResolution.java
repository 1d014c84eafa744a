package com.fenrilin.common.web.stripes;

import com.fenrilin.common.web.WebConst;
import com.fenrilin.common.web.WebUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.OnwardResolution;
import net.sourceforge.stripes.action.RedirectResolution;
import net.sourceforge.stripes.controller.FlashScope;
import net.sourceforge.stripes.controller.StripesConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Redirect that always builds a full URL with an explicit scheme and port (443 for SSL, 80
 * otherwise), whatever port the request came in on.
 */
public class AbsoluteRedirectResolution extends OnwardResolution<RedirectResolution> {

	private static final Logger log = LoggerFactory.getLogger(AbsoluteRedirectResolution.class);

	private boolean useSsl;
	private boolean prependContext = true;
	private boolean includeRequestParameters;
	private Collection<ActionBean> beans;

	/**
	 * Creates a new RedirectResolution. The given <tt>url</tt> must be URL which are specified by the
	 * Resolution-convention (absolute or relative URL) and must be percent escaped and not include
	 * any query parameters.
	 * 
	 * @param url a String representing a valid Resolution-URL
	 * @param useSsl whether SSL should be used for this redirect
	 */
	public AbsoluteRedirectResolution(String url, boolean useSsl) {
		super(url);
		this.useSsl = useSsl;
	}

	/**
	 * Creates a new RedirectResolution that will redirect to the specified ActionBean without specifying an event
	 * name.
	 */
	public AbsoluteRedirectResolution(Class<? extends ActionBean> beanType, boolean useSsl) {
		super(beanType);
		this.useSsl = useSsl;
	}

	/**
	 * Creates a new RedirectResolution that will redirect to the specified ActionBean class and event name.
	 */
	public AbsoluteRedirectResolution(Class<? extends ActionBean> beanType, String event, boolean useSsl) {
		super(beanType, event);
		this.useSsl = useSsl;
	}
	
	public AbsoluteRedirectResolution includeRequestParameters(boolean inc) {
		this.includeRequestParameters = inc;
		return this;
	}
	
	/**
	 * Beans are kept in a HashSet, so flashing the same bean twice stores it once.
	 */
	public AbsoluteRedirectResolution flash(ActionBean bean) {
		if (this.beans == null) {
			this.beans = new HashSet<ActionBean>();
		}
		this.beans.add(bean);
		return this;
	}

	/** Overridden to build the proper URL and send a redirect. */
	public void execute(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		// Request parameters are copied before the flash key is added, so "__fsk" is set after the
		// copied request parameters.
		if (this.includeRequestParameters) {
			addParameters(request.getParameterMap());
		}
		
		if (this.beans != null) {
			// Tell the FlashScope that it should preserve the current ActionBeans
			FlashScope flash = FlashScope.getCurrent(request, true);
			for (ActionBean bean : this.beans) {
				flash.put(bean);
			}
		}
		
		// This lookup runs even when no beans were flashed, so a flash scope created earlier in
		// the request still passes its key to the target.
		FlashScope flash = FlashScope.getCurrent(request, false);
		if (flash != null) {
			addParameter(StripesConstants.URL_KEY_FLASH_SCOPE_ID, flash.key());
		}
		
		String url = getUrl(request.getLocale());
		// The context path is prepended unless it is exactly "/"; an empty root context adds
		// nothing either way.
		if (this.prependContext && !"/".equals(request.getContextPath()) ) {
			url = request.getContextPath() + url;
		}

		StringBuilder redirectUrl = new StringBuilder();
		redirectUrl.append(this.useSsl ? WebConst.URL_SCHEME_HTTPS : WebConst.URL_SCHEME_HTTP)
				.append("://")
				.append(WebUtils.getVirtualHost(request))
				.append(':')
				.append(this.useSsl ? WebConst.URL_STANDARD_PORT_HTTPS : WebConst.URL_STANDARD_PORT_HTTP)
				.append(url);
		// Session encoding happens on the absolute URL before normalization, so any session id in
		// the path survives the normalize step.
		url = response.encodeRedirectURL(redirectUrl.toString());
		
		// Fully normalize the URL to not have path components like ".." or "."
		URL normalizedRedirectUrl = WebUtils.normalizeUrl(url);
		
		if (log.isDebugEnabled()) 
			log.debug("Redirecting " + (this.beans == null ? "" : "(w/flashed beans) ") + 
					"to URL: " + normalizedRedirectUrl);

		response.sendRedirect(normalizedRedirectUrl.toString());
	}

}
