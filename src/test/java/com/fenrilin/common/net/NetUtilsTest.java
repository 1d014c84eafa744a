/*
 * Checks NetUtils on IPv4 and IPv6 byte arrays: address formatting, network-address and numeric
 * conversion, and the private-range test.
 */
package com.fenrilin.common.net;

import static org.junit.Assert.*;

import java.net.InetAddress;

import org.junit.Test;

public class NetUtilsTest {

    private static byte[] ip(int a, int b, int c, int d) {
        // Values over 127 become negative bytes, 192 turning into -64, so the code under test must
        // read bytes as unsigned.
        return new byte[] { (byte) a, (byte) b, (byte) c, (byte) d };
    }

    @Test
    public void formatsAndClassifiesAddresses() throws Exception {
        assertEquals("192.168.1.20", NetUtils.formatIpAddr(ip(192, 168, 1, 20)));
        byte[] v6 = new byte[16];
        v6[15] = 1;
        // IPv6 comes out as eight full four-digit groups, with runs of zeros not shortened.
        assertEquals("0000:0000:0000:0000:0000:0000:0000:0001", NetUtils.formatIpAddr(v6));
        // The expected network follows the first octet: the last octet is cleared for 192, the
        // last two for 172, and the last three for 10.
        assertEquals("192.168.1.0", NetUtils.ipAddrToNetAddr(InetAddress.getByAddress(ip(192, 168, 1, 20))));
        assertEquals("172.20.0.0", NetUtils.ipAddrToNetAddr(InetAddress.getByAddress(ip(172, 20, 3, 4))));
        assertEquals("10.0.0.0", NetUtils.ipAddrToNetAddr(InetAddress.getByAddress(ip(10, 1, 2, 3))));
        // C0, A8, 01 and 14 are 192, 168, 1 and 20, taken high byte first.
        assertEquals(Long.valueOf(0xC0A80114L), NetUtils.ipAddrToValue(ip(192, 168, 1, 20)));

        assertTrue(NetUtils.isReservedAddr(ip(10, 255, 255, 255)));
        assertTrue(NetUtils.isReservedAddr(ip(172, 31, 0, 1)));
        assertTrue(NetUtils.isReservedAddr(ip(192, 168, 0, 0)));
        // 172.31 lies inside the private block and 172.32 just past its end.
        assertFalse(NetUtils.isReservedAddr(ip(172, 32, 0, 1)));
        assertFalse(NetUtils.isReservedAddr(ip(8, 8, 4, 4)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnAddressOfBadLength() {
        NetUtils.formatIpAddr(new byte[5]);
    }
}
