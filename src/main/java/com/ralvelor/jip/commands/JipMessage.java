package com.ralvelor.jip.commands;

/**
 * Base of every JIP request and reply. The handle is the packet handle: Codec writes it into the
 * header of a request it encodes and reads it from the header of a reply, and a reply answers the
 * request whose handle it echoes.
 */
public abstract class JipMessage {
	/**
	 * A single byte, so only 256 distinct handles exist. A reply pairs with a request only on an
	 * equal handle.
	 */
	protected byte	handle;

	public void setHandle(byte handle) {
		this.handle = handle;
	}
}
