/*
 * Carries the arguments of a variable query: the module index, the first variable index and the
 * most variables to return, all as raw bytes.
 */
package com.ralvelor.jip.commands;

public class QueryVariableRequest extends JipMessage {
	private byte	moduleIndex;
	private byte	firstVarIndex;
	private byte	maxVariables;

	public QueryVariableRequest(byte moduleIndex, byte firstVarIndex, byte maxVariables) {
		this.moduleIndex = moduleIndex;
		this.firstVarIndex = firstVarIndex;
		this.maxVariables = maxVariables;
	}

	public byte getFirstVarIndex() {
		return firstVarIndex;
	}

	public byte getModuleIndex() {
		return moduleIndex;
	}

	public byte getNumberVariables() {
		return maxVariables;
	}

}
