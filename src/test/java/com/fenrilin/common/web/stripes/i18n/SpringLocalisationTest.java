/*
 * Each test starts a Spring web context from an XML file on a mock servlet context and builds a
 * Stripes configuration whose bootstrap properties come from a mock filter config naming three
 * beans; after each test the context is closed. One test checks that the locale picker delegates
 * locale and encoding choices to the application's selector beans. The other checks that message
 * bundles are read from the Spring message source and that a missing key comes back as itself.
 */
package com.fenrilin.common.web.stripes.i18n;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import net.sourceforge.stripes.config.BootstrapPropertyResolver;
import net.sourceforge.stripes.config.DefaultConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;

public class SpringLocalisationTest {

    /** The application's locale selector: the "lang" parameter. */
    public static class ParamLocaleSelector implements IRequestLocaleSelector {
        public List<Locale> getSupportedLocales() {
            return Arrays.asList(Locale.ENGLISH, Locale.GERMAN);
        }

        public Locale getLocaleForRequest(HttpServletRequest request) {
            // Builds a language-only locale, so "de" gives a locale equal to Locale.GERMAN.
            return new Locale(request.getParameter("lang"));
        }
    }

    /** The application's encoding selector: UTF-8 for German. */
    public static class GermanEncodingSelector implements IRequestEncodingSelector {
        public String getEncodingForRequest(HttpServletRequest request, Locale locale) {
            // Every locale other than German gets null, which the test expects
            // pickCharacterEncoding to return unchanged.
            return Locale.GERMAN.equals(locale) ? "UTF-8" : null;
        }
    }

    private ContextLoader loader;
    private MockServletContext servletContext;
    private DefaultConfiguration configuration;

    @Before
    public void startSpring() {
        servletContext = new MockServletContext();
        servletContext.addInitParameter("contextConfigLocation", "classpath:com/fenrilin/common/web/stripes/i18n/i18n-context.xml");
        loader = new ContextLoader();
        // ContextLoader stores the root context as a servlet-context attribute, and the filter
        // config below is built on the same servlet context.
        loader.initWebApplicationContext(servletContext);
        MockFilterConfig filterConfig = new MockFilterConfig(servletContext);
        // Each key pairs a class name with a property, and each value is a bean name that the XML
        // context is expected to define.
        filterConfig.addInitParameter("SpringLocalePicker.LocaleSelectorBeanName", "localeSelector");
        filterConfig.addInitParameter("SpringLocalePicker.EncodingSelectorBeanName", "encodingSelector");
        filterConfig.addInitParameter("SpringLocalizationBundleFactory.MessageSourceBeanName", "messageSource");
        configuration = new DefaultConfiguration();
        // Only the bootstrap property resolver is set; each component's init reads its bean name
        // through it.
        configuration.setBootstrapPropertyResolver(new BootstrapPropertyResolver(filterConfig));
    }

    @After
    public void stopSpring() {
        // Closing the context lets the next test's setup start a fresh one.
        loader.closeWebApplicationContext(servletContext);
    }

    @Test
    public void pickerAsksTheApplicationsSelectors() throws Exception {
        SpringLocalePicker picker = new SpringLocalePicker();
        picker.init(configuration);
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.addParameter("lang", "de");
        assertEquals(Locale.GERMAN, picker.pickLocale(req));
        assertEquals("UTF-8", picker.pickCharacterEncoding(req, Locale.GERMAN));
        assertNull(picker.pickCharacterEncoding(req, Locale.ENGLISH));
    }

    @Test
    public void bundlesComeFromTheSpringMessageSource() throws Exception {
        SpringLocalizationBundleFactory factory = new SpringLocalizationBundleFactory();
        factory.init(configuration);
        // Expects the message source to hold this key with that English text.
        assertEquals("{0} is a required field.", factory.getErrorMessageBundle(Locale.ENGLISH).getString("validation.required.valueNotPresent"));
        // An unknown key is returned as itself instead of raising an error.
        assertEquals("@.no.such.key", factory.getFormFieldBundle(Locale.ENGLISH).getString("@.no.such.key"));
    }
}
