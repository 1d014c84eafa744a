/*
 * Keeps a configuration loaded from a subclass-supplied reader as a Properties object and splits
 * comma-separated values into lists. A lookup that misses falls back to an optional default
 * configuration. The constructor loads at once, and reload replaces the whole Properties only
 * after a successful read. Accessors synchronize on the instance, so they do not interleave with a
 * reload.
 */
package com.fenrilin.common.config;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.io.IOUtils;

/**
 * A configuration read from a UTF-8 properties source; a key may hold several comma separated
 * values. Keys it lacks are looked up in the default configuration.
 */
abstract class PropertiesConfiguration extends Configuration {
    private static final String SEPARATOR = ",";

    /**
     * May be null, in which case missing keys are not looked up anywhere else.
     */
    private final Configuration defaultConfiguration;

    private Properties props;

    protected PropertiesConfiguration(String uri, Configuration defaultConfiguration) {
        super(uri);
        this.defaultConfiguration = defaultConfiguration;
        // Runs while the subclass constructor has not yet finished, so openReader must not rely on
        // subclass instance fields. The static PREFIX constants used by the subclasses are fine.
        reload();
    }

    /**
     * Opens the source this configuration is read from.
     */
    protected abstract Reader openReader() throws IOException;

    @Override
    public synchronized void reload() {
        Reader reader = null;
        try {
            reader = openReader();
            Properties loaded = new Properties();
            loaded.load(reader);
            // Assigned only after a full load, so a failed reload keeps the previous values.
            props = loaded;
        } catch (IOException e) {
            // Thrown from the constructor as well, so creating a configuration fails outright when
            // its source cannot be read.
            throw new ConfigurationRTException("Error reading configuration: " + getUri(), e);
        } finally {
            IOUtils.close(reader);
        }
    }

    @Override
    public synchronized Map<String, List<String>> contents() {
        Map<String, List<String>> contents = new LinkedHashMap<>();
        // The TreeSet sorts keys alphabetically, and only this source's own keys appear, not the
        // default configuration's.
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            contents.put(key, split(props.getProperty(key)));
        }
        return contents;
    }

    @Override
    public synchronized String getString(String key, boolean required) {
        String value = props.getProperty(key);
        if (value == null && defaultConfiguration != null) {
            // The default is asked with required false, so a missing required key is reported
            // against this configuration's URI.
            value = defaultConfiguration.getString(key, false);
        }
        if (value == null && required) {
            throw new ConfigurationRTException("Missing required config property: " + key + " defined in: " + getUri());
        }
        return value;
    }

    @Override
    public synchronized void setString(String key, String value) {
        // Changes only the values in memory; the next reload discards them.
        props.setProperty(key, value);
    }

    @Override
    public List<String> getStrings(String key, boolean required) {
        // Not synchronized itself, but getString locks. For example, "a, b,,c" gives [a, b, "",
        // c], while "a,b," gives [a, b], because String.split drops trailing empty parts.
        String value = getString(key, required);
        return value == null ? null : split(value);
    }

    @Override
    public synchronized void setStrings(String key, List<String> values) {
        // Joins with a comma, for example [a, b] becomes "a,b", so a value that itself contains a
        // comma reads back as two values.
        props.setProperty(key, String.join(SEPARATOR, values));
    }

    @Override
    public synchronized String dump() {
        StringBuilder sb = new StringBuilder(getUri()).append(CommonConst.NL);
        for (Map.Entry<String, List<String>> entry : contents().entrySet()) {
            // The list prints in List.toString form, for example key=[a, b].
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append(CommonConst.NL);
        }
        return sb.toString();
    }

    private static List<String> split(String value) {
        List<String> values = new ArrayList<>();
        for (String v : Arrays.asList(value.split(SEPARATOR))) {
            values.add(v.trim());
        }
        return values;
    }
}
