/*
 * Read-only description of one variable: its index, name, type, access and security settings.
 */
package com.ralvelor.jip;

public interface VariableRecord {

    public JipTypes.Access getAccess();

    public JipTypes.Security getSecurity();

    public JipTypes.VariableType getType();

    public int getVarIndex();

    public String getVarName();
}
