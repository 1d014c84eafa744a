package com.fenrilin.common;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Properties whose values are lists: each value read is split at the separator, its parts trimmed
 * and empty parts dropped.
 */
public class MultiValueProperties extends LinkedHashMap<String, List<String>> {
    private final char separator;

    public MultiValueProperties(char separator) {
        this.separator = separator;
    }

    public void load(Reader reader) throws IOException {
        Properties props = new Properties();
        props.load(reader);
        for (String key : props.stringPropertyNames()) {
            List<String> values = new ArrayList<String>();
            // split takes a regex, so the separator is quoted; otherwise '|' or '.' would act as
            // regex metacharacters.
            for (String value : props.getProperty(key).split(Pattern.quote(String.valueOf(separator)))) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
            // Keys come in stringPropertyNames order, not file order. A value made only of
            // separators maps to an empty list. Keys loaded earlier are kept.
            put(key, values);
        }
    }
}
