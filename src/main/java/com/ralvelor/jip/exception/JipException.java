/*
 * A checked exception declared by the service methods, with an optional message.
 */
package com.ralvelor.jip.exception;

public class JipException extends Exception {
	private static final long	serialVersionUID	= 1L;

	public JipException() {
	}

	public JipException(String s) {
		super(s);
	}
}
