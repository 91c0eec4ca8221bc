/*
 * Holds one variable's indexes, status and, when given, its type and value, and derives the
 * disabled and table flags from them.
 */
package com.ralvelor.jip;

import com.ralvelor.jip.JipTypes.Status;
import com.ralvelor.jip.JipTypes.VariableType;

public class VariableImpl implements Variable {

    private byte moduleIndex;
    private byte varIndex;
    private Status status;
    private VariableType type;
    private JipValue value;

    /**
     * With this constructor, type and value stay null, so getVarType and getValue return null.
     */
    public VariableImpl(byte moduleIndex, byte varIndex, Status status) {
	this.moduleIndex = moduleIndex;
	this.varIndex = varIndex;
	this.status = status;
    }

    public VariableImpl(byte moduleIndex, byte varIndex, Status status, VariableType type, JipValue value) {
	this(moduleIndex, varIndex, status);
	this.type = type;
	this.value = value;
    }

    @Override
    public int getModuleIndex() {
	// Both indexes are stored as signed bytes; masking gives 0 to 255, so a stored -1 returns 255.
	return moduleIndex & 0xff;
    }

    @Override
    public JipValue getValue() {
	return value;
    }

    @Override
    public int getVarIndex() {
	return varIndex & 0xff;
    }

    @Override
    public VariableType getVarType() {
	return type;
    }

    @Override
    public boolean isDisabled() {
	// Only the DISABLED status counts; any other status, or null, gives false.
	return status == Status.DISABLED;
    }

    @Override
    public boolean isTable() {
	// Asks the variable's type, so a type must have been given.
	return getVarType().isTable();
    }

    @Override
    public String toString() {
	return "Variable [ mib=" + getModuleIndex() + ", var=" + getVarIndex() + ", " + getVarType() + ", "
		+ getValue() + ", " + status + " ]";
    }

}
