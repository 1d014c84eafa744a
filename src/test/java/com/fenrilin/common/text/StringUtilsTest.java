/*
 * Exercises the static string helpers and two common regex patterns with fixed inputs, then checks
 * that hex decoding rejects odd-length and non-hex input with messages naming the cause.
 */
package com.fenrilin.common.text;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void transformsStrings() {
        // cut keeps the result within the given length, ellipsis included: 8 chars cut to 6 give 3
        // chars plus three dots, while a shorter input comes back unchanged.
        assertEquals("abc...", StringUtils.cut("abcdefgh", 6));
        assertEquals("abc", StringUtils.cut("abc", 6));
        assertEquals("a b", StringUtils.trim("  a b "));
        assertTrue(StringUtils.isBlank(" \t"));
        assertTrue(StringUtils.isNotBlank(" x"));
        assertEquals("", StringUtils.blankIfNull(null));
        assertEquals("a b c", StringUtils.replaceEOLs("a\r\nb\nc", " "));
        assertEquals("a-b-c", StringUtils.replace("a1b22c", "\\d+", "-"));
        assertTrue(StringUtils.matches("abc123", "[a-z]+\\d+"));
        assertFalse(StringUtils.matches("abc123x", "[a-z]+\\d+"));
        assertEquals("a b", StringUtils.condenseSpaces("a    b"));
        // Bytes 0, -1 and 16 encode as 00, FF and 10, upper case on output, while decoding accepts
        // lower case.
        assertEquals("00FF10", StringUtils.toHexString(new byte[] { 0, -1, 16 }));
        assertArrayEquals(new byte[] { 0, -1, 16 }, StringUtils.fromHexString("00ff10"));
        assertEquals("Cesky", StringUtils.removeDiacritics("Česky"));
        assertEquals("Abc", StringUtils.capitalize("abc"));
        assertEquals("abc", StringUtils.decapitalize("Abc"));
        assertEquals("c.b.a", StringUtils.reverseTokens("a.b.c", '.'));
        assertEquals("cba", StringUtils.reverse("abc"));
        // The emoji's surrogate pair keeps its order when reversed, so reversal works on code
        // points rather than single chars.
        assertEquals("b\uD83D\uDE00a", StringUtils.reverse("a\uD83D\uDE00b"));
        assertEquals("abc ", StringUtils.trimLeading("  \tabc "));
        assertEquals("  \tabc", StringUtils.trimTrailing("  \tabc \t "));
        // wrap inserts the separator after every 2 chars and leaves a shorter last piece.
        assertEquals("ab|cd|e", StringUtils.wrap("abcde", 2, "|"));
        assertEquals("0007", StringUtils.leftPad("7", '0', 4));
        assertEquals(2, StringUtils.occurrences("abab", "ab"));
        assertNotNull(StringUtils.dump(new byte[] { 1, 2 }));
        assertTrue(CommonPatterns.PHONE_NUMBER_PATTERN.matcher("+420123456789").matches());
        assertTrue(CommonPatterns.DATE_WITH_DOTS_PATTERN.matcher("1.12.2024").matches());
    }

    @Test
    public void hexInputMustBeEvenAndHex() {
        try {
            // Three hex digits cannot form whole bytes.
            StringUtils.fromHexString("abc");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("even"));
        }
        try {
            StringUtils.fromHexString("zz");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("hex"));
        }
    }
}
