package com.fenrilin.common.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An {@link OutputStream} which when gets written, also writes to another
 * {@link OutputStream}.
 */
public class TeeOutputStream extends OutputStream {

    protected OutputStream outs1;
    protected OutputStream outs2;

    /**
     * Constructor
     * 
     * @param outs1
     *            Primary output stream
     * @param outs2
     *            Secondary output stream
     */
    public TeeOutputStream(OutputStream outs1, OutputStream outs2) {
        this.outs1 = outs1;
        this.outs2 = outs2;
    }

    /**
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        // The primary stream is written first; if it throws, the secondary stream never sees that
        // byte.
        outs1.write(b);
        outs2.write(b);
    }

    /**
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        outs1.flush();
        outs2.flush();
    }

    /**
     * Closes both output streams.
     * 
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {

        IOException ioe = null;

        // Both streams get closed even when the first close throws; the exception from outs1 wins
        // over the one from outs2.
        try {
            outs1.close();
        } catch (IOException e) {
            ioe = e;
        }

        try {
            outs2.close();
        } catch (IOException e) {
            ioe = (ioe != null) ? ioe : e;
        }

        // If any occurred, throw any one of the occurred exceptions
        if (ioe != null) {
            throw ioe;
        }
    }

}
