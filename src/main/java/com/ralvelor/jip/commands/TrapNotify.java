/*
 * A notification about a trapped variable that carries its own byte handle and never matches any
 * request.
 */
package com.ralvelor.jip.commands;

import com.ralvelor.jip.Variable;

public class TrapNotify extends GetResponse {
	private byte	handle;

	public TrapNotify(byte mibIndex, byte firstVarIndex, byte handle) {
		super(mibIndex, firstVarIndex);
		this.handle = handle;
	}

	public byte getHandle() {
		return handle;
	}

	public Variable getVariable() {
		// Needs at least one added variable, since get(0) on an empty list throws.
		return getVariables().get(0);
	}

	@Override
	public boolean isResponseTo(JipMessage msg) {
		return false;
	}
}
