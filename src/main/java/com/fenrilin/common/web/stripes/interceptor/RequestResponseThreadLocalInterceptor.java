/*
 * Binds the current request, response and servlet context to RequestResponseThreadLocal at
 * RequestInit and unbinds them at RequestComplete. This lets code outside action beans reach them
 * while the request is being handled.
 */
package com.fenrilin.common.web.stripes.interceptor;

import com.fenrilin.common.web.RequestResponseThreadLocal;

import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.controller.ExecutionContext;
import net.sourceforge.stripes.controller.Interceptor;
import net.sourceforge.stripes.controller.Intercepts;
import net.sourceforge.stripes.controller.LifecycleStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for initializing and removing {@link RequestResponseThreadLocal} wrapper that will make
 * current web request and response accessible system-wide, not only to action beans.
 * 
 */
@Intercepts({ LifecycleStage.RequestInit, LifecycleStage.RequestComplete })
public class RequestResponseThreadLocalInterceptor implements Interceptor {
	private static final Logger log = LoggerFactory.getLogger(RequestResponseThreadLocalInterceptor.class);

	/**
	 * {@inheritDoc}
	 */
	public Resolution intercept(ExecutionContext context) throws Exception {

		if (context.getLifecycleStage() == LifecycleStage.RequestInit) {
			ActionBeanContext beanContext = context.getActionBeanContext();
			if (log.isDebugEnabled()) {
				log.debug("Initializing {} with current request: {}, response: {} and servlet context: {}", 
						new Object[] {RequestResponseThreadLocal.class.getName(), 
							beanContext.getRequest(), beanContext.getResponse(), beanContext.getServletContext()});
			}
			// Bound before proceeding, so everything later in the chain can already read the
			// values.
			RequestResponseThreadLocal.set(beanContext.getRequest(), beanContext.getResponse(), beanContext.getServletContext());
			return context.proceed();
		}
		else if (context.getLifecycleStage() == LifecycleStage.RequestComplete) {
			// Removal sits in finally after the rest of the chain. Later completion handlers can
			// still read the values, and the thread is unbound even if they throw, so a reused
			// thread does not keep an old request.
			try {
				return context.proceed();
			}
			finally {
				if (log.isDebugEnabled()) {
					log.debug("Cleaning up {}", RequestResponseThreadLocal.class.getName());
				}		
				RequestResponseThreadLocal.remove();
			}
		}
		else {
			// Other stages pass straight through without touching the thread-local.
			return context.proceed();
		}
	}

}
