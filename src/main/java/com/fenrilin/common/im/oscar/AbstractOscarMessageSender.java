package com.fenrilin.common.im.oscar;

import com.fenrilin.common.im.MessageSender;
import com.fenrilin.common.im.MessageSenderException;
import com.fenrilin.common.net.ProxyInfo;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.kano.joustsim.Screenname;
import net.kano.joustsim.oscar.AimConnection;
import net.kano.joustsim.oscar.AimConnectionProperties;
import net.kano.joustsim.oscar.AimSession;
import net.kano.joustsim.oscar.AppSession;
import net.kano.joustsim.oscar.DefaultAimSession;
import net.kano.joustsim.oscar.State;
import net.kano.joustsim.oscar.StateEvent;
import net.kano.joustsim.oscar.StateListener;
import net.kano.joustsim.oscar.oscar.service.icbm.Conversation;
import net.kano.joustsim.oscar.oscar.service.icbm.ConversationAdapter;
import net.kano.joustsim.oscar.oscar.service.icbm.IcbmBuddyInfo;
import net.kano.joustsim.oscar.oscar.service.icbm.IcbmListener;
import net.kano.joustsim.oscar.oscar.service.icbm.IcbmService;
import net.kano.joustsim.oscar.oscar.service.icbm.Message;
import net.kano.joustsim.oscar.oscar.service.icbm.MessageInfo;
import net.kano.joustsim.oscar.oscar.service.icbm.SimpleMessage;
import net.kano.joustsim.oscar.proxy.AimProxyInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds at most one AimConnection; connect disconnects the previous one before replacing it, and
 * disconnect, or a failed connect, clears it to null.
 */
public abstract class AbstractOscarMessageSender implements MessageSender {

	private static final Logger log = LoggerFactory.getLogger(AbstractOscarMessageSender.class);

	/**
	 * Connect and login timeout in milliseconds.
	 */
	private static final int TIMEOUT_LOGIN = 5000;

	/**
	 * Send message timeout in milliseconds.
	 */
	private static final int TIMEOUT_SEND_MESSAGE = 5000;

	/**
	 * Pause after each successfully sent message, in milliseconds.
	 */
	private static final int SLEEP_SEND_MESSAGE = 1000;
	
	private String username;
	private String password;
	private String loginHost;
	private Integer loginPort;
	private ProxyInfo proxyInfo;
	
	private AimConnection aimConnection;	
	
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

	public String getLoginHost() {
		return loginHost;
	}

	public void setLoginHost(String loginHost) {
		this.loginHost = loginHost;
	}

	public Integer getLoginPort() {
		return loginPort;
	}

	public void setLoginPort(Integer loginPort) {
		this.loginPort = loginPort;
	}

	public ProxyInfo getProxyInfo() {
		return proxyInfo;
	}

	public void setProxyInfo(ProxyInfo proxyInfo) {
		this.proxyInfo = proxyInfo;
	}

