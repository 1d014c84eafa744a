package com.fenrilin.common.net;

import com.fenrilin.common.ex.ShouldNeverHappenException;
import com.fenrilin.common.text.StringUtils;
import com.fenrilin.common.type.Range;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General utilities for networking and IP addresses.
 */
public final class NetUtils {

	/** Diagnostic logger. */
	private static final Logger log = LoggerFactory.getLogger(NetUtils.class);
	
	/** Valid hex characters. */
	private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5',
	'6',
	'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/** Reserved IP4 address ranges. */
	private static final Set<Range<Long>> RESERVED_IP4_RANGES = new HashSet<Range<Long>>();
	static {
		try {
			// 10.0.0.0 to 10.255.255.255
			InetAddress aLower = InetAddress.getByName("10.0.0.0");
			InetAddress aUpper = InetAddress.getByName("10.255.255.255");
			RESERVED_IP4_RANGES.add(new Range<Long>(NetUtils.ipAddrToValue(aLower),
					NetUtils.ipAddrToValue(aUpper)));

			// 172.16.0.0 to 172.31.255.255
			InetAddress bLower = InetAddress.getByName("172.16.0.0");
			InetAddress bUpper = InetAddress.getByName("172.31.255.255");
			RESERVED_IP4_RANGES.add(new Range<Long>(NetUtils.ipAddrToValue(bLower),
					NetUtils.ipAddrToValue(bUpper)));

			// 192.168.0.0 to 192.168.255.255
			InetAddress cLower = InetAddress.getByName("192.168.0.0");
			InetAddress cUpper = InetAddress.getByName("192.168.255.255");
			RESERVED_IP4_RANGES.add(new Range<Long>(NetUtils.ipAddrToValue(cLower),
					NetUtils.ipAddrToValue(cUpper)));
		}
		catch (UnknownHostException e) {
			// Literal dotted addresses are parsed without a lookup, so this exception is not
			// expected.
			throw new ShouldNeverHappenException("Error creating reserved IPv4 ranges set.", e);
		}
	}

	/**
	 * Constructor.
	 */
	private NetUtils(){
		// Hide constructor
	}

	/**
	 * Convert 32- or 128-bit IP address value to human readable string form.
	 * @param addr
	 * @return a human readable string form of the addresses in dotted or colon
	 * separated notation
	 * @throws IllegalArgumentException if the given byte array is not 4 or 16
	 * (32-bit or 128-bit) bytes long
	 * @see InetAddress
	 */
	public static String formatIpAddr(byte[] addr){
		// Bytes are masked with 0xff because Java bytes are signed; a byte of -64 prints as 192.
		if (addr.length == 4) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < addr.length; i++) {
				sb.append(Integer.toString(addr[i] & 0xff));
				if (i < addr.length - 1) {
					sb.append('.');
				}
			}
			return sb.toString();
		}
		else if (addr.length == 16) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < addr.length; i++) {
				// Each byte becomes two lowercase hex digits, with no leading-zero compression.
				sb.append(HEX_CHARS[addr[i] >> 4 & 0x0f]);
				sb.append(HEX_CHARS[addr[i] & 0x0f]);
				// A colon follows every second byte except the last, giving eight groups of four
				// hex digits.
				if ((i & 1) == 1 && i < addr.length - 1) {
					sb.append(':');
				}
			}
			return sb.toString();
		}
		else {
			throw new IllegalArgumentException(
			"Invalid IP address length: " + StringUtils.dump(addr));
		}
	}

	/**
	 * Convert an IP address to a traditional IPv4 network address.
	 * @param addr
	 * @return a string representation of the IP address
	 */
	public static String ipAddrToNetAddr(InetAddress addr) {
		byte[] rawAddr = addr.getAddress();
		if (rawAddr.length == 4) {
			// IPv4 address
			if ((rawAddr[0] & 0xe0) == 0xc0) {
				// class C network address
				StringBuilder sb = new StringBuilder();
				sb.append(Integer.toString(rawAddr[0] & 0xff));
				sb.append('.');
				sb.append(Integer.toString(rawAddr[1] & 0xff));
				sb.append('.');
				sb.append(Integer.toString(rawAddr[2] & 0xff));
				sb.append(".0");
				return sb.toString();
			}
			else if ((rawAddr[0] & 0xc0) == 0x80) {
				// class B network address
				StringBuilder sb = new StringBuilder();
				sb.append(Integer.toString(rawAddr[0] & 0xff));
				sb.append('.');
				sb.append(Integer.toString(rawAddr[1] & 0xff));
				sb.append(".0.0");
				return sb.toString();
			}
			else if ((rawAddr[0] & 0x80) == 0x00) {
				// class A network address
				StringBuilder sb = new StringBuilder();
				sb.append(Integer.toString(rawAddr[0] & 0xff));
				sb.append(".0.0.0");
				return sb.toString();
			}
			else {
				// Addresses of 224 and above fall through to here and are returned unchanged.
				log.warn("Cannot determine IPv4 address class for IP: " + addr);
				return addr.toString();
			}
		}
		else if (rawAddr.length == 16) {
			// IPv6 address
			log.warn("Received currently unsupported IPv6 address IP: " + addr);
			return addr.toString();
		}
		else {
			log.warn("Unrecognized IP address format: " + addr);
			return addr.toString();
		}
	}
	
	/**
	 * Convert 32-bit IP address to a long integer.
	 * @param ipAddr
	 * @return a long atom value
	 * @see #ipAddrToValue(byte[])
	 */
	public static Long ipAddrToValue(InetAddress ipAddr) {
		return ipAddrToValue(ipAddr.getAddress());
	}

	/**
	 * Convert 32-bit IP address to a long integer.
	 * @param ipAddr
	 * @return a long atom value
	 */
	public static Long ipAddrToValue(byte[] ipAddr) {
		// Only IPv4 is accepted, so a 16-byte address throws here.
		if (ipAddr.length != 4) {
			throw new IllegalArgumentException(
			"Expected 4 bytes in IP address, but got: " + ipAddr.length);
		}
		long ipAddrValue = ((ipAddr[0] & 0xffL) << 24);
		ipAddrValue += ((ipAddr[1] & 0xffL) << 16);
		ipAddrValue += ((ipAddr[2] & 0xffL) << 8);
		ipAddrValue += (ipAddr[3] & 0xffL);
		return ipAddrValue;
	}

	/**
	 * Determine if an IP address is reserved for private or internal use.
	 * @param ipAddr
	 * @return true if the address is reserved, otherwise false
	 */
	public static boolean isReservedAddr(InetAddress ipAddr) {
		return isReservedAddr(ipAddr.getAddress());
	}

	/**
	 * Determine if an IP address is reserved for private or internal use.
	 * @param ipAddr
	 * @return true if the address is reserved, otherwise false
	 */
	public static boolean isReservedAddr(byte[] ipAddr) {
		// An IPv6 address throws IllegalArgumentException here instead of returning false.
		Long ipAddrValue = ipAddrToValue(ipAddr);
		Iterator<Range<Long>> iterator = RESERVED_IP4_RANGES.iterator();
		while (iterator.hasNext()) {
			Range<Long> r = iterator.next();
			if (r.inRange(ipAddrValue)) {
				return true;
			}
		}
		return false;
	}
	
}
