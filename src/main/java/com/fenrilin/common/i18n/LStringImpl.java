/*
 * Keeps one string per Locale in a HashMap and records in a second map, for each locale, the net
 * change since the last resetChanges. Every mutation goes through set or clear, which call
 * valueChanged before touching the strings, so the log collapses sequences: an insert followed by
 * a removal leaves nothing, and a removal followed by a set becomes UPDATE. setAll demands an
 * empty log, while update rewrites the contents to exactly the given map. A key of type K travels
 * with the values, and equals, hashCode and toString cover key, strings and changes.
 */
package com.fenrilin.common.i18n;

import com.fenrilin.common.CommonUtils;
import com.fenrilin.common.ex.CloneRTException;
import com.fenrilin.common.type.enums.IntEnum;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Default {@link LString} implementation
 *
 * @param <K> the type of the key to which this {@link LString} is attached for internal use.
 */
public class LStringImpl<K extends Serializable> implements ManagedLString<K> {
    private K key;

    private Map<Locale, String> strings = new HashMap<Locale, String>();
    /**
     * At most one pending Operation per locale; no entry means no net change since the last reset.
     */
    private Map<Locale, Operation> changes = new HashMap<Locale, Operation>();

    @Override
    public int hashCode() {
        int hash = CommonUtils.safeHashCode(key);
        // The strings hash is multiplied in, so when the strings map is empty (hash 0) the result
        // is just the changes hash.
        hash *= strings.hashCode();
        hash += changes.hashCode();

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LStringImpl<?>) {
            if (this == obj) return true;

            LStringImpl<?> other = (LStringImpl<?>)obj;
            // Keys are compared with CommonUtils.safeEquals, then both logs and values must match,
            // so objects with the same strings but different pending changes are unequal.
            if (CommonUtils.safeEquals(key, other.key)) {
                return changes.equals(other.changes) && strings.equals(other.strings);
            }
        }

        return false;
    }

    @Override
    public String get(Locale loc) {
        return strings.get(loc);
    }

    @Override
    public void set(Locale loc, String str) {
        // A null value counts as a removal of that locale.
        if (str == null) {
            clear(loc);
            return;
        }

        String oldStr = strings.get(loc);
        // valueChanged has to see the old value before the put, or it could not tell an insert
        // from an update.
        valueChanged(loc, oldStr, str);
        strings.put(loc, str);
    }

    @Override
    public void clear(Locale loc) {
        String oldStr = strings.get(loc);
        valueChanged(loc, oldStr, null);
        strings.remove(loc);
    }

    @Override
    public void clearAll() {
        // Each entry is logged as removed before the map is emptied; an entry inserted since the
        // last reset is simply dropped from the log.
        for (Map.Entry<Locale, String> entry : strings.entrySet()) {
            valueChanged(entry.getKey(), entry.getValue(), null);
        }
        strings.clear();
    }

    @Override
    public boolean has(Locale loc) {
        return strings.containsKey(loc);
    }

    @Override
    public boolean hasAny() {
        return !strings.isEmpty();
    }

    @Override
    public boolean hasNone() {
        return strings.isEmpty();
    }

    @Override
    public Map<Locale, String> getAll() {
        return Collections.unmodifiableMap(strings);
    }

    @Override
    public void setAll(Map<Locale, String> strings) {
        // Throws IllegalStateException while any change is pending, so setAll only works on a
        // freshly reset object.
        checkReset();
        update(strings);
    }

    @Override
    public void setAll(LString other) {
        setAll(other.getAll());
    }

    @Override
    public void update(Map<Locale, String> strings) {
        // Locales absent from the argument are cleared and each given entry is set, so a null
        // value in the argument also clears that locale.
        if (this.strings.isEmpty() && strings.isEmpty()) return;

        // Iterate over a copy, since clear() removes entries from this.strings.
        for (Map.Entry<Locale, String> entry : new HashMap<Locale, String>(this.strings).entrySet()) {
            Locale loc = entry.getKey();
            if (!strings.containsKey(loc)) {
                clear(loc);
            }
        }

        // Example from a clean log: current {en=a, fr=b} updated with {en=c, de=d} logs fr REMOVE,
        // en UPDATE and de INSERT.
        for (Map.Entry<Locale, String> entry : strings.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void update(LString other) {
        update(other.getAll());
    }

    @Override
    public Map<Locale, Operation> getChanges() {
        return Collections.unmodifiableMap(changes);
    }

    @Override
    public LString clone() {
        try {
            LStringImpl<?> clone = (LStringImpl<?>)super.clone();
            // super.clone copies fields shallowly, so both maps are cloned to let the copy change
            // independently, while the key object stays shared.
            clone.strings = (Map<Locale, String>)((HashMap<Locale, String>)this.strings).clone();
            clone.changes = (Map<Locale, Operation>)((HashMap<Locale, Operation>)this.changes).clone();

            return clone;
        }
        catch (CloneNotSupportedException e) {
            throw new CloneRTException(e);
        }
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public void setKey(K key) {
        this.key = key;
    }

    /**
     * Example from a clean log: set(en, "a") logs INSERT, set(en, "b") keeps INSERT, and clear(en)
     * then removes the entry, leaving no change at all.
     */
    @Override
    public void valueChanged(Locale loc, String oldValue, String newValue) {
        if (newValue == null) { //Removed.
            if (oldValue == null) return; //Did not exist before.

            if (changes.get(loc) == Operation.INSERT) { //Just inserted and later removed. Ignoring this.
                changes.remove(loc);
            }
            else {
                changes.put(loc, Operation.REMOVE);
            }
        }
        else if (oldValue == null) { //Inserted, or set again after a removal.
            changes.put(loc, changes.get(loc) == Operation.REMOVE ? Operation.UPDATE : Operation.INSERT);
        }
        else { //Updated.
            if (changes.get(loc) == Operation.INSERT) return; //No change that can be registered. It was an insert anyway.

            // Length and hash comparisons are cheap checks before equals; together they are true
            // exactly when the strings differ, so setting the same text logs nothing.
            if (oldValue.length() != newValue.length() ||
                oldValue.hashCode() != newValue.hashCode() ||
                !oldValue.equals(newValue)
                )
            { //Value has really changed.
                changes.put(loc, Operation.UPDATE);
            }
        }
    }

    @Override
    public void checkReset() {
        if (!changes.isEmpty()) {
            throw new IllegalStateException("Localized string: " + this + " is not in reset state: " + changes);
        }
    }

    @Override
    public void resetChanges() {
        // Only the log is emptied and the values are kept, so checkReset and setAll succeed again
        // afterwards.
        changes.clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(LStringImpl.class.getName()).append("[key=");
        // IntEnum keys also print their int value in parentheses after the key.
        if (key instanceof IntEnum) {
            sb.append(key);
            sb.append('(').append(((IntEnum)key).getValue()).append(')');
        }
        else {
            sb.append(key);
        }
        sb.append(", values=").append(strings.toString());
        sb.append(", changes=").append(changes).append(']');

        return sb.toString();
    }
}
