/*
 * Sends messages through a locally installed, running Skype client using the Skype Java API.
 * connect checks that Skype is installed and running, then switches a LOGGEDOUT or OFFLINE profile
 * to INVISIBLE. isConnected repeats the two checks but does not look at the status. sendMessage
 * adds an unknown recipient as a friend, with pleaseAuthorizeMsg as the request text, before
 * sending. disconnect does nothing, and pleaseAuthorizeMsg is the only state kept between calls.
 */
package com.fenrilin.common.im.skype;

import com.fenrilin.common.im.MessageSender;
import com.fenrilin.common.im.MessageSenderException;
import com.skype.ContactList;
import com.skype.Friend;
import com.skype.Profile;
import com.skype.Skype;
import com.skype.SkypeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkypeMessageSender implements MessageSender {
	
	private static final Logger log = LoggerFactory.getLogger(SkypeMessageSender.class);

	/**
	 * Request text passed as is to addFriend when sendMessage meets a recipient who is not on the
	 * contact list.
	 */
	private String pleaseAuthorizeMsg;

	public String getPleaseAuthorizeMsg() {
		return pleaseAuthorizeMsg;
	}

	public void setPleaseAuthorizeMsg(String pleaseAuthorizeMsg) {
		this.pleaseAuthorizeMsg = pleaseAuthorizeMsg;
	}

	/**
	 * <ul>
	 *   <li>Verify Skype is installed.</li>
	 *   <li>Verify Skype is running.</li>
	 *   <li>If Skype user status is LOGGEDOUT or OFFLINE, change status to INVISIBLE.</li>
	 * </ul>
	 * 
	 * @throws MessageSenderException {@inheritDoc}
	 */
	@Override
	public void connect() throws MessageSenderException {
		// Skype.isInstalled throws no SkypeException here, so this check needs no try block,
		// unlike isRunning below.
		if (!Skype.isInstalled()) {
			throw new MessageSenderException("Skype is not installed.");
		}
		
		try {
			if (!Skype.isRunning()) {
				throw new MessageSenderException("Skype is not running.");
			}
		} catch (SkypeException e) {
			throw new MessageSenderException("Error checking whether Skype is running.", e);
		}
		
		Profile.Status status;
		try {
			status = Skype.getProfile().getStatus();
		} catch (SkypeException e) {
			throw new MessageSenderException("Error getting Skype status.", e);
		}
		
		// Only these two statuses are changed; any other status, such as AWAY, is left as the user
		// set it.
		if (status == Profile.Status.LOGGEDOUT || status == Profile.Status.OFFLINE) {
			log.debug("Local Skype user status is: {}. About to change user status to: {}", status, Profile.Status.INVISIBLE);
			try {
				Skype.getProfile().setStatus(Profile.Status.INVISIBLE);
			} catch (SkypeException e) {
				throw new MessageSenderException("Error setting Skype status.", e);
			}
		}
	}

	/**
	 * <ul>
	 *   <li>Retrieve contact list.</li>
	 *   <li>If recipient is not already on the contact list, add the buddy to
	 *   the contact list.</li>
	 *   <li>Send message.</li>
	 * </ul>
	 * 
	 * @throws MessageSenderException {@inheritDoc}
	 */
	@Override
	public void sendMessage(String recipient, String msg) throws MessageSenderException {
		try {
			ContactList contactList = Skype.getContactList();
			
			// A null result means the recipient is not yet a friend; the Friend returned by
			// addFriend is then used to send.
			Friend friend = contactList.getFriend(recipient);
			if (friend == null) {
				log.debug("Recipient {} is not on my contact list. Adding it so we can send the message.", recipient);
				friend = contactList.addFriend(recipient, pleaseAuthorizeMsg);
			} else {
				log.debug("Recipient {} already on my contact list.", recipient);				
			}
			
			log.debug("Sending message to: {}, message: {}", recipient, msg);
						
			friend.send(msg);
		} catch (SkypeException e) {
			// Failures in lookup, adding or sending are all wrapped here, with the recipient named
			// in the message.
			throw new MessageSenderException("Error sending message to: " + recipient, e);
		}
	}

	/**
	 * Does nothing.
	 * 
	 * @throws MessageSenderException {@inheritDoc}
	 */
	@Override
	public void disconnect() throws MessageSenderException {
		// Do nothing.
	}

	/**
	 * @throws MessageSenderException {@inheritDoc}
	 */
	@Override
	public boolean isConnected() throws MessageSenderException {
		if (!Skype.isInstalled()) {
			throw new MessageSenderException("Skype is not installed.");
		}
		
		try {
			if (!Skype.isRunning()) {
				throw new MessageSenderException("Skype is not running.");
			}
		} catch (SkypeException e) {
			throw new MessageSenderException("Error checking whether Skype is running.", e);
		}
		
		// Returns true once both checks pass, so a LOGGEDOUT profile still counts as connected.
		return true;
	}

}
