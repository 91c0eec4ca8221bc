package com.ralvelor.jip.commands;

import com.ralvelor.jip.JipTypes;

/**
 * Reply to a set, by index or by id, with the status of the write.
 */
public class SetResponse extends JipResponse {
	private byte	moduleIndex;
	private byte	varIndex;

	public SetResponse(byte moduleIndex, byte varIndex, JipTypes.Status status) {
		super(status);
		this.moduleIndex = moduleIndex;
		this.varIndex = varIndex;
	}

	@Override
	public boolean isResponseTo(JipMessage msg) {
		// Any SetRequest with the same handle matches. The module and variable indexes are not
		// compared.
		return msg instanceof SetRequest && handle == msg.handle;
	}
}
