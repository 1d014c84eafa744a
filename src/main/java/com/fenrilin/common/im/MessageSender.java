/*
 * Contract for instant-message senders: connect, send text to a recipient, disconnect, and report
 * connection state.
 */
package com.fenrilin.common.im;

public interface MessageSender {
	
	void connect() throws MessageSenderException;
	

	void sendMessage(String recipient, String msg) throws MessageSenderException;
	

	void disconnect() throws MessageSenderException;
	

	boolean isConnected() throws MessageSenderException;
}
