package com.fenrilin.common.im.oscar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AimMessageSender extends AbstractOscarMessageSender {
	
	private static final Logger log = LoggerFactory.getLogger(AimMessageSender.class);

	public static final String AIM_LOGIN_HOST = "login.oscar.aol.com";
	/**
	 * AIM and ICQ share the OSCAR login port 5190 and differ only in host.
	 */
	public static final Integer AIM_LOGIN_PORT = 5190;
	
	/**
	 * Initializes the loginHost and loginPort properties with values
	 * correct for logging in to AIM using OSCAR.
	 */
	public AimMessageSender() {
		setLoginHost(AIM_LOGIN_HOST);
		setLoginPort(AIM_LOGIN_PORT);
	}
	
}
