/*
 * Base for monitoring pages: each request runs the subclass's checks and then forwards to the
 * monitor JSP.
 */
package com.fenrilin.common.web.stripes.action.system;

import com.fenrilin.common.web.stripes.action.ActionBase;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@UrlBinding("/Monitor.action")
public abstract class MonitorActionBase extends ActionBase
{
	private static final Logger log = LoggerFactory.getLogger(MonitorActionBase.class);


	public MonitorActionBase() { }


	@DefaultHandler
	public Resolution onDefault()
	{
		// Runs before the forward, so an exception thrown here ends the request and the monitor
		// page is not shown.
		performChecks();

		return getResolutionHelper().forward("/WEB-INF/jsp/system/monitor.jsp");
	}


	/**
	 * Subclasses put their checks here; it is called once for each request.
	 */
	protected abstract void performChecks();

}
