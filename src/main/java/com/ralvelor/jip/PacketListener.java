package com.ralvelor.jip;

import java.net.InetSocketAddress;

/**
 * Listener for raw JIP packets received by a PacketHandler.
 */
public interface PacketListener {

	/**
	 * The first length bytes of data are the JIP payload sent from address.
	 */
	public void received(byte[] data, int length, InetSocketAddress address);
}
