/*
 * Shows an intermediate redirect page for a required target, with an optional timeout. Before it
 * forwards to the shared redirect page, it adds one localized instruction message naming the
 * target. The message goes in at the same severity as the messages already in the request.
 */
package com.fenrilin.common.web.stripes.action.system;

import com.fenrilin.common.web.stripes.StripesWebConst;
import com.fenrilin.common.web.stripes.action.ActionBase;
import com.fenrilin.common.web.stripes.msg.MessagesUtils;

import javax.servlet.http.HttpServletRequest;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.validation.Validate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@UrlBinding("/Redirect.action")
public class RedirectAction extends ActionBase
{
	private static final Logger log = LoggerFactory.getLogger(RedirectAction.class);


	@Validate(required = true)
	private String target;

	/**
	 * Optional, so it may be left unbound. A null value selects the message key without a timeout
	 * and a non-null value selects the key with one.
	 */
	private Integer timeout;


	public RedirectAction() { }


	@DefaultHandler
	public Resolution onAutoRedirect()
	{
		HttpServletRequest req = getRequest();

		// The two branches differ only in the message key and in whether the timeout is passed as
		// the first format argument ahead of the target.
		if (timeout == null) {
			// Severity is taken from the highest level already present, checked as error, then
			// warning, then info. If errors exist, the instruction is added as an error too. With
			// no messages at all it falls through to info, so exactly one message is added each
			// time.
			if (MessagesUtils.hasAppErrorMessages(req))
				addLocalizedAppError("instructionsWithoutTimeout", this.target);
			else if (MessagesUtils.hasAppWarningMessages(req))
				addLocalizedAppWarning("instructionsWithoutTimeout", this.target);
			else if (MessagesUtils.hasAppInfoMessages(req))
				addLocalizedAppInfo("instructionsWithoutTimeout", this.target);
			else
				addLocalizedAppInfo("instructionsWithoutTimeout", this.target);
		} else {
			// Same choice of severity as above. The arguments are ordered timeout then target, for
			// example (5, "/Home.action").
			if (MessagesUtils.hasAppErrorMessages(req))
				addLocalizedAppError("instructionsWithTimeout", this.timeout, this.target);
			else if (MessagesUtils.hasAppWarningMessages(req))
				addLocalizedAppWarning("instructionsWithTimeout", this.timeout, this.target);
			else if (MessagesUtils.hasAppInfoMessages(req))
				addLocalizedAppInfo("instructionsWithTimeout", this.timeout, this.target);
			else
				addLocalizedAppInfo("instructionsWithTimeout", this.timeout, this.target);
		}

		// Forwards rather than redirects, so the messages added above stay in the request that the
		// redirect page renders.
		return getResolutionHelper().forward(StripesWebConst.SYSTEM_PAGE_REDIRECT);
	}


	public String getTarget() { return this.target; }

	public void setTarget(String target) { this.target = target; }

	public Integer getTimeout() { return this.timeout; }
	public void setTimeout(Integer timeout) { this.timeout = timeout; }

}
