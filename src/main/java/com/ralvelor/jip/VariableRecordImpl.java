/*
 * Stores the module index, variable index, name, type, access and security of one variable, set
 * once in the constructor. The getters return them as given, except that the variable index is
 * widened to an unsigned value.
 */
package com.ralvelor.jip;

import com.ralvelor.jip.JipTypes.Access;
import com.ralvelor.jip.JipTypes.Security;
import com.ralvelor.jip.JipTypes.VariableType;

/**
 * A record of one variable, from the Variable List protocol message.
 */
public class VariableRecordImpl implements VariableRecord {

    /**
     * Read only by toString; no getter exposes the module index.
     */
    private byte mibIndex;
    private byte varIndex;
    private JipTypes.Access varAccess;
    private JipTypes.Security varSecurity;
    private String varName;
    private JipTypes.VariableType varType;

    public VariableRecordImpl(byte mibIndex, byte varIndex, String varName, VariableType varType,
	    Access varAccess, Security varSecurity) {
	this.mibIndex = mibIndex;
	this.varIndex = varIndex;
	this.varName = varName;
	this.varType = varType;
	this.varAccess = varAccess;
	this.varSecurity = varSecurity;
    }

    @Override
    public Access getAccess() {
	return varAccess;
    }

    @Override
    public Security getSecurity() {
	return varSecurity;
    }

    @Override
    public VariableType getType() {
	return varType;
    }

    @Override
    public int getVarIndex() {
	// Masking with 0xff turns the signed byte into 0 to 255, so a stored -128 returns 128.
	return varIndex & 0xff;
    }

    @Override
    public String getVarName() {
	return varName;
    }

    @Override
    public String toString() {
	// The %d fields print the raw signed bytes, so an index of 200 appears here as -56. Type,
	// access and security must be non-null, since toString is called on each.
	return String.format("VAR %d %d %s %s %s %s", mibIndex, varIndex, varName, varType.toString(),
		varAccess.toString(), varSecurity.toString());
    }

}
