/*
 * Adds to LString a key of type K and a per-locale change log that is filled through valueChanged,
 * read with getChanges, checked with checkReset and cleared with resetChanges.
 */
package com.fenrilin.common.i18n;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

public interface ManagedLString<K extends Serializable> extends LString {
    public K getKey();

    public void setKey(K key);

    public void valueChanged(Locale loc, String oldValue, String newValue);

    public void checkReset();

    public void resetChanges();

    public Map<Locale, Operation> getChanges();

    public enum Operation {
        INSERT,
        UPDATE,
        REMOVE
    }
}
