package com.ralvelor.jip.service.cache;

import com.ralvelor.jip.ModuleList;
import com.ralvelor.jip.ModuleRecord;
import com.ralvelor.jip.VariableList;
import com.ralvelor.jip.VariableRecord;

import java.util.List;

/**
 * Defines the basic functionality of a cache.
 * <p>
 * The cache stores details about devices, modules and variables in several tables.
 */
public interface Cache {

    /**
     * Add MIB metadata to the cache.
     * 
     * @param devClass Device class
     * @param mibIndex MIB index
     * @param rec MIB record
     */
    public abstract void addMib(int devClass, int mibIndex, ModuleRecord rec);

    /**
     * Add a single variable to the variable cache.
     * 
     * @param modId MIB identifier
     * @param varSetStartIndex variable index
     * @param varRec variable record
     */
    public abstract void addVariable(int modId, int varSetStartIndex, VariableRecord varRec);

    /**
     * Add MIB metadata for various MIBs to the cache.
     * 
     * @param devClass Device class
     * @param mibSetStartIndex Index of first element to add
     * @param mibs list of MIB metadata
     */
    public abstract void addMibs(int devClass, int mibSetStartIndex, ModuleList mibs);

    /**
     * Add group of variables to the variable cache.
     * <p>
     * Every index from the start index up to the highest variable index in the list is added. If no
     * variables remain, the last index of the module is set.
     * 
     * @param modId MIB identifier
     * @param varSetStartIndex Index of first element to add
     * @param vars set of variables
     */
    public abstract void addVariables(int modId, int varSetStartIndex, VariableList vars);

    /**
     * Clear the cache
     */
    void clear();

    /**
     * Get value for last MIB index
     * @param devClass
     * @return index or 127 if device not known
     */
    int getLastModuleIndex(int devClass);

    /**
     * Get value for last variable index
     * @param modId
     * @return index or 127 if MIB not known
     */
    int getLastVariableIndex(int modId);

    /**
     * Lists all known devices for which MIB data is available
     * @return a list of device identifiers
     */
    List<Integer> listDevices();

    /**
     * Lists all known module IDs to which variable data is available
     * @return a list of module identifiers
     */
    List<Integer> listModules();

    /**
     * Get list of MIB records for a device.
     * <p>
     * The MIB records can be used to retrieve the variables.
     * @param devClass
     * @return MIB metadata records
     */
    List<ModuleRecord> listModules(int devClass);

    /**
     * Lists known variables registered in the cache for a MIB
     * @param modId
     * @return a list of variable records
     */
    List<VariableRecord> listVars(int modId);

    /**
     * Get MIB record for a given device class and MIB ID.
     * 
     * @param devClass Device class
     * @param mibClass MIB ID
     * @return MIB record or null if not found in cache
     * @throws IllegalArgumentException if ID is not known and cache is complete
     */
    public abstract ModuleRecord lookupModuleByID(int devClass, int mibClass);

    /**
     * Get MIB record for a given device class and MIB index.
     * 
     * @param devClass Device class
     * @param mibIndex MIB index
     * @return MIB record or null if not found in cache
     * @throws IllegalArgumentException if the MIB index is cached without a record
     */
    public abstract ModuleRecord lookupModuleByIndex(int devClass, int mibIndex);

    /**
     * Get MIB record for a given device class and MIB name
     * 
     * @param devClass Device class
     * @param modName MIB name
     * @return MIB record or null if not found in cache
     * @throws IllegalArgumentException if name is not known and cache is complete
     */
    public abstract ModuleRecord lookupModuleByName(int devClass, String modName);

    /**
     * Get variable for given index.
     * 
     * @param modId MIB ID
     * @param varIndex variable index
     * @return variable record or null if not found
     * @throws IllegalArgumentException if the variable index is cached without a record
     */
    public abstract VariableRecord lookupVarByIndex(int modId, int varIndex) throws IllegalArgumentException;

    /**
     * Get variable for given name.
     * 
     * @param modId MIB ID
     * @param varName variable name
     * @return variable record or null if not found
     * @throws IllegalArgumentException variable name is not known in cache and list is complete
     */
    public abstract VariableRecord lookupVarByName(int modId, String varName) throws IllegalArgumentException;

    /**
     * Set the last MIB index value.
     * @param devClass
     */
    void setLastModuleIndex(int devClass);

    /**
     * Set the last variable index value.
     * @param modId
     */
    void setLastVariableIndex(int modId);
}
