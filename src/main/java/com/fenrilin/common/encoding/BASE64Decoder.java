package com.fenrilin.common.encoding;

import com.fenrilin.common.ex.ShouldNeverHappenException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Static-only decoder; the private constructor blocks instantiation.
 */
public final class BASE64Decoder {
    private BASE64Decoder() {}

    /**
     * Decodes the given BASE64-encoded string to its raw bytes data.
     *
     * @param s the {@code String} containing the BASE64 data.
     * @return raw bytes data after decoding from BASE64.
     * @throws com.fenrilin.common.encoding.BASE64Exception if unexpected characters are encountered
     *     in the given BASE64 data.
     */
    public static synchronized byte[] decode(String s)
        throws BASE64Exception
    {
        // A null input yields null rather than an exception.
        if (s == null) return null;

        try {
            // The output is never longer than the input, so its length is a sufficient initial
            // capacity.
            final ByteArrayOutputStream ba = new ByteArrayOutputStream(s.length());
            // ISO-8859-1 maps each char to one byte, so indexes match the input characters.
            final byte[] bytes = s.getBytes("ISO-8859-1");
            for (int i = 0; i < bytes.length; ) {
                // Line breaks are skipped only at the start of a quad, not inside one.
                if (bytes[i] == '\n' || bytes[i] == '\r') {
                    i++;
                    continue;
                }

                int first;
                int second;
                int third;
                int fourth;
                // Characters missing at the end of the data read as '=' pads.
                first   = translate(bytes[i++]);
                second  = (i < bytes.length) ? translate(bytes[i++]) : -1;
                third   = (i < bytes.length) ? translate(bytes[i++]) : -1;
                fourth  = (i < bytes.length) ? translate(bytes[i++]) : -1;

                // The first and second characters of a quad are required. The third
                // and fourth are optional, however if the third one is an '='
                // sign then the fourth one must also be the '=' sign.

                if (first == -1) throw new BASE64Exception("First character in a quad cannot be =.");
                if (second == -1) throw new BASE64Exception("Second character in a quad cannot be =.");

                // Each quad carries 24 bits: 6 from first, and the top 2 of second's 6, make byte
                // one.
                ba.write((byte)(first << 2 | (second & 0x30) >>> 4));

                // A third '=' ends the data after one byte, and the fourth must then be '=' too.
                if (third == -1) {
                    if (fourth != -1) {
                        throw new BASE64Exception("Not MIME BASE64 data format.");
                    }
                    break;
                }

                // The low 4 bits of second plus the top 4 of third make the second byte.
                ba.write((byte)((second & 0xf) << 4 | (third & 0x3c) >>> 2));

                // A fourth '=' ends the data after two bytes.
                if (fourth == -1) break;

                ba.write((byte)((third & 0x03) << 6 | fourth));
            }

            return ba.toByteArray();
        }
        catch (UnsupportedEncodingException e) {
            throw new ShouldNeverHappenException("Unable to extract input string bytes.", e);
        }
    }

    /**
     * Maps a BASE64 character to its 6-bit value, or -1 for the '=' pad.
     */
    private static int translate(byte b)
        throws BASE64Exception
    {
        if (b >= 'A' && b <= 'Z') {
            return b - 'A';
        }

        if (b >= 'a' && b <= 'z') {
            return b - 'a' + 26;
        }

        if (b >= '0' && b <= '9') {
            return b - '0' + 52;
        }

        if (b == '+') {
            return 62;
        }

        if (b == '/') {
            return 63;
        }

        if (b == '=') {
            return -1;
        }

        // The byte is masked so non-ASCII values print as 0x80..0xff instead of negative.
        throw new BASE64Exception("Not MIME BASE64 character: 0x" + Integer.toHexString(b & 0xff));
    }
}
