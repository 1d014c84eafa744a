/*
 * Starts a private prosody instance on a free loopback port, registers two accounts with
 * prosodyctl before the server runs, then drives XmppMessageSender and its GTalk subclass against
 * it. The class rule's folder holds the configuration, data, pid file and logs. The static port
 * and process are shared by every test. Receipt is checked through a plain Smack connection logged
 * in as the second account, whose listener feeds a queue that the test polls with a timeout.
 */
package com.fenrilin.common.im.xmpp;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import com.fenrilin.common.im.MessageSenderException;
import com.fenrilin.common.im.gtalk.GTalkMessageSender;
import com.fenrilin.common.io.IOUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sends through a real XMPP server on this machine's loopback: Debian's prosody, started here
 * with its own configuration and two accounts.
 */
public class XmppMessageSenderTest {

    /**
     * Class-level, so the folder exists before startServer writes into it and lasts until every
     * test has run.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Process prosody;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port zero lets the OS pick a free port; the socket is closed at once so prosody
        // can bind that same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File dir = tmp.getRoot();
        File config = new File(dir, "prosody.cfg.lua");
        // Encryption is off and plain authentication is allowed so the senders can run with
        // SecurityMode.DISABLED; the VirtualHost name is the service name the senders are given.
        IOUtils.writeFully(config, "run_as_root = true\n"
                + "pidfile = \"" + dir + "/prosody.pid\"\n"
                + "data_path = \"" + dir + "\"\n"
                + "certificates = \"" + dir + "\"\n"
                + "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"presence\"; \"message\"; \"posix\" }\n"
                + "modules_disabled = { \"s2s\" }\n"
                + "c2s_ports = { " + port + " }\n"
                + "c2s_interfaces = { \"127.0.0.1\" }\n"
                + "legacy_ssl_ports = { }\n"
                + "c2s_require_encryption = false\n"
                + "allow_unencrypted_plain_auth = true\n"
                + "authentication = \"internal_plain\"\n"
                + "log = { info = \"" + dir + "/prosody.log\" }\n"
                + "VirtualHost \"localhost\"\n");
        // Accounts are written straight into the data directory before the server starts; a
        // nonzero exit code fails the whole setup.
        for (String[] account : new String[][] { { "alice", "secret1" }, { "bob", "secret2" } }) {
            Process register = new ProcessBuilder("prosodyctl", "--config", config.getPath(), "register", account[0], "localhost", account[1])
                    .redirectErrorStream(true).start();
            assertEquals(0, register.waitFor());
        }
        // -F keeps prosody in the foreground, so destroy() in stopServer ends the server process
        // itself.
        prosody = new ProcessBuilder("prosody", "--config", config.getPath(), "-F").redirectErrorStream(true)
                .redirectOutput(new File(dir, "prosody.out")).start();
        // Tries up to 100 times, 100 ms apart, so about ten seconds, until a TCP connect succeeds;
        // the first accepted connection ends setup.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        fail("prosody did not start");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        prosody.destroy();
        prosody.waitFor();
    }

    /**
     * Points a sender at the local server; the generic type hands back the caller's own subclass,
     * so connect() can be chained for either sender kind.
     */
    private static <T extends XmppMessageSender> T sender(T sender, String username, String password) {
        sender.setHost("127.0.0.1");
        sender.setPort(port);
        sender.setServiceName("localhost");
        sender.setSecurityMode(XmppMessageSender.SecurityMode.DISABLED);
        sender.setUsername(username);
        sender.setPassword(password);
        return sender;
    }

    @Test
    public void messagesArriveAtTheRecipient() throws Exception {
        ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", port, "localhost");
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection bob = new XMPPConnection(cfg);
        bob.connect();
        // The listener is added before login so no message is missed; offer drops anything beyond
        // ten messages instead of blocking Smack's thread.
        final BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);
        bob.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                received.offer(((Message) packet).getFrom() + ": " + ((Message) packet).getBody());
            }
        }, new PacketTypeFilter(Message.class));
        bob.login("bob", "secret2");
        try {
            // Each sender type must deliver its own message; the body names the class, so a
            // message left over from the first pass cannot satisfy the second.
            for (XmppMessageSender sender : new XmppMessageSender[] { new XmppMessageSender(), new GTalkMessageSender() }) {
                sender(sender, "alice", "secret1").connect();
                assertTrue(sender.isConnected());
                sender.sendMessage("bob@localhost", "Hello from " + sender.getClass().getSimpleName());
                String message = received.poll(10, TimeUnit.SECONDS);
                assertNotNull(message);
                // The sender's address is checked by prefix only, because the full address also
                // carries a resource.
                assertTrue(message, message.startsWith("alice@localhost"));
                assertTrue(message, message.endsWith(": Hello from " + sender.getClass().getSimpleName()));
                sender.disconnect();
            }
        } finally {
            bob.disconnect();
        }
    }

    @Test
    public void wrongPasswordAndSendingUnconnectedAreRefused() throws Exception {
        try {
            // A bad password must fail inside connect() with the login error message.
            sender(new XmppMessageSender(), "alice", "wrong").connect();
            fail();
        } catch (MessageSenderException e) {
            assertTrue(e.getMessage().startsWith("Error logging in"));
        }
        try {
            // Sending without calling connect() first must also throw.
            sender(new XmppMessageSender(), "alice", "secret1").sendMessage("bob@localhost", "x");
            fail();
        } catch (MessageSenderException e) {
            assertNotNull(e.getMessage());
        }
    }
}
