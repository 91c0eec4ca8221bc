package com.ralvelor.jip;

/**
 * A record of one module, from the Module List protocol message.
 */
public interface ModuleRecord {

    /**
     * @return Module Identifier
     */
    public int getModuleId();

    /**
     * @return Module Index
     */
    public int getModuleIndex();

    /**
     * @return Module name
     */
    public String getModuleName();
}
