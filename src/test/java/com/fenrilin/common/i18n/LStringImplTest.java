/*
 * Tests how a localised string records per-locale changes since the last reset, and how its
 * unmodifiable view refuses writes.
 */
package com.fenrilin.common.i18n;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Locale;

import com.fenrilin.common.i18n.ManagedLString.Operation;

import org.junit.Test;

public class LStringImplTest {

    @Test
    public void changesAreLoggedPerLocale() {
        LStringImpl<String> str = new LStringImpl<String>();
        str.set(Locale.ENGLISH, "Hello");
        str.set(Locale.GERMAN, "Hallo");
        assertEquals(Operation.INSERT, str.getChanges().get(Locale.ENGLISH));
        str.resetChanges();

        str.set(Locale.ENGLISH, "Hi");
        str.set(Locale.GERMAN, null);
        str.set(Locale.FRENCH, "Salut");
        // Setting and then clearing French after the reset cancel out, so no change is recorded
        // for French.
        str.clear(Locale.FRENCH);
        assertEquals(Operation.UPDATE, str.getChanges().get(Locale.ENGLISH));
        // Setting a locale's value to null records a removal.
        assertEquals(Operation.REMOVE, str.getChanges().get(Locale.GERMAN));
        assertFalse(str.getChanges().containsKey(Locale.FRENCH));
        str.set(Locale.GERMAN, "Servus");
        // German existed before the reset, so putting a value back after its removal counts as an
        // update, not an insert.
        assertEquals(Operation.UPDATE, str.getChanges().get(Locale.GERMAN));
        assertEquals("Hi", str.get(Locale.ENGLISH));

        try {
            // setAll is refused while changes are pending.
            str.setAll(Collections.singletonMap(Locale.ITALIAN, "Ciao"));
            fail();
        } catch (IllegalStateException e) {
            // changes pending
        }
        LString copy = str.clone();
        str.clearAll();
        assertTrue(str.hasNone());
        // The clone keeps its values after the original is cleared.
        assertEquals("Hi", copy.get(Locale.ENGLISH));
    }

    @Test
    public void unmodifiableViewRefusesChanges() {
        LStringImpl<String> str = new LStringImpl<String>();
        str.set(Locale.ENGLISH, "Hello");
        UnmodifiableLStringImpl<String> view = new UnmodifiableLStringImpl<String>(str);
        assertEquals("Hello", view.get(Locale.ENGLISH));
        try {
            view.set(Locale.ENGLISH, "Hi");
            fail();
        } catch (UnsupportedOperationException e) {
            // The refused write left the underlying string unchanged.
            assertEquals("Hello", str.get(Locale.ENGLISH));
        }
    }
}
