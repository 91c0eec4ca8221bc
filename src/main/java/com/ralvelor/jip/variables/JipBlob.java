/*
 * Wraps a byte array as a JipValue of type BLOB, and compares, hashes and prints it by the array's
 * contents rather than by its identity.
 */
package com.ralvelor.jip.variables;

import com.ralvelor.jip.JipTypes;
import com.ralvelor.jip.JipValue;

import java.util.Arrays;

public class JipBlob implements JipValue {

	/**
	 * Kept as the caller's array and handed back by getValue without a copy.
	 */
	final byte[] data;

	public JipBlob(final byte[] data) {
		this.data = data;
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		if (o instanceof JipBlob) {
			final JipBlob other = (JipBlob) o;
			result = Arrays.equals(data, other.data);
		}
		return result;
	}

	@Override
	public JipTypes.VariableType getType() {
		return JipTypes.VariableType.BLOB;
	}

	@Override
	public byte[] getValue() {
		return data;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public String toString() {
		return Arrays.toString(data);
	}
}
