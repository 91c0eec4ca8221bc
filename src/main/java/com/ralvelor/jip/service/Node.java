/*
 * Represents one device at a socket address with a fixed device class. Each module lookup asks the
 * shared Service for a record, and getModule then returns the cached Module for that index or
 * creates one, so repeated lookups give the same object. Equality uses only the address.
 */
package com.ralvelor.jip.service;

import com.ralvelor.jip.ModuleRecord;
import com.ralvelor.jip.exception.JipException;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class Node {
	/**
	 * Records with the same module index count as one key, so the map keeps a single Module per
	 * index.
	 */
	private static class ModuleIndexComparator implements Comparator<ModuleRecord> {
		@Override
		public int compare(ModuleRecord r0, ModuleRecord r1) {
			return r0.getModuleIndex() - r1.getModuleIndex();
		}
	}

	SortedMap<ModuleRecord, Module> modules = new TreeMap<ModuleRecord, Module>(new ModuleIndexComparator());
	Service service;

	private InetSocketAddress inetAddr;
	private int devClass;

	protected Node(Service server, InetSocketAddress addr, int devClass) {
		this.service = server;

		this.inetAddr = addr;
		this.devClass = devClass;
	}

	/**
	 * Returns null when the service found no record, and is synchronized so two threads cannot
	 * build two Modules for one index.
	 */
	private synchronized Module getModule(ModuleRecord mrecord) {
		if (mrecord == null) {
			return null;
		}

		if (!modules.containsKey(mrecord)) {
			modules.put(mrecord, new Module(this, mrecord));
		}

		return modules.get(mrecord);
	}


	@Override
	public boolean equals(Object o) {
		return o != null
				&& o instanceof Node
				&& inetAddr.equals(((Node)o).inetAddr);
	}

	public InetSocketAddress getAddress() {
		return inetAddr;
	}

	public int getDeviceClass() {
		return devClass;
	}

	public Module getModuleById(int id) throws JipException {
		return getModule(service.getModuleById(this, id));
	}

	public Module getModuleByIndex(int index) throws JipException {
		return getModule(service.getModuleByIndex(this, index));
	}

	public Module getModuleByName(String name) throws JipException {
		return getModule(service.getModuleByName(this, name));
	}

	/**
	 * Modules cached earlier stay in the result even if they are not listed now.
	 */
	public synchronized List<Module> getModules() throws JipException {
		for(ModuleRecord mrecord : service.getAllModules(this)) {
			// Ensure module exists for each index
			getModule(mrecord);
		}

		return new ArrayList<Module>(modules.values());
	}

	@Override
	public int hashCode() {
		return inetAddr.hashCode();
	}

	protected void shutdown() {
		for(Module m : modules.values()) {
			m.shutdown();
		}
	}

	@Override
	public String toString() {
		// Pads the class to eight hex digits, so a devClass of 4660 prints as 0x00001234.
		return String.format("Node 0x%08x %s", devClass, getAddress().getAddress().getHostAddress());
	}
}
