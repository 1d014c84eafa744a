/*
 * Builds the manifest and properties factory beans by hand, setting the servlet context and path
 * and then calling afterPropertiesSet as Spring would, and reads values from files under the test
 * package.
 */
package com.fenrilin.common.web.spring;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockServletContext;

public class ServletContextFactoryBeansTest {

    @Test
    public void readManifestAndUtf8Properties() throws Exception {
        MockServletContext ctx = new MockServletContext("com/fenrilin/common/web/spring", new DefaultResourceLoader());

        ServletContextManifestFactoryBean manifest = new ServletContextManifestFactoryBean();
        manifest.setServletContext(ctx);
        manifest.setManifestPath("/MANIFEST.MF");
        manifest.afterPropertiesSet();
        assertEquals("Shop", manifest.getObject().getMainAttributes().getValue("Implementation-Title"));

        ServletContextPropertiesFactoryBean props = new ServletContextPropertiesFactoryBean();
        props.setServletContext(ctx);
        props.setPropertiesPath("/app.properties");
        props.afterPropertiesSet();
        // The non-ASCII value comes through intact only if the properties file is read as UTF-8.
        assertEquals("Grüße", ((Map<?, ?>) props.getObject()).get("greeting"));
    }
}
