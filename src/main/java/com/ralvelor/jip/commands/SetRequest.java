/*
 * Describes a request to write a value to one variable, with the module named either by index or
 * by id; each constructor sets one of these and leaves the other at -1.
 */
package com.ralvelor.jip.commands;

import com.ralvelor.jip.JipValue;

public class SetRequest extends JipMessage {
	private int		moduleId	= -1;
	private byte	moduleIndex	= -1;
	private byte	varIndex;
	private JipValue value;

	public SetRequest(byte mibIndex, byte varIndex, JipValue var) {
		this.moduleIndex = mibIndex;
		this.varIndex = varIndex;
		this.value = var;
	}

	public SetRequest(int mibId, byte varIndex, JipValue var) {
		this.moduleId = mibId;
		this.varIndex = varIndex;
		this.value = var;
	}

	public int getModuleId() {
		return moduleId;
	}

	public byte getModuleIndex() {
		return moduleIndex;
	}

	public JipValue getValue() {
		return value;
	}

	public byte getVarIndex() {
		return varIndex;
	}
}
