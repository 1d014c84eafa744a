/*
 * Sends one-way instant messages through an openymsg Session. connect() picks a connection handler
 * from the optional proxy settings, creates the session, logs in and sets an invisible status.
 * sendMessage() requires a logged-on session, and disconnect() logs out and drops it. The session
 * field is the only shared state; each connect() replaces it and disconnect() clears it.
 */
package com.fenrilin.common.im.yahoo;

import com.fenrilin.common.im.MessageSender;
import com.fenrilin.common.im.MessageSenderException;
import com.fenrilin.common.net.ProxyInfo;

import java.io.IOException;

import org.openymsg.network.AccountLockedException;
import org.openymsg.network.ConnectionHandler;
import org.openymsg.network.DirectConnectionHandler;
import org.openymsg.network.FailedLoginException;
import org.openymsg.network.FireEvent;
import org.openymsg.network.HTTPConnectionHandler;
import org.openymsg.network.LoginRefusedException;
import org.openymsg.network.SOCKSConnectionHandler;
import org.openymsg.network.Session;
import org.openymsg.network.SessionState;
import org.openymsg.network.Status;
import org.openymsg.network.event.SessionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YahooMessageSender implements MessageSender {

    private static final Logger log = LoggerFactory.getLogger(YahooMessageSender.class);

    private String username;

    private String password;

    private ProxyInfo proxyInfo;

    /**
     * Null before connect() and after disconnect().
     */
    private Session session;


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

    public ProxyInfo getProxyInfo() {
	return proxyInfo;
    }

    public void setProxyInfo(ProxyInfo proxyInfo) {
	this.proxyInfo = proxyInfo;
    }

    public void connect() throws MessageSenderException {
	ConnectionHandler connectionHandler = createConnectionHandler();
	// Replaces any session from an earlier call, so disconnect() should run first to log that one
	// out.
	session = new Session(connectionHandler);
	session.addSessionListener(new SessionListener() {
	    public void dispatch(FireEvent event) {
		log.debug("Session event: {}", event);
	    }
	});

	try {
	    if (log.isDebugEnabled())
		log.debug("Logging in as: " + username);
	    session.login(username, password);
	    // Invisible status keeps the account from showing as online while it can still send
	    // messages.
	    session.setStatus(Status.INVISIBLE);
	} catch (IOException e) {
	    throw new MessageSenderException("Error logging in.", e);
	} catch (AccountLockedException e) {
	    throw new MessageSenderException("Error logging in.", e);
	} catch (FailedLoginException e) {
	    throw new MessageSenderException("Error logging in.", e);
	} catch (LoginRefusedException e) {
	    throw new MessageSenderException("Error logging in.", e);
	}
    }

    public void sendMessage(String recipient, String msg) throws MessageSenderException {
	if (!isConnected())
	    throw new MessageSenderException("Not connected.");

	try {
	    log.debug("Sending message to: {}, message: {}", recipient, msg);
	    session.sendMessage(recipient, msg);
	} catch (IOException e) {
	    throw new MessageSenderException("Error sending message to: " + recipient, e);
	}
    }

    public void disconnect() throws MessageSenderException {
	if (session == null)
	    throw new MessageSenderException("Session does not exist.");
	// Logout is tried only in these two states; an IOException from it is just logged, so the
	// session is always cleared and disconnect() does not fail for it.
	if (session.getSessionStatus() == SessionState.CONNECTED
		|| session.getSessionStatus() == SessionState.LOGGED_ON) {
	    log.debug("Logging out.");
	    try {
		session.logout();
	    } catch (IOException e) {
		log.warn("Error logging out.", e);
	    }
	}
	session = null;
    }

    public boolean isConnected() throws MessageSenderException {
	// Only LOGGED_ON counts, so a session that is connected but not yet logged on is treated as
	// not connected.
	return session != null && session.getSessionStatus() == SessionState.LOGGED_ON;
    }

    /**
     * A null proxy means a direct connection. For HTTP the basic credentials are set through a
     * static call on HTTPConnectionHandler, not on the new instance. SOCKS4 and SOCKS5 share one
     * handler built from host and port only, without credentials. Any other type reaches the
     * exception.
     */
    private ConnectionHandler createConnectionHandler() throws MessageSenderException {
	if (proxyInfo == null) {
	    return new DirectConnectionHandler();
	}
	switch (proxyInfo.getType()) {
	    case HTTP:
		HTTPConnectionHandler httpConHandler = new HTTPConnectionHandler(proxyInfo.getHost(), proxyInfo
			.getPort());
		HTTPConnectionHandler.setProxyAuthorizationProperty("basic", proxyInfo.getUsername(), proxyInfo
			.getPassword());
		return httpConHandler;
	    case SOCKS4:
	    case SOCKS5:
		SOCKSConnectionHandler socksConHandler = new SOCKSConnectionHandler(proxyInfo.getHost(), proxyInfo
			.getPort());
		return socksConHandler;
	}
	throw new MessageSenderException("Unsupported proxy type: " + proxyInfo.getType());
    }
}
