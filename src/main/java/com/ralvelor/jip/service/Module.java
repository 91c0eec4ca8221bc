package com.ralvelor.jip.service;

import com.ralvelor.jip.ModuleRecord;
import com.ralvelor.jip.VariableRecord;
import com.ralvelor.jip.exception.JipException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Represents a particular JenNet MIB on a JenNet node
 *
 */
public class Module {
	/**
	 * Orders records by variable index only, so two records with the same index count as one key.
	 */
	private static class VarIndexComparator implements Comparator<VariableRecord> {
		@Override
		public int compare(VariableRecord r0, VariableRecord r1) {
			return r0.getVarIndex() - r1.getVarIndex();
		}
	}
	private Node node;
	private ModuleRecord record;
	private SortedMap<VariableRecord, VariableInst> vars = new TreeMap<VariableRecord, VariableInst>(new VarIndexComparator());

	protected Module(Node node, ModuleRecord record) {
		this.node = node;
		this.record = record;
	}

	/**
	 * Creates each variable instance once and returns the same one on later calls; null in gives
	 * null out.
	 */
	private synchronized VariableInst getVariable(VariableRecord vinfo) {
		if (vinfo == null) {
			return null;
		}

		if (!vars.containsKey(vinfo)) {
			vars.put(vinfo, new VariableInst(node, record, vinfo));
		}
		return vars.get(vinfo);
	}

	public int getModuleId() {
		return record.getModuleId();
	}

	/**
	 * @return Module name
	 */
	public String getName() {
		return record.getModuleName();
	}

	/**
	 * Get a particular variable
	 * @param index Index
	 * @return Matching variable or null
	 * @throws JipException
	 */
	public VariableInst getVariable(int index) throws JipException {
		return getVariable(node.service.getVar(node, record, index));
	}

	/**
	 * Get a particular variable
	 * @param name The name of the variable to get
	 * @return Matching variable or null
	 * @throws JipException
	 */
	public VariableInst getVariable(String name) throws JipException {
		return getVariable(node.service.getVar(node, record, name));
	}

	/**
	 * Get all the variables in this module
	 * @throws JipException
	 */
	public synchronized List<VariableInst> getVariables() throws JipException {
		// Ensure a variable instance exists for each record
		for(VariableRecord vinfo : node.service.getAllVars(node, record)) {
			// Called for its side effect of filling vars before the copy is taken.
			getVariable(vinfo);
		}

		// Returns a copy sorted by variable index.
		return new ArrayList<VariableInst>(vars.values());
	}

	protected void shutdown() {
		for(VariableInst v : vars.values()) {
			v.shutdown();
		}
	}
}
