package com.fenrilin.common.i18n;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * Represents localized strings.
 */
public interface LString extends Serializable, Cloneable {
    /**
     * Retrieves the string value for the given locale.
     * @param loc the value associated with this locale will be retrieved.
     * @return the string value associated with the given locale.
     */
    String get(Locale loc);

    /**
     * associates the string value with the given locale.
     * @param loc the value to be associated for this locale.
     * @param str the string value to be associated for the locale.
     */
    void set(Locale loc, String str);

    /**
     * removes any string value associated with the given locale
     * @param loc the locale that need to be removed
     */
    void clear(Locale loc);

    /**
     * Removes all locales and associated values
     */
    void clearAll();

    /**
     * Determines whether value for the locale access exists
     * @param loc the locale
     * @return true if a value for this locale exists in the current object
     */
    boolean has(Locale loc);

    /**
     * Determine is there any locales associated with this object
     * @return true if there are any locales associated with this object
     */
    boolean hasAny();

    /**
     * Determine whether no locales are associated with this object
     * @return true if there are no locales associated with this object
     */
    boolean hasNone();

    /**
     * retrieves all the locales and their values associated with this object as a map
     * @return the map
     */
    Map<Locale, String> getAll();

    /**
     * resets and associates the provided values with this localized string object
     * @param strings locale-value pairs
     */
    void setAll(Map<Locale, String> strings);

    /**
     * resets and associates the provided values with this localized string object
     * @param strings locale-value pairs
     */
    void setAll(LString strings);

    /**
     * updates the values of the given locales for this object
     * @param strings locale-value pairs
     */
    void update(Map<Locale, String> strings);

    /**
     * updates the values of the given locales for this object
     * @param strings locale-value pairs
     */
    void update(LString strings);

    /**
     * @return clone of this object
     */
    LString clone();
}
