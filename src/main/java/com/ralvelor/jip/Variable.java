/*
 * Read-only view of one variable: module and variable indexes, type, value, and disabled and table
 * flags.
 */
package com.ralvelor.jip;

public interface Variable {

    public int getModuleIndex();

    public JipValue getValue();

    public int getVarIndex();

    public JipTypes.VariableType getVarType();

    public boolean isDisabled();

    public boolean isTable();
}
