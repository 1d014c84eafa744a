/*
 * Reads a configuration from a class path resource. The "classpath:" scheme is stripped from the
 * URI, and the rest is opened through CommonUtils with the context class loader as UTF-8.
 */
package com.fenrilin.common.config;

import java.io.IOException;
import java.io.Reader;

import com.fenrilin.common.CommonUtils;

/**
 * A configuration read from a class path resource, addressed as classpath:path/to/file.properties.
 */
public class ClasspathConfigurationImpl extends PropertiesConfiguration {
    private static final String PREFIX = "classpath:";

    public ClasspathConfigurationImpl(String uri, Configuration defaultConfiguration) {
        super(uri, defaultConfiguration);
    }

    @Override
    protected Reader openReader() throws IOException {
        // For example, "classpath:app.properties" opens the resource "app.properties".
        return CommonUtils.getResourceAsReader(getUri().substring(PREFIX.length()), "UTF-8");
    }
}
