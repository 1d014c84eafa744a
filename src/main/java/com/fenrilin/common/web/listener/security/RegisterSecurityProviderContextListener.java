package com.fenrilin.common.web.listener.security;

import com.fenrilin.common.reflection.ReflectionUtils;
import com.fenrilin.common.text.StringUtils;

import java.security.Provider;
import java.security.Security;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the {@link java.security.Security} provider. Security provider must have a default constructor.
 *
 * <p>This listener should be placed <i>before</i> any listener which might cause security provider use.</p>
 *
 * <p>You may configure a listener in {@code WEB-INF/web.xml} as follows:</p>
 *
 * <pre>
 * &lt;listener&gt;
 *     &lt;listener-class&gt;com.fenrilin.common.web.listener.security.RegisterSecurityProviderContextListener&lt;/listener-class&gt;
 * &lt;/listener&gt;
 * </pre>
 *
 * <p>The following context initialization parameters are recognized:</p>
 *
 * <ul>
 *     <li>{@code securityProviderImpl} - the fully qualified name of the {@link java.security.Security} provider implementation class;</li>
 *     <li>{@code securityProviderPosition} - one-based position of the security provider.</li>
 * </ul>
 *
 * <p>If security position has not been specified or has been incorrectly specified (e.g. has not been a
 * number), then the security provider position is as specified by {@link java.security.Security#addProvider(java.security.Provider)}, i.e. to the
 * end of the list.</p>
 *
 * <p>If there is already a provider registered with the same implementation class, the one specified will not be registered and a warning
 * is logged.</p>
 *
 * @see java.security.Security#addProvider(java.security.Provider)
 */
public class RegisterSecurityProviderContextListener implements ServletContextListener
{
	//
	// Constants
	//

	/** Logger. */
	private static final Logger log = LoggerFactory.getLogger(RegisterSecurityProviderContextListener.class);

	/** Config init param name for the security provider implementation. Declared in the <i>web.xml</i> servlet context. */
	public static final String INIT_PARAM_CONFIG_IMPL = "securityProviderImpl";

	/** Config init param name for the security provider position. Declared in the <i>web.xml</i> servlet context. */
	public static final String INIT_PARAM_CONFIG_POSITION = "securityProviderPosition";
	
	
	//
	// ServletContextListener implementation
	//
	
	/**
	 * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
	 */
	public void contextInitialized(final ServletContextEvent sce)
	{
		final ServletContext servletCtx = sce.getServletContext();
		maybeAddSecurityProvider(servletCtx);
	}

	/**
	 * No implementation.
	 *
	 * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
	 */
	public void contextDestroyed(final ServletContextEvent sce)
	{}
	
	
	//
	// Private methods
	//
	
	/**
	 * Maybe registers the security provider if configured.
	 *
	 * @param servletCtx
	 *            the servlet context.
	 */
	private void maybeAddSecurityProvider(final ServletContext servletCtx)
	{
		final String configImpl = servletCtx.getInitParameter(INIT_PARAM_CONFIG_IMPL);
		final String configPosition = servletCtx.getInitParameter(INIT_PARAM_CONFIG_POSITION);

		log.info("About to register security provider: {}, position: {}", configImpl, configPosition);

		final Provider provider;
		try
		{
			// A missing or unloadable class name fails here; the error is logged and rethrown so
			// context startup fails instead of running without the provider.
			final Class<Provider> providerClass = ReflectionUtils.classForName(configImpl);
			provider = ReflectionUtils.newInstance(providerClass);
		}
		catch (RuntimeException e)
		{
			log.error("Error creating security provider instance of type: " + configImpl, e);
			throw e;
		}

		// -1 is the sentinel for "append to the end"; a parsed value keeps the Security API's
		// one-based positions.
		int position = -1;
		if (StringUtils.isNotBlank(configPosition))
		{
			try
			{
				position = Integer.parseInt(configPosition);
			}
			catch (NumberFormatException e)
			{
				log.warn("Invalid value: {} of {} servlet context parameter. Security provider will be added to the end.", configPosition,
						INIT_PARAM_CONFIG_POSITION);
			}
			// Values below 1 are only warned about; they are still passed to insertProviderAt,
			// which by the java.security rules places out-of-range positions at the end.
			if (position < 1)
				log.warn("Invalid value: {} of {} servlet context parameter. Security provider will be added to the end.", configPosition,
						INIT_PARAM_CONFIG_POSITION);
		}

		try
		{
			int realPosition;
			if (position == -1)
				realPosition = Security.addProvider(provider);
			else
				realPosition = Security.insertProviderAt(provider, position);
			// Both addProvider and insertProviderAt return -1 when a provider with the same name
			// is already installed, and otherwise the position actually used.
			if (realPosition == -1)
				log.warn("Security provider {} was not added because it is already registered.", provider.getClass().getName());
			else
				log.warn("Successfully registered security provider {} at position: {}.", provider.getClass().getName(), realPosition);
		}
		catch (SecurityException e)
		{
			log.error("Error registering security provider: " + provider.getClass().getName(), e);
			throw e;
		}
	}
}
