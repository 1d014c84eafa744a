/*
 * Sends one-way text messages over XMPP through a Smack connection that connect() builds from the
 * bean properties set beforehand. connect() sets up the proxy and TLS mode, opens the socket, logs
 * in and sends an unavailable presence. sendMessage() then opens a chat for each call, and
 * disconnect() closes the connection and clears it. The single xmppConnection field is the shared
 * state, so the properties must be set before connect(), and sendMessage() only works between a
 * successful connect() and disconnect(). Incoming packets and messages are only logged.
 */
package com.fenrilin.common.im.xmpp;

import com.fenrilin.common.im.MessageSender;
import com.fenrilin.common.im.MessageSenderException;
import com.fenrilin.common.net.ProxyInfo;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmppMessageSender implements MessageSender {

    private static final Logger log = LoggerFactory.getLogger(XmppMessageSender.class);

    private String username;

    private String password;

    private String host;

    /**
     * Boxed, but it is unboxed when passed to the connection configuration, so connect() throws a
     * NullPointerException if it was never set.
     */
    private Integer port;

    /**
     * When null, connect() uses the host as the XMPP service name, so the domain of the account
     * then equals the server host.
     */
    private String serviceName;

    private ProxyInfo proxyInfo;

    /**
     * Defaults to ENABLED; a null value makes the switch in connect() throw a
     * NullPointerException.
     */
    private SecurityMode securityMode = SecurityMode.ENABLED;

    /**
     * Null before the first connect() and after disconnect(); every other method reads its state
     * from here.
     */
    private XMPPConnection xmppConnection;


    public String getUsername() {
	return username;
    }

    public void setUsername(String username) {
	this.username = username;
    }

    public String getPassword() {
	return password;
    }

    public void setPassword(String password) {
	this.password = password;
    }

    public String getHost() {
	return host;
    }

    public void setHost(String host) {
	this.host = host;
    }

    public Integer getPort() {
	return port;
    }

    public void setPort(Integer port) {
	this.port = port;
    }

    public String getServiceName() {
	return serviceName;
    }

    public void setServiceName(String serviceName) {
	this.serviceName = serviceName;
    }

    public ProxyInfo getProxyInfo() {
	return proxyInfo;
    }

    public void setProxyInfo(ProxyInfo proxyInfo) {
	this.proxyInfo = proxyInfo;
    }

    public SecurityMode getSecurityMode() {
	return securityMode;
    }

    public void setSecurityMode(SecurityMode securityMode) {
	this.securityMode = securityMode;
    }

    public void connect() throws MessageSenderException {
	log.debug("Connecting to {}:{}, security mode: {}, proxy: {}", new Object[] { host, port, securityMode,
		proxyInfo });
	ConnectionConfiguration conCfg = new ConnectionConfiguration(host, port, serviceName == null ? host : serviceName,
		createXmppProxyInfo());
	// Lets Smack reconnect on its own after an unexpected closure; the connection listener
	// registered below only logs those attempts.
	conCfg.setReconnectionAllowed(true);

	// Maps the local enum one-to-one onto Smack's, so a new constant needs its own case here or
	// the configuration keeps the library default.
	switch (securityMode) {
	    case REQUIRED:
		conCfg.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		break;
	    case ENABLED:
		conCfg.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		break;
	    case DISABLED:
		conCfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		break;
	}

	xmppConnection = new XMPPConnection(conCfg);
	// Registered before connect(), so every packet, including those exchanged during login, is
	// logged at debug level.
	xmppConnection.addPacketListener(new PacketListener() {
	    public void processPacket(Packet packet) {
		log.debug("Received packet: {}", packet.toXML());
	    }
	}, new PacketFilter() {
	    public boolean accept(Packet packet) {
		// accept all packets
		return true;
	    }
	});

	try {
	    log.debug("Connecting to {}:{}", xmppConnection.getHost(), xmppConnection.getPort());
	    xmppConnection.connect();
	    log.debug("Successfully connected to {}:{}, secure connection: {}, using TLS: {}", new Object[] {
		    xmppConnection.getHost(), xmppConnection.getPort(), xmppConnection.isSecureConnection(),
		    xmppConnection.isUsingTLS() });
	} catch (XMPPException e) {
	    // The field still holds the unconnected connection here, so isConnected() returns false
	    // and disconnect() only clears it.
	    throw new MessageSenderException("Error connecting to " + host + ':' + port, e);
	}

	// Added only after the socket is open, so a failure during the first connect surfaces as the
	// exception above rather than as a callback.
	xmppConnection.addConnectionListener(new ConnectionListener() {
	    public void connectionClosed() {
		log.debug("Connection closed normally.");
	    }

	    public void connectionClosedOnError(Exception e) {
		log.warn(
			"Connection to " + xmppConnection.getHost() + ':' + xmppConnection.getPort()
				+ " closed unexpectedly.", e);
	    }

	    public void reconnectingIn(int i) {
		log.debug("Reconnecting, retry: {}", i);
	    }

	    public void reconnectionSuccessful() {
		log.debug("Reconnection successful.");
	    }

	    public void reconnectionFailed(Exception e) {
		log.debug("Reconnection failed.", e);
	    }
	});

	try {
	    log.debug("Logging in as: {}", username);
	    xmppConnection.login(username, password);
	    log.debug("Successfully logged in as: {}", username);
	    // An unavailable presence right after login keeps the account shown as offline to contacts
	    // while the connection can still send.
	    Presence presence = new Presence(Presence.Type.unavailable);
	    xmppConnection.sendPacket(presence);
	} catch (XMPPException e) {
	    // Closes the socket opened above before reporting the login failure; the field stays set,
	    // so isConnected() is false until disconnect() clears it.
	    xmppConnection.disconnect();
	    throw new MessageSenderException("Error logging in to " + host + ':' + port, e);
	}
    }

    public void sendMessage(String recipient, String msg) throws MessageSenderException {
	// isConnected() also requires authentication, so a connection whose login has not completed is
	// refused.
	if (!isConnected())
	    throw new MessageSenderException("Not connected.");

	try {
	    ChatManager chatMgr = xmppConnection.getChatManager();
	    // A new Chat is created on every call; both the listener given here and the one added
	    // below only log replies, since this class never processes incoming messages.
	    Chat ch = chatMgr.createChat(recipient, new MessageListener() {
		public void processMessage(Chat chat, Message message) {
		    log.debug("Ignoring received message: {}", message.toXML());
		}
	    });
	    ch.addMessageListener(new MessageListener() {
		public void processMessage(Chat chat, Message message) {
		    log.debug("Ignoring received message: {}", message.toXML());
		}
	    });

	    log.debug("Sending message to: {}, message: {}", recipient, msg);
	    ch.sendMessage(msg);
	} catch (XMPPException e) {
	    throw new MessageSenderException("Error sending message to: " + recipient, e);
	}
    }

    /**
     * Throws if connect() never ran or disconnect() already cleared the field, so a second call in
     * a row fails.
     */
    public void disconnect() throws MessageSenderException {
	if (xmppConnection == null)
	    throw new MessageSenderException("Connection does not exist.");
	if (xmppConnection.isConnected()) {
	    log.debug("Disconnecting.");
	    xmppConnection.disconnect();
	}
	xmppConnection = null;
    }

    public boolean isConnected() throws MessageSenderException {
	// The null check comes first so the other two calls never run on a missing connection.
	return xmppConnection != null && xmppConnection.isConnected() && xmppConnection.isAuthenticated();
    }

    /**
     * A null proxy setting yields the library's default proxy info; HTTP, SOCKS4 and SOCKS5 pass
     * host, port and credentials through, and any other type breaks out of the switch to the
     * exception.
     */
    private org.jivesoftware.smack.proxy.ProxyInfo createXmppProxyInfo() throws MessageSenderException {
	if (proxyInfo == null) {
	    return org.jivesoftware.smack.proxy.ProxyInfo.forDefaultProxy();
	}
	switch (proxyInfo.getType()) {
	    case HTTP:
		return org.jivesoftware.smack.proxy.ProxyInfo.forHttpProxy(proxyInfo.getHost(), proxyInfo.getPort(),
			proxyInfo.getUsername(), proxyInfo.getPassword());
	    case SOCKS4:
		return org.jivesoftware.smack.proxy.ProxyInfo.forSocks4Proxy(proxyInfo.getHost(), proxyInfo.getPort(),
			proxyInfo.getUsername(), proxyInfo.getPassword());
	    case SOCKS5:
		return org.jivesoftware.smack.proxy.ProxyInfo.forSocks5Proxy(proxyInfo.getHost(), proxyInfo.getPort(),
			proxyInfo.getUsername(), proxyInfo.getPassword());
	    default:
		break;
	}
	throw new MessageSenderException("Unrecognized proxy type: " + proxyInfo.getType());
    }


    public enum SecurityMode {
	REQUIRED, ENABLED, DISABLED;
    }
}
