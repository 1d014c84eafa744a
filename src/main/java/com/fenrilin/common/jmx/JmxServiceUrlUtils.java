package com.fenrilin.common.jmx;

import java.net.MalformedURLException;

import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to construct / parse JMX (Java Management Extensions) service URLs.
 */
public final class JmxServiceUrlUtils {

    private static final Logger log = LoggerFactory.getLogger(JmxServiceUrlUtils.class);

    private static final String RMI_PREFIX = "service:jmx:rmi:///jndi/rmi://";
    private static final String JMXMP_PREFIX = "service:jmx:jmxmp://";
    private static final String REMOTING_JMX_PREFIX = "service:jmx:remoting-jmx://";

    private JmxServiceUrlUtils() {
    }

    /**
     * Creates JMX service URL basing on the given protocol, hostname and port number.
     * 
     * @param protocol
     * @param host
     * @param port
     * @throws JmxException
     */
    public static JMXServiceURL createServiceUrl(JmxProtocol protocol, String host, int port) throws JmxException {

        // Construct the service URL to identify the server
        StringBuilder rawServiceUrl = new StringBuilder();

        // Choose the protocol
        switch (protocol) {
        case RMI:
            rawServiceUrl.append(RMI_PREFIX).append(host).append(':').append(port).append("/jmxrmi");
            break;

        case JMXMP:
            rawServiceUrl.append(JMXMP_PREFIX).append(host).append(':').append(port);
            break;

        case REMOTING_JMX:
            rawServiceUrl.append(REMOTING_JMX_PREFIX).append(host).append(':').append(port);
            break;

        default:
            throw new JmxException("Unsupported JMX protocol: " + protocol);
        }

        return createServiceUrl(rawServiceUrl.toString());
    }

    /**
     * Creates {@link JMXServiceURL} for usage with JMX.
     * 
     * @param serviceUrl
     * @return Formatted {@link JMXServiceURL}
     * @throws JmxException
     */
    public static JMXServiceURL createServiceUrl(String serviceUrl) {

        try {
            return new JMXServiceURL(serviceUrl);
        } catch (MalformedURLException e) {
            throw new JmxException("Invalid format of JMX service URL: " + serviceUrl, e);
        }
    }

    /**
     * Tries to figure out the JMX protocol from the service URL.
     * 
     * @param serviceUrl
     */
    public static JmxProtocol parseProtocolFromServiceUrl(String serviceUrl) {

        // This check matches only URLs built with the prefixes here; other valid JMX URL forms are
        // rejected.
        if (serviceUrl.startsWith(RMI_PREFIX)) {
            return JmxProtocol.RMI;

        } else if (serviceUrl.startsWith(JMXMP_PREFIX)) {
            return JmxProtocol.JMXMP;

        } else if (serviceUrl.startsWith(REMOTING_JMX_PREFIX)) {
            return JmxProtocol.REMOTING_JMX;
        }

        throw new JmxException("Unrecognized format of the JMX service URL: " + serviceUrl);
    }

    /**
     * Tries to figure out the host name from the service URL.
     * 
     * @param serviceUrl
     * @return Host component from the service URL
     */
    public static String parseHostFromServiceUrl(String serviceUrl) {

        // Locate the host name component using the prefix
        final String matchedPrefix;
        if (serviceUrl.startsWith(RMI_PREFIX)) {
            matchedPrefix = RMI_PREFIX;
        } else if (serviceUrl.startsWith(JMXMP_PREFIX)) {
            matchedPrefix = JMXMP_PREFIX;
        } else if (serviceUrl.startsWith(REMOTING_JMX_PREFIX)) {
            matchedPrefix = REMOTING_JMX_PREFIX;
        } else {
            throw new JmxException("Unrecognized format of the JMX service URL: " + serviceUrl);
        }

        // Chop off the URL prefix: after this the URL would be <host>:<port>/<stuff_optional>
        String hostAndPort = serviceUrl.substring(matchedPrefix.length());

        // Chop off <stuff_optional> if present
        int slashIndex = hostAndPort.indexOf('/');

        if (slashIndex == -1) {
            slashIndex = hostAndPort.length();
        }

        hostAndPort = hostAndPort.substring(0, slashIndex);

        // Chop off <host> part
        int colonIndex = hostAndPort.indexOf(':');
        // A URL without a port is rejected, even though the host itself could be read.
        if (colonIndex == -1) {
            throw new JmxException("Unrecognized format of the JMX service URL: " + serviceUrl);
        }

        // Got it
        return hostAndPort.substring(0, colonIndex);
    }

    /**
     * Tries to figure out the port number from the service URL.
     * 
     * @param serviceUrl
     * @return Port component from the service URL
     */
    public static Integer parsePortFromServiceUrl(String serviceUrl) {

        // Locate the host name component using the prefix
        final String matchedPrefix;
        if (serviceUrl.startsWith(RMI_PREFIX)) {
            matchedPrefix = RMI_PREFIX;
        } else if (serviceUrl.startsWith(JMXMP_PREFIX)) {
            matchedPrefix = JMXMP_PREFIX;
        } else if (serviceUrl.startsWith(REMOTING_JMX_PREFIX)) {
            matchedPrefix = REMOTING_JMX_PREFIX;
        } else {
            throw new JmxException("Unrecognized format of the JMX service URL: " + serviceUrl);
        }

        // Chop off the URL prefix: after this the URL would be <host>:<port>/<stuff_optional>
        String hostAndPort = serviceUrl.substring(matchedPrefix.length());

        // Chop off <stuff_optional> if present
        int slashIndex = hostAndPort.indexOf('/');
        if (slashIndex == -1) {
            slashIndex = hostAndPort.length();
        }

        hostAndPort = hostAndPort.substring(0, slashIndex);

        // Chop off <host> part
        int colonIndex = hostAndPort.indexOf(':');
        // A trailing colon with nothing after it counts as a missing port.
        if (colonIndex == -1 || colonIndex == hostAndPort.length() - 1) {
            throw new JmxException("Unrecognized format of the JMX service URL: " + serviceUrl);
        }

        hostAndPort = hostAndPort.substring(colonIndex + 1);

        // Parse port

        try {
            // The rest is parsed as the port; for example, the remoting-jmx URL for h:9990 gives
            // 9990. Non-numeric text raises JmxException.
            return Integer.parseInt(hostAndPort);
        } catch (NumberFormatException e) {
            throw new JmxException("Unrecognized format of the JMX service URL: " + serviceUrl);
        }
    }
}
