/*
 * Reads a configuration from a file system path. The "file:" scheme is stripped from the URI, and
 * the file is opened and decoded as UTF-8.
 */
package com.fenrilin.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A configuration read from a file, addressed as file:/path/to/file.properties.
 */
public class FilepathConfigurationImpl extends PropertiesConfiguration {
    private static final String PREFIX = "file:";

    public FilepathConfigurationImpl(String uri, Configuration defaultConfiguration) {
        super(uri, defaultConfiguration);
    }

    @Override
    protected Reader openReader() throws IOException {
        // For example, "file:/etc/app.properties" opens "/etc/app.properties".
        return new InputStreamReader(new FileInputStream(getUri().substring(PREFIX.length())), "UTF-8");
    }
}
