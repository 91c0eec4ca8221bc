/*
 * Wraps a String as a JipValue of type STRING, and passes equals, hashCode and toString through to
 * the wrapped string.
 */
package com.ralvelor.jip.variables;

import com.ralvelor.jip.JipTypes;
import com.ralvelor.jip.JipValue;

public class JipString implements JipValue {

	final String value;

	public JipString(final String value) {
		// No null check is made here, so a null value fails with NullPointerException in equals or
		// hashCode.
		this.value = value;
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		if (o instanceof JipString) {
			final JipString other = (JipString) o;
			result = value.equals(other.value);
		}
		return result;
	}

	@Override
	public JipTypes.VariableType getType() {
		return JipTypes.VariableType.STRING;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
