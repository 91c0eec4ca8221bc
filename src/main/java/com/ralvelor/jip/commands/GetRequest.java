/*
 * Describes a request to read one variable of a module, named either by module index or by module
 * id, optionally as a slice of table entries starting at firstEntry.
 */
package com.ralvelor.jip.commands;

public class GetRequest extends JipMessage {
	/**
	 * Both module fields start at -1, and each constructor pair sets only one of them, so the
	 * other stays -1.
	 */
	private int		moduleId	= -1;
	private byte	moduleIndex	= -1;
	private byte	varIndex;
	private boolean	table;
	private short	firstEntry;
	private byte	entryCount;

	public GetRequest(byte moduleIndex, byte varIndex) {
		this.moduleIndex = moduleIndex;
		this.varIndex = varIndex;
	}

	public GetRequest(byte moduleIndex, byte varIndex, short firstEntry, byte entryCount) {
		this(moduleIndex, varIndex);
		this.table = true;
		this.firstEntry = firstEntry;
		this.entryCount = entryCount;
	}

	public GetRequest(int moduleId, byte varIndex) {
		this.moduleId = moduleId;
		this.varIndex = varIndex;
	}

	public GetRequest(int moduleId, byte varIndex, short firstEntry, byte entryCount) {
		this(moduleId, varIndex);
		this.table = true;
		this.firstEntry = firstEntry;
		this.entryCount = entryCount;
	}

	public byte getEntryCount() {
		return entryCount;
	}

	public short getFirstEntry() {
		return firstEntry;
	}

	public int getModuleId() {
		return moduleId;
	}

	public byte getModuleIndex() {
		return moduleIndex;
	}

	public byte getVarIndex() {
		return varIndex;
	}

	public boolean isTableGet() {
		return table;
	}
}
