package com.ralvelor.jip;

import com.ralvelor.jip.commands.JipMessage;

import java.net.InetSocketAddress;

/**
 * Listener for decoded JIP messages, called for every message that arrives.
 */
public interface CommandListener {

	/**
	 * source is the sending node's address. message is already decoded.
	 */
	public void commandReceived(InetSocketAddress source, JipMessage message);
}
