package com.fenrilin.common.json;

import java.util.LinkedHashMap;

/**
 * A map with string keys and generic property values serializable using JSON.
 * @see Map
 */
public class JsonDataMap extends LinkedHashMap<String, Object> {

}
