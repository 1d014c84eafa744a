/*
 * Read-only view of another LString: get, has, hasAny, hasNone and getAll delegate to the wrapped
 * object, so later changes to it show through this view. Every mutator, and every change-log
 * method including setKey, valueChanged, checkReset, resetChanges and getChanges, throws
 * UnsupportedOperationException. getKey is the one ManagedLString method that answers, reading the
 * key from the wrapped object.
 */
package com.fenrilin.common.i18n;

import com.fenrilin.common.ex.CloneRTException;

import java.io.Serializable;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Unmodifiable {@link LString} view of another {@link LString}.
 *
 * @param <K> the type of the key of the wrapped {@link LString}.
 */
public class UnmodifiableLStringImpl<K extends Serializable> implements ManagedLString<K> {
    /**
     * The delegate, assigned only in the constructor.
     */
    private LString lstr;

    public UnmodifiableLStringImpl(LString lstr) {
        this.lstr = lstr;
    }

    @Override
    public String get(Locale loc) {
        return lstr.get(loc);
    }

    @Override
    public void set(Locale loc, String str) {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public void clear(Locale loc) {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public void clearAll() {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public boolean has(Locale loc) {
        return lstr.has(loc);
    }

    @Override
    public boolean hasAny() {
        return lstr.hasAny();
    }

    @Override
    public boolean hasNone() {
        return lstr.hasNone();
    }

    @Override
    public Map<Locale, String> getAll() {
        // The map is wrapped again, so it stays read-only whatever kind of map the delegate
        // returns.
        return Collections.unmodifiableMap(lstr.getAll());
    }

    @Override
    public void setAll(Map<Locale, String> strings) {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public void update(Map<Locale, String> strings) {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public void setAll(LString other) {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public void update(LString other) {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public LString clone() {
        try {
            // Object.clone copies the lstr reference, so the clone views the same underlying
            // LString; the class is Cloneable through LString, so the catch is not expected to
            // run.
            return (LString)super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new CloneRTException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public K getKey() {
        // The wrapped object has to be a ManagedLString here, otherwise this cast throws
        // ClassCastException.
        return ((ManagedLString<K>)lstr).getKey();
    }

    @Override
    public void setKey(K key) {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public void valueChanged(Locale loc, String oldValue, String newValue) {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    /**
     * Unlike LStringImpl, checkReset and getChanges throw here rather than reporting on a log, so
     * code that inspects pending changes has to work with the wrapped object.
     */
    @Override
    public void checkReset() {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public void resetChanges() {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public Map<Locale, Operation> getChanges() {
        throw new UnsupportedOperationException("This is unmodifiable " + LString.class.getName() + " implementation.");
    }

    @Override
    public String toString() {
        // The output nests the wrapped object's own toString.
        StringBuilder sb = new StringBuilder(UnmodifiableLStringImpl.class.getName()).append("[lstr=").append(lstr).append(']');

        return sb.toString();
    }
}
