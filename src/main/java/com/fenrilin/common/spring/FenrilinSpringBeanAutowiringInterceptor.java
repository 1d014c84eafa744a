/*
 * EJB interceptor that autowires Spring beans into intercepted targets. It overrides only the bean
 * factory locator lookup, so every target gets its beans from the shared singleton context defined
 * by fenrilinBeanRefContext.xml.
 */
package com.fenrilin.common.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;
import org.springframework.ejb.interceptor.SpringBeanAutowiringInterceptor;

/**
 * Changes default resource location for injecting Spring beans to JEE EJBs.
 */
public class FenrilinSpringBeanAutowiringInterceptor extends SpringBeanAutowiringInterceptor
{
	private static final Logger log = LoggerFactory.getLogger(FenrilinSpringBeanAutowiringInterceptor.class);

	/**
	 * The classpath*: prefix collects every matching file on the classpath, not only the first one
	 * found.
	 */
	private static final String DEFAULT_RESOURCE_LOCATION = "classpath*:fenrilinBeanRefContext.xml";

	@Override
	protected BeanFactoryLocator getBeanFactoryLocator(final Object target)
	{
		// The target is ignored, so all intercepted beans share one locator.
		return ContextSingletonBeanFactoryLocator.getInstance(DEFAULT_RESOURCE_LOCATION);
	}
}
