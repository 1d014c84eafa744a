package com.fenrilin.common.im.gtalk;

import com.fenrilin.common.im.xmpp.XmppMessageSender;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only fixes host, port and service name; connection and sending behaviour come entirely from
 * XmppMessageSender.
 */
public class GTalkMessageSender extends XmppMessageSender {
	
	private static final Logger log = LoggerFactory.getLogger(GTalkMessageSender.class);

	public static final String GTALK_HOST = "talk.google.com";
	public static final int GTALK_PORT = 5222;
	public static final String GTALK_SERVICE_NAME = "gmail.com";

	/**
	 * Initializes the xmppHost, xmppPort, and serviceName properties with values
	 * correct for communicating with Google Talk.
	 */
	public GTalkMessageSender() {
		// Set in the constructor so callers can still override any of the three through the
		// setters afterwards.
		setHost(GTALK_HOST);
		setPort(GTALK_PORT);
		setServiceName(GTALK_SERVICE_NAME);
	}

}
