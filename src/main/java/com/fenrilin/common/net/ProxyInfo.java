/*
 * Immutable value holding a proxy's protocol, host, port and optional credentials. Every field is
 * final and set once in the constructor, and only getters expose them. It is Serializable, so it
 * can travel with serialized connection settings.
 */
package com.fenrilin.common.net;

import java.io.Serializable;

/**
 * The proxy a connection goes through: its type, address and optional credentials.
 */
public class ProxyInfo implements Serializable {

	/** Proxy protocol. */
	public enum Type {
		HTTP,
		SOCKS4,
		SOCKS5
	}

	private final Type type;
	private final String host;
	private final int port;
	private final String username;
	private final String password;

	public ProxyInfo(Type type, String host, int port, String username, String password) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public Type getType() {
		return type;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		return type + "://" + host + ':' + port;
	}
}
