package com.ralvelor.jip.commands;

import com.ralvelor.jip.JipTypes;

/**
 * Reply to a trap request and to an untrap request alike: both are answered with the same
 * command.
 */
public class TrapResponse extends JipResponse {

	public TrapResponse(JipTypes.Status status) {
		super(status);
	}

	@Override
	public boolean isResponseTo(JipMessage msg) {
		// Handle equality alone pairs it, whichever of trap or untrap was sent.
		return (msg instanceof TrapRequest || msg instanceof UntrapRequest) && handle == msg.handle;
	}
}
