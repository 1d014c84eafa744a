package com.fenrilin.common.random;

import java.net.InetAddress;
import java.util.Date;
import java.util.Random;

/**
 * UUID generator implementation. Generates version 1 UUIDs (time based).
 * 
 */
class UUIDGenerator {

    /* Initial randomness */
    private static final Random RANDOM = new Random();

    /* Host address */
    private static final byte[] HOST_ADDR = getHostAddress();
    /**
     * Falls back to four zero bytes when the local host cannot be resolved. Only the first four
     * address bytes are used later, so an IPv6 address is cut short.
     */
    private static byte[] getHostAddress() {
        try {
            return InetAddress.getLocalHost().getAddress();
        } catch (Exception ex) {
            return new byte[4];
        }
    }

    private long serialNumber = RANDOM.nextLong();

    protected UUIDGenerator() {
        // Seeds the clock sequence randomly per instance, so two generators started in the same
        // millisecond are unlikely to collide.
        serialNumber = RANDOM.nextLong();
    }

    /**
     * Generates a new UUID (16 byte array).
     * 
     * @return new UUID (16 byte array).
     */
    public synchronized byte[] newId() {

        // Millisecond time scaled to 100 ns units, so the low four time digits are always zero.
        // Uniqueness within a millisecond rests on the incrementing serial.
        final byte[] bytes = new byte[16];

        // current time since 15th Oct 1582
        final long timeStamp = (new Date().getTime() + 12219292800000L) * 10000;

        // increment serial number
        long clock = ++serialNumber;

        // set time low
        bytes[0] = (byte) ((timeStamp >> 24) & 0xFF);
        bytes[1] = (byte) ((timeStamp >> 16) & 0xFF);
        bytes[2] = (byte) ((timeStamp >> 8) & 0xFF);
        bytes[3] = (byte) (timeStamp & 0xFF);

        // set time mid
        int timeMid = (int) (0xFFFF & (timeStamp >> 32));
        bytes[4] = (byte) ((timeMid >> 8) & 0xFF);
        bytes[5] = (byte) (timeMid & 0xFF);

        // set time hi and version
        int timeHi = (int) (0xFFF & (timeStamp >> 48)) | 0x1000;
        bytes[6] = (byte) ((timeHi >> 8) & 0xFF);
        bytes[7] = (byte) (timeHi & 0xFF);

        // set clock hi and reserved
        long clockHi = ((clock & 0x3F00) >> 8) | 0x80;
        bytes[8] = (byte) (clockHi & 0xFF);

        // set clock low
        long clockLow = (clock & 0xFF);
        bytes[9] = (byte) (clockLow & 0xFF);

        // set host address
        bytes[10] = HOST_ADDR[0];
        bytes[11] = HOST_ADDR[1];
        bytes[12] = HOST_ADDR[2];
        bytes[13] = HOST_ADDR[3];
        // The last two bytes are fixed at 0 and 1 after the four address bytes.
        bytes[14] = 0;
        bytes[15] = 1;
        return bytes;
    }
}
