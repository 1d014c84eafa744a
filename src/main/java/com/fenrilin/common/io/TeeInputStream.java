package com.fenrilin.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link InputStream} which when gets read, also writes to another
 * {@link OutputStream}.
 */
public class TeeInputStream extends InputStream {

    protected InputStream  ins;
    protected OutputStream outs;

    /**
     * Constructor
     * 
     * @param ins
     *            Input stream
     * @param outs
     *            Output stream where data would be written upon reading from
     *            {@code ins}
     */
    public TeeInputStream(InputStream ins, OutputStream outs) {
        this.ins = ins;
        this.outs = outs;
    }

    /**
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {

        // Bytes are copied to the output only after a successful read, so the output ends up with
        // exactly the bytes returned; a failure in ins.read() writes nothing.
        int b = ins.read();

        if (b != -1) {
            outs.write(b);
        }

        return b;
    }

    /**
     * Closes both this stream and the output stream.
     * 
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException {

        IOException ioe = null;

        // Both streams are closed even if the first close fails; the first exception raised is the
        // one rethrown.
        try {
            ins.close();
        } catch (IOException e) {
            ioe = e;
        }

        try {
            outs.close();
        } catch (IOException e) {
            ioe = (ioe != null) ? ioe : e;
        }

        // If any occurred, throw any one of the occurred exceptions
        if (ioe != null) {
            throw ioe;
        }
    }

}
