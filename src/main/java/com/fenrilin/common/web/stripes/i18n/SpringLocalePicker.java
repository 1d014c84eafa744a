/*
 * Stripes locale picker that hands both of its choices to Spring beans named in Stripes bootstrap
 * properties. init must run first: it reads the two bean names, fetches a locale selector and an
 * encoding selector from the current Spring context, and keeps them in fields. pickLocale and
 * pickCharacterEncoding then call those selectors on every request and add only debug logging
 * around what they return.
 */
package com.fenrilin.common.web.stripes.i18n;

import com.fenrilin.common.spring.SpringContext;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.exception.StripesRuntimeException;
import net.sourceforge.stripes.localization.LocalePicker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for picking an appropriate Locale for handling a web request based on the information in
 * the request.
 * 
 */
public class SpringLocalePicker implements LocalePicker {
   	private static final Logger log = LoggerFactory.getLogger(SpringLocalePicker.class);

   	/**
   	 * The keys come from the simple class name, so they read
   	 * SpringLocalePicker.LocaleSelectorBeanName and SpringLocalePicker.EncodingSelectorBeanName.
   	 * Renaming the class changes the property names the configuration must supply.
   	 */
   	private static final String INIT_PARAM_LOCALE_SELECTOR_BEAN_NAME = SpringLocalePicker.class.getSimpleName() + ".LocaleSelectorBeanName";
   	private static final String INIT_PARAM_ENCODING_SELECTOR_BEAN_NAME = SpringLocalePicker.class.getSimpleName() + ".EncodingSelectorBeanName";
   	
	private IRequestLocaleSelector localeSelector;
	private IRequestEncodingSelector encodingSelector;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(Configuration configuration) throws Exception {
        String localeSelectorBeanName =
            configuration.getBootstrapPropertyResolver().getProperty(INIT_PARAM_LOCALE_SELECTOR_BEAN_NAME);

        // A property that is not set at all stops initialization with a runtime exception before
        // any bean is looked up.
        if (localeSelectorBeanName == null)
        	throw new StripesRuntimeException("Missing required " + INIT_PARAM_LOCALE_SELECTOR_BEAN_NAME + " init parameter.");
       
        this.localeSelector = SpringContext.getCurrent().getBean(localeSelectorBeanName, IRequestLocaleSelector.class);
        
        String encodingSelectorBeanName =
                configuration.getBootstrapPropertyResolver().getProperty(INIT_PARAM_ENCODING_SELECTOR_BEAN_NAME);

        if (encodingSelectorBeanName == null)
        	throw new StripesRuntimeException("Missing required " + INIT_PARAM_ENCODING_SELECTOR_BEAN_NAME + " init parameter.");
       
        this.encodingSelector = SpringContext.getCurrent().getBean(encodingSelectorBeanName, IRequestEncodingSelector.class);

        if (log.isInfoEnabled())
        	log.info("Successfully initialized {}, locale selector: {}, encoding selector: {}", new Object[] {this.getClass().getName(), this.localeSelector, this.encodingSelector});        
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Locale pickLocale(HttpServletRequest request) {
		// The selector's result is returned unchanged, whatever it is.
		Locale locale = this.localeSelector.getLocaleForRequest(request);
		
		if (log.isDebugEnabled())
        	log.debug("Picked locale: {} for: {}", locale, request.getServletPath());
		
		return locale;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String pickCharacterEncoding(HttpServletRequest request, Locale locale) {
		String encoding = this.encodingSelector.getEncodingForRequest(request, locale);
		
		// A null from the selector is returned as null. The two branches differ only in which
		// debug message they log.
		if (encoding == null) {
			if (log.isDebugEnabled())
	        	log.debug("Picked no character encoding for: {} and locale: {}", request.getServletPath(), locale);

			return null;
		}
		else {
			if (log.isDebugEnabled())
	        	log.debug("Picked character encoding: {} for: {} and locale: {}", new Object[] {encoding, request.getServletPath(), locale});

			return encoding;
		}
	}

}