	/**
	 * <ul>
	 *   <li>Create Screenname object from user name.</li>
	 *   <li>Open an AimSession for the screen name.</li>
	 *   <li>
	 *     Create AimConnectionProperties object from screen name, password,
	 *     login host and login port.
	 *   </li>
	 *   <li>Open the AimConnection and set its proxy.</li>
	 *   <li>Add StateListener to AimConnection object</li>
	 *   <li>Connect and wait for login to complete or fail.</li>
	 * </ul>
	 * 
	 * @throws MessageSenderException {@inheritDoc}
	 */
	@Override
	public void connect() throws MessageSenderException {		
		// username is used unchecked here, so it must be set before connect is called.
		Screenname screenName = new Screenname(username);
		
		// Create an AppSession class
		// (an AppSession is to an AIM session
		// as a VM is to a session of java.exe)
		// AppSession just represents a network and whether or
		// not it's requiring SSL. It contains nothing about the
		// user's screenname.
		AppSession appSession = new AppSession() {
			@Override
			public AimSession openAimSession(Screenname sn) {
				// Return a newly-initialized session for a given screenname
				return new DefaultAimSession(this, sn);
			}
		};

		// Generate an AimSession class
		// (an AimSession is to an AIM session as a
		// Thread is to a thread of execution)
		AimSession session = appSession.openAimSession(screenName);

		// Screen name, password, host and port are all set below, so the constructor arguments can
		// stay null.
		AimConnectionProperties connectionProperties =
				new AimConnectionProperties(null,null);
		connectionProperties.setScreenname(screenName);
		connectionProperties.setPassword(password);
		connectionProperties.setLoginHost(loginHost);
		connectionProperties.setLoginPort(loginPort);
		
		log.debug("Connecting to {}:{}, username: {}, proxy: {}", loginHost, loginPort, username, proxyInfo);
		
		if (aimConnection != null) {
			disconnect();
		}
		// createAimProxyInfo may throw for an unsupported proxy type, so it runs before a
		// connection is opened.
		AimProxyInfo aimProxyInfo = createAimProxyInfo();
		aimConnection = session.openConnection(connectionProperties);
		aimConnection.setProxy(aimProxyInfo);
		
		final AtomicBoolean connectSuccess = new AtomicBoolean(false);
		final AtomicBoolean loginSuccess = new AtomicBoolean(false);
		// A single count covers both outcomes: ONLINE or FAILED releases it, while AUTHORIZING
		// only records that the connection itself succeeded.
		final CountDownLatch connectAndLoginLatch = new CountDownLatch(1);
				
		aimConnection.addStateListener(new StateListener() {
			@Override
			public void handleStateChange(StateEvent stateEvent) {
				State state = stateEvent.getNewState();
				if (state == State.AUTHORIZING) {
					log.debug("Successfully connected, state: {}", state);
					connectSuccess.set(true);
				} else if (state == State.ONLINE) {
					log.debug("Successfully logged in, state: {}", state);
					loginSuccess.set(true);
					connectAndLoginLatch.countDown();
				} else if (state == State.FAILED) {
					log.debug("Failed to connect/login, state: {}", state);
					connectAndLoginLatch.countDown();
				}
			}
		});
		
		aimConnection.connect();
		try {
			// The await result is ignored; on timeout the flags below decide, so a slow login
			// reports "Connection failed" or "Login failed" rather than a timeout.
			connectAndLoginLatch.await(TIMEOUT_LOGIN, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// Only an interrupt reaches here, despite the timeout wording of the message.
			disconnect();
			throw new MessageSenderException(
					"Timeout while connecting/logging in. Timeout value: " + TIMEOUT_LOGIN + "ms.", e);
		}
		
		// Connection is checked first, so a failure before AUTHORIZING is reported as a connection
		// failure, not a login failure.
		if (!connectSuccess.get()) {
			disconnect();
			throw new MessageSenderException("Connection failed.");
		}
		if (!loginSuccess.get()) {
			disconnect();
			throw new MessageSenderException("Login failed.");
		}
	}

	/**
	 * <ul>
	 *   <li>Verify connection is open.</li>
	 *   <li>Get IcbmService from AimConnection object.</li>
	 *   <li>Create Screenname object for the recipient.</li>
	 *   <li>Add conversation listener.</li>
	 *   <li>Send message.</li>
	 * </ul>
	 * 
	 * @throws MessageSenderException {@inheritDoc}
	 */
	@Override
	public void sendMessage(String recipient, String msg) throws MessageSenderException {
		if (!isConnected()) {
			throw new MessageSenderException("Not connected.");
		}
		
		IcbmService icbmService = aimConnection.getIcbmService();
		Screenname recipientScreenName = new Screenname(recipient);
		
		// Starts false so that a timeout with no callback ends in the failure exception below.
		final AtomicBoolean sendSuccess = new AtomicBoolean(false);
		final CountDownLatch sendLatch = new CountDownLatch(1);
		
		final ConversationAdapter sentListener = new ConversationAdapter() {
			@Override
			public void sentMessage(Conversation c, MessageInfo minfo) {
				log.debug("Successfully sent message: {} to: {}", minfo.getMessage().getMessageBody(), minfo.getTo().getNormal());
				sendSuccess.set(true);
				sendLatch.countDown();
			}					
		};
		
		IcbmListener icbmListener = new IcbmListener() {
			@Override
			public void newConversation(IcbmService icbmService, Conversation conversation) {
				conversation.addConversationListener(sentListener);
			}
						
			@Override
			public void buddyInfoUpdated(IcbmService icbmService, Screenname screenname, IcbmBuddyInfo icbmBuddyInfo) {}
			
			@Override
			public void sendAutomaticallyFailed(IcbmService icbmService, Message message, Set<Conversation> conversations) {
				Conversation[] conversationsArray = conversations.toArray(new Conversation[conversations.size()]);
				// Assumes the failed message belongs to at least one conversation; an empty set
				// would throw ArrayIndexOutOfBoundsException on the library's callback thread.
				log.debug("Failed to send message: {} to: {}", message.getMessageBody(), conversationsArray[0].getBuddy().getNormal());
				sendSuccess.set(false);
				sendLatch.countDown();
			}
		};
		
		icbmService.addIcbmListener(icbmListener);
		// A conversation that already exists with the recipient raises no newConversation event,
		// so the recipient's conversation is listened to directly as well.
		Conversation conversation = icbmService.getImConversation(recipientScreenName);
		conversation.addConversationListener(sentListener);
		
		try {
			log.debug("Sending message to: {}, message: {}", recipient, msg);
			
			icbmService.sendAutomatically(recipientScreenName, new SimpleMessage(msg, false));
			
			// Await's boolean is ignored; a timeout leaves sendSuccess false and is reported by
			// the check below.
			sendLatch.await(TIMEOUT_SEND_MESSAGE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new MessageSenderException("Timeout while sending message. Timeout value: " + TIMEOUT_SEND_MESSAGE + "ms.", e);
		} finally {
			// Removed on every path so listeners do not pile up on the shared IcbmService across
			// sends.
			icbmService.removeIcbmListener(icbmListener);
			conversation.removeConversationListener(sentListener);
		}
		
		if (!sendSuccess.get()) {
			throw new MessageSenderException("Failed to send message. No details available.");
		}
		
		// Runs only after a confirmed send, spacing consecutive messages at least
		// SLEEP_SEND_MESSAGE (1000 ms) apart.
		afterSendMessageSleep();
	}

	@Override
	public void disconnect() throws MessageSenderException {
		// Disconnecting twice throws, because the first call sets aimConnection to null.
		if (aimConnection == null) {
			throw new MessageSenderException("Not connected.");
		}
		
		log.debug("Disconnecting.");
		
		aimConnection.disconnect();
		aimConnection = null;
	}

	/**
	 * @return {@code true} if aimConnection is not null and that connection is online
	 */
	@Override
	public boolean isConnected() throws MessageSenderException {
		return aimConnection != null && aimConnection.isOnline();
	}

	/**
	 * Pauses the current thread after a message has been sent.
	 */
	protected void afterSendMessageSleep() {
		try {
			Thread.sleep(SLEEP_SEND_MESSAGE);
		} catch (InterruptedException e) {
			// The interrupt is logged and swallowed, so the thread's interrupt flag stays cleared.
			log.debug("Interrupted while sleeping.", e);
		}
	}

	protected AimConnection getAimConnection() {
		return aimConnection;
	}

	/**
	 * Creates/configures a AimProxyInfo to be used with AIM connections.
	 * 
	 * @return AimProxyInfo
	 * @throws MessageSenderException
	 */
	protected AimProxyInfo createAimProxyInfo() throws MessageSenderException {
		if (proxyInfo == null) {
			return AimProxyInfo.forNoProxy();
		} else {
			// SOCKS4 takes no password, so any password in proxyInfo is dropped for that type.
			switch (proxyInfo.getType()) {
				case HTTP:
					return AimProxyInfo.forHttp(proxyInfo.getHost(), proxyInfo.getPort(), proxyInfo.getUsername(), proxyInfo.getPassword());
				case SOCKS4:
					return AimProxyInfo.forSocks4(proxyInfo.getHost(), proxyInfo.getPort(), proxyInfo.getUsername());
				case SOCKS5:
					return AimProxyInfo.forSocks5(proxyInfo.getHost(), proxyInfo.getPort(), proxyInfo.getUsername(), proxyInfo.getPassword());
				default:
					throw new MessageSenderException("Unsupported proxy type: " + proxyInfo.getType());			
			}
		}
	}

}
