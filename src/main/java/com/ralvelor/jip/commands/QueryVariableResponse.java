/*
 * Collects variable records from a variable query reply, keyed by variable index, and reports the
 * module index and remaining count as unsigned values.
 */
package com.ralvelor.jip.commands;

import com.ralvelor.jip.JipTypes;
import com.ralvelor.jip.VariableList;
import com.ralvelor.jip.VariableRecord;

import java.util.HashMap;
import java.util.Map;

public class QueryVariableResponse extends JipResponse implements VariableList {
	Map<Integer, VariableRecord>	vars;

	private byte					remaining;
	byte							mibIndex;

	public QueryVariableResponse(byte mibIndex, JipTypes.Status status, byte remaining) {
		// Only this constructor creates the map that addVar and getVariables use.
		this(status);
		vars = new HashMap<Integer, VariableRecord>();
		this.mibIndex = mibIndex;
		this.remaining = remaining;
	}

	public QueryVariableResponse(JipTypes.Status status) {
		super(status);
	}

	public void addVar(VariableRecord v) {
		vars.put(v.getVarIndex(), v);
	}

	@Override
	public int getModuleIndex() {
		// The 0xff mask turns a byte such as -128 into 128.
		return mibIndex & 0xff;
	}

	@Override
	public Map<Integer, VariableRecord> getVariables() {
		return vars;
	}

	@Override
	public int getVariablesRemaining() {
		return remaining & 0xff;
	}

	@Override
	public boolean isResponseTo(JipMessage msg) {
		return msg instanceof QueryVariableRequest && handle == msg.handle;
	}
}
