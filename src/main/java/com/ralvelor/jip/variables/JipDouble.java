/*
 * Holds an immutable double as a JIP value of type DOUBLE, boxed by getValue and printed by
 * Double.toString; equality follows Double, so NaN equals NaN while 0.0 and -0.0 differ.
 */
package com.ralvelor.jip.variables;

import com.ralvelor.jip.JipTypes;
import com.ralvelor.jip.JipValue;

/**
 * Value wrapper for a double-precision float.
 */
public class JipDouble implements JipValue {

	final double value;

	public JipDouble(final double value) {
		this.value = value;
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		if (o instanceof JipDouble) {
			final JipDouble other = (JipDouble) o;
			// Compares as Double.equals does, so it agrees with hashCode.
			if (Double.compare(value, other.value) == 0) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public JipTypes.VariableType getType() {
		return JipTypes.VariableType.DOUBLE;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Hashes like the boxed Double, so values equal under Double.compare hash alike.
		return Double.valueOf(value).hashCode();
	}

	@Override
	public String toString() {
		return Double.toString(value);
	}
}
