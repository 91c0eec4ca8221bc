/*
 * Collects module records from a module query reply, keyed by module index, along with a count of
 * modules remaining.
 */
package com.ralvelor.jip.commands;

import com.ralvelor.jip.JipTypes;
import com.ralvelor.jip.ModuleList;
import com.ralvelor.jip.ModuleRecord;

import java.util.HashMap;
import java.util.Map;

public class QueryModuleResponse extends JipResponse implements ModuleList {
	Map<Integer, ModuleRecord>	mibs	= new HashMap<Integer, ModuleRecord>();
	int							lastIndex;
	byte						remaining;

	public QueryModuleResponse(JipTypes.Status status) {
		super(status);
	}

	public QueryModuleResponse(JipTypes.Status status, byte remaining) {
		this(status);
		this.remaining = remaining;
	}

	public void addMib(ModuleRecord m) {
		// lastIndex starts at 0 and keeps the highest index added, and a record whose index is
		// already present replaces the earlier one.
		if (m.getModuleIndex() > lastIndex) {
			lastIndex = m.getModuleIndex();
		}
		mibs.put(m.getModuleIndex(), m);
	}

	@Override
	public int getLastIndex() {
		return lastIndex;
	}

	@Override
	public Map<Integer, ModuleRecord> getModules() {
		return mibs;
	}

	@Override
	public int getModulesRemaining() {
		// Masking reads the byte as unsigned, so a stored -1 reports 255.
		return remaining & 0xFF;
	}

	@Override
	public boolean isResponseTo(JipMessage msg) {
		return msg instanceof QueryModuleRequest && handle == msg.handle;
	}

}
