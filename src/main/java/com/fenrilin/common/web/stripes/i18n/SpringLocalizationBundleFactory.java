package com.fenrilin.common.web.stripes.i18n;

import com.fenrilin.common.spring.SpringContext;
import com.fenrilin.common.text.StringUtils;
import com.fenrilin.common.web.RequestResponseThreadLocal;
import com.fenrilin.common.web.stripes.StripesUtils;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.exception.StripesRuntimeException;
import net.sourceforge.stripes.localization.LocalizationBundleFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.support.MessageSourceResourceBundle;

/**
 * A factory from which instances of {@link ResourceBundle} can be created. Using this abstraction, implementers can
 * supplement or replace the default functionality of looking up resource bundles.
 * 
 */
public class SpringLocalizationBundleFactory implements LocalizationBundleFactory {
	
	private static final Logger log = LoggerFactory.getLogger(SpringLocalizationBundleFactory.class);
	
	/**
	 * The bootstrap property named "SpringLocalizationBundleFactory.MessageSourceBeanName" selects
	 * the Spring MessageSource bean.
	 */
	private static final String INIT_PARAM_MESSAGE_SOURCE_BEAN_NAME = SpringLocalizationBundleFactory.class.getSimpleName() + ".MessageSourceBeanName";
	
	private MessageSource messageSourceBean;
	private Map<Locale, ResourceBundle> resourceBundles;
	
	public SpringLocalizationBundleFactory() {		
		this.resourceBundles = new ConcurrentHashMap<Locale, ResourceBundle>();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(Configuration configuration) throws Exception {		
        String messageSourceBeanName =
            configuration.getBootstrapPropertyResolver().getProperty(INIT_PARAM_MESSAGE_SOURCE_BEAN_NAME);

        // A blank name counts as missing, not only null.
        if (StringUtils.isBlank(messageSourceBeanName))
        	throw new StripesRuntimeException("Missing required " + INIT_PARAM_MESSAGE_SOURCE_BEAN_NAME + " init parameter.");
       
        this.messageSourceBean = SpringContext.getCurrent().getBean(messageSourceBeanName, MessageSource.class);
        
        if (this.messageSourceBean == null)
        	throw new StripesRuntimeException("MessageSource bean: " + messageSourceBeanName + " not found in Spring application context");
        
        if (log.isInfoEnabled())
        	log.info("Successfully initialized {}, Spring message source: {}", this.getClass().getName(), this.messageSourceBean);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResourceBundle getErrorMessageBundle(Locale locale) throws MissingResourceException {
		// One bundle per locale is cached for the life of the factory. Two threads may both miss
		// and build a bundle for the same locale; the later put wins, which is harmless because
		// both wrap the same message source.
		ResourceBundle resourceBundle = this.resourceBundles.get(locale);

		if (resourceBundle == null) {
			resourceBundle = new MyResourceBundle(this.messageSourceBean, locale);
			this.resourceBundles.put(locale, resourceBundle);
		}

		return resourceBundle;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResourceBundle getFormFieldBundle(Locale locale) throws MissingResourceException {
		// Error messages and form field names share one bundle, so both come from the same
		// MessageSource.
		return getErrorMessageBundle(locale);
	}

	private static class MyResourceBundle extends MessageSourceResourceBundle {
		
		private MyResourceBundle(MessageSource messageSource, Locale locale) {
			super(messageSource, locale);
		}
		
        /**
         * Retrieve an Object from this ResourceBundle.
         * 
         * @param code The key identifying the object.
         * @return The object.
         */
        @Override
        protected Object handleGetObject(String code) {
        	// Keys starting with "@." never resolve to null: the key itself is returned and a
        	// warning is logged, so the key text shows up on the page.
        	if (code.startsWith("@.")) {
        		// "magic" key, the key itself is returned when no message is found
        		Object msg = super.handleGetObject(code);
        		if (msg == null) {
	        		if (log.isWarnEnabled())
	            		log.warn("Missing Stripes i18n resource key: {}, locale: {}", code, getLocale());

	        		return code;
        		}
        		else {
        			return msg;
        		}
        	}
        	else {
        		
        		// For other keys a missing message stays null so Stripes can fall back to its next
        		// candidate key.
        		Object msg = super.handleGetObject(code);
        		if (msg == null) {
        			// A warning is logged only for keys of the current action bean whose last
        			// segment is a known Stripes validation error name, e.g.
        			// "com.x.MyAction.email.invalidEmail"; other misses are expected fallback
        			// lookups and stay silent.
        			// Outside an action's lifecycle (a JSP requested directly) there is no request
        			// thread-local and no current action bean.
        			ActionBean actionBean = RequestResponseThreadLocal.isSet()
        					? StripesUtils.getCurrentActionBean(RequestResponseThreadLocal.getRequest()) : null;
        			if (actionBean != null) {
        				if (code.startsWith(actionBean.getClass().getName())) {
        					int i = code.lastIndexOf('.');
        					// Requires a dot that is neither the first nor the last character, so
        					// the error name is never empty.
        					if (i > 0 &&  code.length() > i + 1) {
        						String errorName = code.substring(i + 1);
        						if (STRIPES_VALIDATION_ERROR_NAMES.contains(errorName)) {
        			        		if (log.isWarnEnabled())
        			            		log.warn("Missing Stripes i18n resource key: {}, locale: {}", code, getLocale());        							
        						}
        					}
        				}
        			}
        		}
        		return msg;
        	}
        }
        
    	@Override
    	public Enumeration<String> getKeys() {
    		return super.getKeys();
    	}
	}
	
	/**
	 * Stripes validation error names that can be logged. This will be used
	 * in missing resource bundle key warnings.
	 */
    private static final Set<String> STRIPES_VALIDATION_ERROR_NAMES = new HashSet<String>();
    static {
    	// Only names in this set cause a missing key warning in handleGetObject.
    	STRIPES_VALIDATION_ERROR_NAMES.add("invalidNumber");
    	STRIPES_VALIDATION_ERROR_NAMES.add("outOfRange");
    	STRIPES_VALIDATION_ERROR_NAMES.add("notAnEnumeratedValue");
    	STRIPES_VALIDATION_ERROR_NAMES.add("invalidURL");
    	STRIPES_VALIDATION_ERROR_NAMES.add("invalidDate");
    	STRIPES_VALIDATION_ERROR_NAMES.add("invalidEmail");
    	STRIPES_VALIDATION_ERROR_NAMES.add("valueNotPresent");
    	STRIPES_VALIDATION_ERROR_NAMES.add("valueTooShort");
    	STRIPES_VALIDATION_ERROR_NAMES.add("valueTooLong");
    	STRIPES_VALIDATION_ERROR_NAMES.add("valueBelowMinimum");
    	STRIPES_VALIDATION_ERROR_NAMES.add("valueAboveMaximum");
    	STRIPES_VALIDATION_ERROR_NAMES.add("valueDoesNotMatch");
    	STRIPES_VALIDATION_ERROR_NAMES.add("valueFailedExpression");
    }
	
}
