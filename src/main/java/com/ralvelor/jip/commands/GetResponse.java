/*
 * Holds a successful reply to a get: the variables read, in the order they were added, with the
 * module index and first variable index they belong to.
 */
package com.ralvelor.jip.commands;

import com.ralvelor.jip.JipTypes;
import com.ralvelor.jip.Variable;

import java.util.ArrayList;
import java.util.List;

public class GetResponse extends JipResponse {
	private byte					mibIndex;
	private byte					firstVarIndex;
	private ArrayList<Variable>		vars	= new ArrayList<Variable>();

	public GetResponse(byte mibIndex, byte firstVarIndex) {
		super(JipTypes.Status.SUCCESS);
		this.mibIndex = mibIndex;
		this.firstVarIndex = firstVarIndex;
	}

	public void addVar(Variable v) {
		vars.add(v);
	}

	public List<Variable> getVariables() {
		return vars;
	}

	@Override
	public boolean isResponseTo(JipMessage msg) {
		// Matches only a GetRequest that carries the same handle.
		return msg instanceof GetRequest && handle == msg.handle;
	}

}
