package com.fenrilin.common.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream helpers: quiet closing and reading or writing whole contents.
 */
public final class IOUtils {
    private static final Logger log = LoggerFactory.getLogger(IOUtils.class);

    /**
     * A 4 KB buffer for every copy loop below.
     */
    private static final int BUFFER_SIZE = 4096;

    private IOUtils() {
        //prevent instantiation.
    }

    /**
     * Closes the given stream, reader or writer; null is ignored and an error is only logged.
     */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // Only logged, so a close in a finally block cannot replace the exception already
                // thrown in the try.
                log.warn("Error closing: {}", c, e);
            }
        }
    }

    public static byte[] readBytesFully(InputStream ins) throws IOException {
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        byte[] buf = new byte[BUFFER_SIZE];
        int n;
        // Reads until end of stream. This overload leaves the stream open; the caller owns it.
        while ((n = ins.read(buf)) != -1) {
            outs.write(buf, 0, n);
        }
        return outs.toByteArray();
    }

    public static byte[] readBytesFully(File file) throws IOException {
        // The stream opened here is always closed here.
        InputStream ins = new FileInputStream(file);
        try {
            return readBytesFully(ins);
        } finally {
            close(ins);
        }
    }

    public static String readFully(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[BUFFER_SIZE];
        int n;
        // Reads until end of stream; the reader is left open for the caller.
        while ((n = reader.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    /**
     * Writes the text to the file as UTF-8, replacing what the file held.
     */
    public static void writeFully(File file, String text) throws IOException {
        // FileOutputStream truncates an existing file. Closing the writer flushes it and also
        // closes the file stream.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(text);
        } finally {
            close(writer);
        }
    }
}
