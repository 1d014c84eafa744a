package com.fenrilin.common.web.stripes.interceptor;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.controller.ExecutionContext;
import net.sourceforge.stripes.controller.Interceptor;
import net.sourceforge.stripes.controller.Intercepts;
import net.sourceforge.stripes.controller.LifecycleStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * 
 * Interceptor providing SLF4J MDC instrumentation.
 * 
 */
@Intercepts({ LifecycleStage.RequestInit, LifecycleStage.RequestComplete })
public class MdcInterceptor implements Interceptor {
	private static final Logger log = LoggerFactory.getLogger(MdcInterceptor.class);

	// key for HTTP session id
   	private static final String MDC_KEY_SESSION_ID = "sessionId";

	// key for servlet path (controller mapping without context path and parameters)
   	private static final String MDC_KEY_SERVLET_PATH = "servletPath";
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Resolution intercept(ExecutionContext context) throws Exception {

		if (context.getLifecycleStage() == LifecycleStage.RequestInit) {
			Map<String, String> mdcMap = getMdcValues(context);
			if (mdcMap != null) {				
				// The map replaces the thread's whole MDC, dropping any earlier entries on this
				// pooled thread.
				MDC.setContextMap(mdcMap);
			}
		}
		else if (context.getLifecycleStage() == LifecycleStage.RequestComplete) {
			// Clears the MDC so values do not leak to the next request served by the same thread.
			MDC.clear();
		}
		return context.proceed();
	}

	/**
	 * Extracts values to be included in MDC from the current request.
	 * 
	 * @param context execution context
	 * @return map containing MDC values, null if no values available
	 */
	protected Map<String, String> getMdcValues(ExecutionContext context) {
		
		HttpServletRequest req = context.getActionBeanContext().getRequest();
		
		// getSession(true) creates a session if none exists, so every request passing here ends up
		// with a session.
		HttpSession session = req.getSession(true);
		
		Map<String, String> mdcMap = new HashMap<String, String>();
		
		mdcMap.put(MDC_KEY_SESSION_ID, session.getId());
		mdcMap.put(MDC_KEY_SERVLET_PATH, req.getServletPath());
		
		// Never null here; subclasses may return null to leave the MDC unset.
		return mdcMap;
	}

}
