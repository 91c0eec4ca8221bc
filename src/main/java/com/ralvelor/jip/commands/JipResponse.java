/*
 * Base for replies: holds a status that can be changed later, and lets subclasses decide which
 * request they answer.
 */
package com.ralvelor.jip.commands;

import com.ralvelor.jip.JipTypes;

public abstract class JipResponse extends JipMessage {
	private JipTypes.Status	status;

	protected JipResponse(JipTypes.Status status) {
		this.status = status;
	}

	public JipTypes.Status getStatus() {
		return status;
	}

	public abstract boolean isResponseTo(JipMessage msg);

	public void setStatus(JipTypes.Status status) {
		this.status = status;
	}
}
