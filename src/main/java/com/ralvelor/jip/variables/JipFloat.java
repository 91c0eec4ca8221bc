/*
 * Wraps a float as a JipValue of type FLOAT, with equality and hashing that match Float's own.
 */
package com.ralvelor.jip.variables;

import com.ralvelor.jip.JipTypes;
import com.ralvelor.jip.JipValue;

public class JipFloat implements JipValue {

	final float value;

	public JipFloat(final float value) {
		this.value = value;
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		if (o instanceof JipFloat) {
			final JipFloat other = (JipFloat) o;
			// Compares as Float.equals does, so it agrees with hashCode.
			if (Float.compare(value, other.value) == 0) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public JipTypes.VariableType getType() {
		return JipTypes.VariableType.FLOAT;
	}

	@Override
	public Float getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Float's hash is built from the bit pattern, so 0.0f and -0.0f differ in hash and in
		// equals, while NaN equals NaN.
		return Float.valueOf(value).hashCode();
	}

	@Override
	public String toString() {
		return Float.toString(value);
	}
}
