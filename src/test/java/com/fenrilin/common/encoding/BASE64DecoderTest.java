/*
 * Tests the Base64 decoder on input with an embedded line break, with and without padding, and
 * checks that a character outside the Base64 alphabet raises BASE64Exception.
 */
package com.fenrilin.common.encoding;

import static org.junit.Assert.*;

import org.junit.Test;

public class BASE64DecoderTest {

    @Test
    public void decodesWithAndWithoutPadding() throws Exception {
        assertEquals("hello world", new String(BASE64Decoder.decode("aGVsbG8g\nd29ybGQ="), "US-ASCII"));
        assertEquals("ab", new String(BASE64Decoder.decode("YWI="), "US-ASCII"));
        assertEquals("abc", new String(BASE64Decoder.decode("YWJj"), "US-ASCII"));
    }

    @Test(expected = BASE64Exception.class)
    public void rejectsANonBase64Character() throws Exception {
        BASE64Decoder.decode("YW*j");
    }
}
