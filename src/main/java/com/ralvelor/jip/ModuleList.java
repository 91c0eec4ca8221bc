package com.ralvelor.jip;

import java.util.Map;

/**
 * List of modules
 */
public interface ModuleList {
	/**
	 * Index of last module
	 * 
	 * @return index of last module
	 */
	public int getLastIndex();

	/**
	 * List of modules indexed by their index
	 * 
	 * @return list of modules
	 */
	Map<Integer, ModuleRecord> getModules();

	/**
	 * Return the number of modules remaining
	 * 
	 * @return number of modules remaining
	 */
	public int getModulesRemaining();
}
