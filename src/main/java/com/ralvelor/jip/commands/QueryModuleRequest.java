package com.ralvelor.jip.commands;

/**
 * Asks a node for the records of its modules, from a first module index on.
 */
public class QueryModuleRequest extends JipMessage {
	private byte	firstModuleIndex;
	private byte	numberModules;

	/**
	 * Both values are single bytes, so anything above 127 is held as a negative byte.
	 */
	public QueryModuleRequest(byte firstModuleIndex, byte numberModules) {
		this.firstModuleIndex = firstModuleIndex;
		this.numberModules = numberModules;
	}

	public byte getFirstModuleIndex() {
		return firstModuleIndex;
	}

	public byte getNumberModules() {
		return numberModules;
	}
}
