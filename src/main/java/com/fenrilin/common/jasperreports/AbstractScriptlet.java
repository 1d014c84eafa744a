/*
 * Gives report scriptlets typed access to four standard report parameters (data source, resource
 * bundle, locale and time zone) by casting what getParameterValue returns. The message lookup
 * builds on the bundle getter and falls back to the key when no message matches.
 */
package com.fenrilin.common.jasperreports;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRScriptletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractScriptlet extends JRDefaultScriptlet implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(AbstractScriptlet.class);

    /**
     * Each getter casts without checking, so a parameter holding another type fails with
     * ClassCastException at the call.
     */
    protected final JRDataSource getDataSource() throws JRScriptletException {
        return (JRDataSource) getParameterValue(JRParameter.REPORT_DATA_SOURCE);
    }

    protected final ResourceBundle getResourceBundle() throws JRScriptletException {
        return (ResourceBundle) getParameterValue(JRParameter.REPORT_RESOURCE_BUNDLE);
    }

    protected final Locale getLocale() throws JRScriptletException {
        return (Locale) getParameterValue(JRParameter.REPORT_LOCALE);
    }

    protected final TimeZone getTimeZone() throws JRScriptletException {
        return (TimeZone) getParameterValue(JRParameter.REPORT_TIME_ZONE);
    }

    /**
     * Attempts to do i18n (internationalization) on the message based on the locale.
     * Returns the key itself when the bundle has no such message.
     * 
     * @throws JRScriptletException
     */
    protected final String i18n(String messageKey) throws JRScriptletException {

        ResourceBundle bundle = getResourceBundle();

        try {
            // Only MissingResourceException is caught, so any other failure from the lookup
            // reaches the caller.
            return bundle.getString(messageKey);
        } catch (MissingResourceException e) {
            // For example, an absent key "total.label" comes back as "total.label", so the report
            // shows the raw key.
            return messageKey;
        }
    }
}
