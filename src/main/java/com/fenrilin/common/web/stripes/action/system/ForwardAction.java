/*
 * Handles a request whose required target parameter names a resource path and forwards to that
 * path inside the application. The path is normalised and upper-cased only to test it; the forward
 * itself is given the target as received, and targets under the two protected folders get the
 * not-found page instead.
 */
package com.fenrilin.common.web.stripes.action.system;

import com.fenrilin.common.web.stripes.action.ActionBase;

import java.util.Locale;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.validation.Validate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@UrlBinding("/Forward.action")
public class ForwardAction extends ActionBase
{
	private static final Logger log = LoggerFactory.getLogger(ForwardAction.class);


	/**
	 * Marked required, so Stripes validation has to pass before the handler runs; the handler does
	 * no null check of its own.
	 */
	@Validate(required = true)
	private String target;


	@DefaultHandler
	public Resolution onDefault()
	{
		// the container's protected folders are not served to clients, so they are not forwarded to
		String path = StringUtils.cleanPath("/" + target).replaceAll("/+", "/").toUpperCase(Locale.ENGLISH);
		// The check runs on the normalised copy so that other spellings of the same folder are
		// also caught: "web-inf//a.jsp" becomes "/WEB-INF/A.JSP", and "x/../WEB-INF/a" is
		// collapsed by cleanPath to "/WEB-INF/a".
		if (path.startsWith("/WEB-INF") || path.startsWith("/META-INF"))
			return getResolutionHelper().errorPageNotFound();

		return getResolutionHelper().forward(target);
	}


	public String getTarget() { return this.target; }

	public void setTarget(String target) { this.target = target; }

}
