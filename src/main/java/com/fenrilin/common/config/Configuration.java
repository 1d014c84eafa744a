/*
 * Base class for key-to-string-list configurations, with a static registry that builds and caches
 * one instance per URI and picks the implementation from the URI's prefix. Subclasses supply the
 * raw string lookups, getString and getStrings. The typed getters here parse those strings into
 * Integer, Long, Double, Boolean or enum values and pass the required flag straight through. A
 * value that won't parse becomes a ConfigurationRTException naming the key, the value and the URI.
 * A null from the lookup comes back as null.
 */
package com.fenrilin.common.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Configuration implements Serializable {

    /**
     * Keyed by the exact URI string, so two spellings of one location give two separate instances.
     */
    private static final Map<String, Configuration> CONFIGS = new ConcurrentHashMap<>();

    protected String uri;

    protected Configuration(String uri) {
        this.uri = uri;
    }

    public static Configuration getInstance(String uri) {
        return getInstance(uri, null);
    }

    /**
     * defaultConfiguration only matters when this URI's instance is first built; later calls
     * return the cached instance whatever default they pass. A null URI throws, because
     * ConcurrentHashMap refuses null keys.
     */
    public static synchronized Configuration getInstance(String uri, Configuration defaultConfiguration) {
        Configuration config = CONFIGS.get(uri);
        // Synchronized, so concurrent first calls for one URI build a single instance.
        if (config == null) {
            // Prefix matching is case-sensitive. An unrecognized URI throws before anything is
            // cached, so each later call tries it again.
            if (uri.startsWith("classpath:")) {
                config = new ClasspathConfigurationImpl(uri, defaultConfiguration);
            } else if (uri.startsWith("file:")) {
                config = new FilepathConfigurationImpl(uri, defaultConfiguration);
            } else {
                throw new ConfigurationRTException("Unrecognized configuration URI: " + uri);
            }
            CONFIGS.put(uri, config);
        }
        return config;
    }

    public abstract Map<String, List<String>> contents();

    public abstract void reload();

    /**
     * What happens to a missing key when required is true is decided by the subclass.
     */
    public final String getString(String key) {
        return getString(key, true);
    }

    public abstract String getString(String key, boolean required);

    public abstract void setString(String key, String value);

    public final List<String> getStrings(String key) {
        return getStrings(key, true);
    }

    public abstract List<String> getStrings(String key, boolean required);

    public abstract void setStrings(String key, List<String> values);

    public final <T extends Enum<T>> T getEnum(Class<T> enumClazz, String key) {
        return getEnum(enumClazz, key, true);
    }

    /**
     * Enum.valueOf needs the exact constant name, so "red" fails where "RED" matches.
     */
    public final <T extends Enum<T>> T getEnum(Class<T> enumClazz, String key, boolean required) {
        String value = getString(key, required);
        if (value != null) {
            try {
                return Enum.valueOf(enumClazz, value);
            } catch (IllegalArgumentException e) {
                throw new ConfigurationRTException("Invalid value (" + value + ") of config property: " + key + " defined in: " +
                    getUri() +  ". Name of enumeration (" + enumClazz.getName() + ") value expected.");
            }
        } else {
            return(null);
        }
    }

    public final Integer getInteger(String key) {
        return getInteger(key, true);
    }

    public final Integer getInteger(String key, boolean required) {
        String value = getString(key, required);
        if (value != null) {
            try {
                // Integer.valueOf rejects surrounding spaces and values outside int range, such as
                // "2147483648"; both end up as ConfigurationRTException.
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                throw new ConfigurationRTException("Invalid value (" + value + ") of config property: " + key + " defined in: " +
                    getUri() + ". Integer value expected.", e) ;
            }
        } else {
            return(null);
        }
    }

    public final List<Integer> getIntegers(String key) {
        return getIntegers(key, true);
    }

    /**
     * Parses in list order, and the first bad element aborts the whole call; an empty list gives
     * an empty list.
     */
    public final List<Integer> getIntegers(String key, boolean required) {
        List<String> values = getStrings(key, required);
        if (values != null) {
            List<Integer> intValues = new ArrayList<>(values.size());
            for (String value : values) {
                try {
                    intValues.add(Integer.valueOf(value));
                } catch (NumberFormatException e) {
                    throw new ConfigurationRTException("Invalid value (" + value + ") of config property: " + key + " defined in: " +
                        getUri() + ". List of integer values expected.", e) ;
                }

            }
            return(intValues);
        } else {
            return(null);
        }
    }

    public final Long getLong(String key) {
        return getLong(key, true);
    }

    public final Long getLong(String key, boolean required) {
        String value = getString(key, required);
        if (value != null) {
            try {
                // Same rules as getInteger, but with the long range.
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
                throw new ConfigurationRTException("Invalid value (" + value + ") of config property: " + key + " defined in: " +
                    getUri() + ". Long value expected.", e) ;
            }
        } else {
            return(null);
        }
    }

    public final List<Long> getLongs(String key) {
        return getLongs(key, true);
    }

    public final List<Long> getLongs(String key, boolean required) {
        List<String> values = getStrings(key, required);
        if (values != null) {
            List<Long> longValues = new ArrayList<>(values.size());
            for (String value : values) {
                try {
                    longValues.add(Long.valueOf(value));
                } catch (NumberFormatException e) {
                    throw new ConfigurationRTException("Invalid value (" + value + ") of config property: " + key + " defined in: " +
                        getUri() + ". Long value expected.", e) ;
                }

            }
            return(longValues);
        } else {
            return(null);
        }
    }

    public final Double getDouble(String key) {
        return getDouble(key, true);
    }

    public final Double getDouble(String key, boolean required) {
        String value = getString(key, required);
        if (value != null) {
            try {
                // Unlike the integer getters, this accepts surrounding whitespace and forms such
                // as "1e3" (1000.0) or "NaN".
                return Double.valueOf(value);
            } catch (NumberFormatException e) {
                throw new ConfigurationRTException("Invalid value (" + value + ") of config property: " + key + " defined in: " +
                    getUri() + ". Double value expected.", e) ;
            }
        } else {
            return(null);
        }
    }

    public final List<Double> getDoubles(String key) {
        return getDoubles(key, true);
    }

    public final List<Double> getDoubles(String key, boolean required) {
        List<String> values = getStrings(key, required);
        if (values != null) {
            List<Double> doubleValues = new ArrayList<>(values.size());
            for (String value : values) {
                try {
                    doubleValues.add(Double.valueOf(value));
                } catch (NumberFormatException e) {
                    throw new ConfigurationRTException("Invalid value (" + value + ") of config property: " + key + " defined in: " +
                        getUri() + ". Double value expected.", e) ;
                }
            }
            return(doubleValues);
        } else {
            return(null);
        }
    }

    public final Boolean getBoolean(String key) {
        return getBoolean(key, true);
    }

    /**
     * Example: "TRUE" gives true, while "yes" or "1" throws.
     */
    public final Boolean getBoolean(String key, boolean required) {
        String value = getString(key, required);
        if (value != null) {
            // Boolean.valueOf never throws, so any value other than true or false (in any case)
            // is refused here.
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                return Boolean.valueOf(value);
            }
            throw new ConfigurationRTException("Invalid value (" + value + ") of config property: " + key + " defined in: " +
                getUri() + ". Boolean value expected.");
        } else {
            return(null);
        }
    }

    public abstract String dump();

    /**
     * Reported in every parse error message above.
     */
    public String getUri() {
        return(uri);
    }
}
