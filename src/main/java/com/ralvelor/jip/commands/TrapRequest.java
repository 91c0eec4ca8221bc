/*
 * Asks for notifications on one variable, named by module and variable index, together with a
 * notification handle.
 */
package com.ralvelor.jip.commands;

public class TrapRequest extends JipMessage {
	byte	moduleIndex;
	byte	varIndex;
	byte	handle;

	public TrapRequest(byte moduleIndex, byte varIndex, byte handle) {
		this.moduleIndex = moduleIndex;
		this.varIndex = varIndex;
		this.handle = handle;
	}

	public byte getModuleIndex() {
		return moduleIndex;
	}

	public byte getNotificationHandle() {
		return handle;
	}

	public byte getVarIndex() {
		return varIndex;
	}

}
