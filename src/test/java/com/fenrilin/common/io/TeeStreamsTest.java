/*
 * Checks that each tee type hands the source data to its reader and duplicates it to the side
 * target. It also checks that closing the input or output tee closes the side streams too.
 */
package com.fenrilin.common.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class TeeStreamsTest {

    /** Remembers whether it was closed. */
    private static class ClosingOutputStream extends ByteArrayOutputStream {
        /**
         * Set by close(); the buffered bytes stay readable afterwards, so content and closing can
         * both be checked.
         */
        boolean closed;

        @Override
        public void close() throws IOException {
            closed = true;
        }
    }

    @Test
    public void dataReachesBothSidesAndCloseClosesBoth() throws Exception {
        ClosingOutputStream copy = new ClosingOutputStream();
        TeeInputStream tin = new TeeInputStream(new ByteArrayInputStream("abc".getBytes("UTF-8")), copy);
        // The stream is drained fully first, so copy is compared against the whole input.
        assertEquals("abc", new String(IOUtils.readBytesFully(tin), "UTF-8"));
        tin.close();
        assertEquals("abc", copy.toString("UTF-8"));
        assertTrue(copy.closed);

        ClosingOutputStream one = new ClosingOutputStream();
        ClosingOutputStream two = new ClosingOutputStream();
        TeeOutputStream tout = new TeeOutputStream(one, two);
        tout.write("xyz".getBytes("UTF-8"));
        tout.close();
        assertEquals("xyz", one.toString("UTF-8"));
        assertEquals("xyz", two.toString("UTF-8"));
        assertTrue(one.closed && two.closed);

        StringWriter writer = new StringWriter();
        TeeReader reader = new TeeReader(new StringReader("text"), writer);
        assertEquals("text", IOUtils.readFully(reader));
        // Closing a StringWriter has no effect, so only the copied text is checked for the reader
        // tee.
        reader.close();
        assertEquals("text", writer.toString());
    }
}
