package com.fenrilin.common.im.oscar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IcqMessageSender extends AbstractOscarMessageSender {
	
	private static final Logger log = LoggerFactory.getLogger(IcqMessageSender.class);

	public static final String ICQ_LOGIN_HOST = "login.icq.com";
	public static final Integer ICQ_LOGIN_PORT = 5190;
	
	/**
	 * Initializes the loginHost and loginPort properties with values
	 * correct for logging in to ICQ using OSCAR.
	 */
	public IcqMessageSender() {
		// Only the login endpoint differs from AimMessageSender; sending logic is inherited
		// unchanged.
		setLoginHost(ICQ_LOGIN_HOST);
		setLoginPort(ICQ_LOGIN_PORT);
	}
	
}
