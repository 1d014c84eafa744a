package com.fenrilin.common.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * A {@link Reader} which when gets read, also writes to another
 * {@link Writer}.
 */
public class TeeReader extends Reader {

    private Reader reader;
    private Writer writer;

    /**
     * Constructor
     * 
     * @param reader
     *            Reader
     * @param writer
     *            Writer where data would be written upon reading from
     *            {@code reader}
     */
    public TeeReader(Reader reader, Writer writer) {
        this.reader = reader;
        this.writer = writer;
    }

    /**
     * @see java.io.Reader#read(char[], int, int)
     */
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {

        // Only the count actually read is copied, starting at off, so the writer never receives
        // stale characters from the rest of cbuf.
        int count = reader.read(cbuf, off, len);

        if (count != -1) {
            writer.write(cbuf, off, count);
        }

        return count;
    }

    /**
     * Closes both the reader and the writer.
     * 
     * @see java.io.Reader#close()
     */
    @Override
    public void close() throws IOException {

        IOException ioe = null;

        // The writer is closed even when closing the reader fails; the reader's exception takes
        // priority over the writer's.
        try {
            reader.close();
        } catch (IOException e) {
            ioe = e;
        }

        try {
            writer.close();
        } catch (IOException e) {
            ioe = (ioe != null) ? ioe : e;
        }

        // If any occurred, throw any one of the occurred exceptions
        if (ioe != null) {
            throw ioe;
        }
    }
}
