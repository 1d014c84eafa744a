/*
 * Interceptor that runs at the start of each Stripes request. It stores the request's locale and a
 * Spring-backed message bundle in that request's JSTL fmt configuration, so fmt tags in pages
 * resolve messages through the same MessageSource. The bean name is read from a bootstrap
 * property, and the bean is looked up again on every call; nothing is cached between requests. At
 * any other lifecycle stage the request simply proceeds.
 */
package com.fenrilin.common.web.stripes.interceptor;

import com.fenrilin.common.spring.SpringContext;
import com.fenrilin.common.text.StringUtils;
import com.fenrilin.common.web.RequestResponseThreadLocal;

import java.util.Locale;

import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.controller.ExecutionContext;
import net.sourceforge.stripes.controller.Interceptor;
import net.sourceforge.stripes.controller.Intercepts;
import net.sourceforge.stripes.controller.LifecycleStage;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.exception.StripesRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.support.MessageSourceResourceBundle;

/**
 * Initializes JSTL fmt localization context with a locale and a bundle. 
 * 
 */
@Intercepts(LifecycleStage.RequestInit)
public class JstlLocalizationInterceptor implements Interceptor {
	
	private static final Logger log = LoggerFactory.getLogger(JstlLocalizationInterceptor.class);
	
	private static final String INIT_PARAM_MESSAGE_SOURCE_BEAN_NAME = JstlLocalizationInterceptor.class.getSimpleName() + ".MessageSourceBeanName";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Resolution intercept(ExecutionContext context) throws Exception {
		if (context.getLifecycleStage() == LifecycleStage.RequestInit) {
		
			ActionBeanContext beanContext = context.getActionBeanContext();
			
			if (log.isDebugEnabled()) {
				log.debug("Initializing {} with current request: {}, response: {} and servlet context: {}", 
						new Object[] {RequestResponseThreadLocal.class.getName(), 
							beanContext.getRequest(), beanContext.getResponse(), beanContext.getServletContext()});
			}
			
			Locale locale = beanContext.getLocale();

			// Config.set with the request stores the locale at request scope, so it applies only
			// to this request.
			Config.set(beanContext.getRequest(), Config.FMT_LOCALE, locale);
			
	        // Reading the property here rather than in an init step means a missing or blank name
	        // fails the request itself, not startup.
	        String messageSourceBeanName =
	            StripesFilter.getConfiguration().getBootstrapPropertyResolver().getProperty(INIT_PARAM_MESSAGE_SOURCE_BEAN_NAME);

	        if (StringUtils.isBlank(messageSourceBeanName))
	        	throw new StripesRuntimeException("Missing required " + INIT_PARAM_MESSAGE_SOURCE_BEAN_NAME + " init parameter.");
	       
	        MessageSource messageSourceBean = SpringContext.getCurrent().getBean(messageSourceBeanName, MessageSource.class);
	        
	        if (messageSourceBean == null)
	        	throw new StripesRuntimeException("MessageSource bean: " + messageSourceBeanName + " not found in Spring application context");

			// The bundle uses the same locale stored above, so formatting and message lookup agree
			// on one locale.
			MessageSourceResourceBundle resourceBundle = new MessageSourceResourceBundle(messageSourceBean, locale); 
			
			LocalizationContext jstlContext = new LocalizationContext(resourceBundle, locale);
			
			// fmt message tags with no explicit bundle use this context for their keys.
			Config.set(beanContext.getRequest(), Config.FMT_LOCALIZATION_CONTEXT, jstlContext);
		}
		// Every path proceeds, so later interceptors and the action still run.
		return context.proceed();
	}

}
