package com.ralvelor.jip.exception;

/**
 * No reply came within the timeouts and retries of a request.
 */
public class JipTimeoutException extends JipException {
	private static final long	serialVersionUID	= 1L;

	public JipTimeoutException() {
		// Carries no status, unlike JipError.
		super("No response from the JIP node");
	}
}
