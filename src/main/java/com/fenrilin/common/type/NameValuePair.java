/*
 * Immutable pairing of a name with a value of any type; toString renders it as name=value, for
 * example port=8080.
 */
package com.fenrilin.common.type;

import java.io.Serializable;

/**
 * A name with its value.
 */
public class NameValuePair<T> implements Serializable {
    private final String name;
    private final T value;

    public NameValuePair(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
