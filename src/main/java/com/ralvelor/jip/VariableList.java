/*
 * Exposes one module's variable records in an integer-keyed map, plus a count of variables
 * remaining.
 */
package com.ralvelor.jip;

import java.util.Map;

public interface VariableList {

    public int getModuleIndex();

    public Map<Integer, VariableRecord> getVariables();

    public int getVariablesRemaining();
}
