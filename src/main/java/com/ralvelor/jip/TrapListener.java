package com.ralvelor.jip;

import java.net.InetSocketAddress;

/**
 * Listener for variable updates, from trap notifications or polls.
 */
public interface TrapListener {

	/**
	 * @param source node the value comes from
	 * @param handle notification handle of the trap
	 * @param variable the variable and its new value
	 */
	public void trapUpdate(InetSocketAddress source, int handle, Variable variable);
}
