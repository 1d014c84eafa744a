/*
 * Connects through JmxConnection both to the local platform MBean server and, over RMI, to a
 * connector server started on a free port. It also checks that JmxServiceUrlUtils builds service
 * URLs, parses protocol, host and port back out, and rejects malformed ones.
 */
package com.fenrilin.common.jmx;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;

import org.junit.Test;

public class JmxTest {

    @Test
    public void localAndRemoteConnectionsReachTheMBeanServer() throws Exception {
        JmxConnection local = JmxConnection.forLocalService();
        // The runtime MXBean is always registered on the platform server, so finding it proves the
        // connection reaches that server.
        assertTrue(local.getConnection().isRegistered(new ObjectName("java.lang:type=Runtime")));
        local.close();
        assertTrue(local.isClosed());

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The registry must listen on the port before the connector server starts, since the RMI
        // service URL names it.
        Registry registry = LocateRegistry.createRegistry(port);
        JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
                JmxServiceUrlUtils.createServiceUrl(JmxProtocol.RMI, "localhost", port), null,
                ManagementFactory.getPlatformMBeanServer());
        server.start();
        try {
            JmxConnection remote = JmxConnection.forRemoteService(JmxProtocol.RMI, "localhost", port, 10000);
            assertTrue(remote.getConnection().getMBeanCount() > 0);
            remote.close();
        } finally {
            server.stop();
            // Unexporting the registry frees its port and listener, so later tests in the same JVM
            // are unaffected.
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @Test
    public void serviceUrlsAreCreatedAndParsed() {
        String url = JmxServiceUrlUtils.createServiceUrl(JmxProtocol.RMI, "host1", 9999).toString();
        assertEquals(JmxProtocol.RMI, JmxServiceUrlUtils.parseProtocolFromServiceUrl(url));
        assertEquals("host1", JmxServiceUrlUtils.parseHostFromServiceUrl(url));
        assertEquals(Integer.valueOf(9999), JmxServiceUrlUtils.parsePortFromServiceUrl(url));
        // Three bad forms: a non-JMX URL, one with the port removed, and one whose port is not a
        // number; each error message must quote the input.
        for (String bad : new String[] { "http://host1:9999", url.replace(":9999", ""), url.replace("9999", "x") }) {
            try {
                JmxServiceUrlUtils.parsePortFromServiceUrl(bad);
                fail(bad);
            } catch (JmxException e) {
                assertTrue(e.getMessage().contains(bad));
            }
        }
        try {
            // A string that is not a service URL surfaces as a JmxException that wraps the
            // underlying cause.
            JmxServiceUrlUtils.createServiceUrl("not a url");
            fail();
        } catch (JmxException e) {
            assertNotNull(e.getCause());
        }
    }
}
