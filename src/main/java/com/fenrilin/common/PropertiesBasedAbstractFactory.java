/*
 * Creates instances of K from a properties resource that maps string keys to fully qualified class
 * names. The constructor reads the resource as UTF-8 into a comma-separated multi-value properties
 * object. It loads every listed class at once through the thread context class loader and keeps
 * them in a key-to-class map. create then instantiates the mapped class through its no-argument
 * constructor. An unreadable resource, a key with no value or several values, or a class that
 * cannot be found makes construction fail.
 */
package com.fenrilin.common;

import com.fenrilin.common.io.IOUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertiesBasedAbstractFactory<K> {
    private Map<String, Class<K>> keyToClassMap;

    public PropertiesBasedAbstractFactory(String configResource)
            throws PropertiesBasedAbstractFactoryException {
        this(configResource, null);
    }

    public PropertiesBasedAbstractFactory(String configResource, Class<?> clazz)
            throws PropertiesBasedAbstractFactoryException {
        // The ',' separator lets one key hold several values, and initKeyToClassMap rejects these:
        // "a=x.A,x.B" fails instead of choosing one class.
        MultiValueProperties props = new MultiValueProperties(',');
        Reader reader = null;
        try {
            if (clazz == null) {
                reader = CommonUtils.getResourceAsReader(configResource, "UTF-8");
            } else {
                reader = CommonUtils.getResourceAsReader(configResource, clazz, "UTF-8");
            }
            props.load(reader);
            initKeyToClassMap(props);
        } catch (IOException e) {
            throw new PropertiesBasedAbstractFactoryException("Error reading configuration resource.", e);
        } finally {
            // Runs whether loading succeeds or throws, so the reader is closed in both cases.
            IOUtils.close(reader);
        }
    }

    private void initKeyToClassMap(MultiValueProperties props)
            throws PropertiesBasedAbstractFactoryException {
        keyToClassMap = new HashMap<String, Class<K>>(props.size());
        String key;
        List<String> values;
        for (Map.Entry<String, List<String>> entry : props.entrySet()) {
            key = entry.getKey();
            values = entry.getValue();
            if (values == null || values.isEmpty()) {
                throw new PropertiesBasedAbstractFactoryException("No implementation class specified for key: " + key);
            } else if (values.size() > 1) {
                throw new PropertiesBasedAbstractFactoryException("Multiple implementation classes per key (" + key + ") not supported: " + values);
            } else {
                addSingle(key, values.get(0));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<K> getClass(String fqcn) throws PropertiesBasedAbstractFactoryException {
        try {
            // The cast is unchecked, so a listed class that is not a K still loads here; the
            // mismatch only appears where a created object is used as K.
            return (Class<K>) Thread.currentThread().getContextClassLoader().loadClass(fqcn);
        } catch (ClassNotFoundException e) {
            throw new PropertiesBasedAbstractFactoryException("Configured class " + fqcn + " not found.", e);
        }
    }
    
    private void addSingle(String key, String value) throws PropertiesBasedAbstractFactoryException {
        keyToClassMap.put(key, getClass(value));
    }

    public K create(String key) throws PropertiesBasedAbstractFactoryException {
        // An unknown key returns null instead of throwing. Each call creates a new instance, and
        // instantiation failures are wrapped.
        Class<K> clazz = keyToClassMap.get(key);
        if (clazz != null) {
            try {
                return clazz.newInstance();
            } catch (InstantiationException e) {
                throw new PropertiesBasedAbstractFactoryException(e);
            } catch (IllegalAccessException e) {
                throw new PropertiesBasedAbstractFactoryException(e);
            }
        }
        return null;
    }
}
