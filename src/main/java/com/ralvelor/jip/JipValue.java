package com.ralvelor.jip;

/**
 * Variable value interface.
 * 
 */
public interface JipValue {
	/**
	 * Return variable type
	 * 
	 * @see JipTypes.VariableType
	 * @return enumeration type of variable value
	 */
	public JipTypes.VariableType getType();

	/**
	 * Return underlying value type, the type must correspond to the value
	 * provided by the underlying implementation.
	 * <p>
	 * E.g. if a value is a boolean then the type must be Boolean.
	 * 
	 * @return variable value
	 */
	public Object getValue();
}
