/*
 * Loads a properties stream through a UTF-8 reader and copies each key and its value into this
 * map, so values outside Latin-1 survive the load.
 */
package com.fenrilin.common.text;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * The entries of a properties stream read as UTF-8.
 */
public class UTF8Map extends HashMap<String, String> {

    public UTF8Map(InputStream ins) throws IOException {
        Properties props = new Properties();
        props.load(new InputStreamReader(ins, "UTF-8"));
        for (String key : props.stringPropertyNames()) {
            put(key, props.getProperty(key));
        }
    }
}
