/*
 * Carries the status a node answered with, returned by getError and named in the exception
 * message.
 */
package com.ralvelor.jip.exception;

import com.ralvelor.jip.JipTypes.Status;

/**
 * A node answered with an error status.
 */
public class JipError extends JipException {
	private static final long	serialVersionUID	= 1L;

	private final Status		error;

	public JipError(Status error) {
		super("JIP error status " + error);
		this.error = error;
	}

	public Status getError() {
		return error;
	}
}
