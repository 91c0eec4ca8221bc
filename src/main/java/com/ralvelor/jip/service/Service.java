/*
 * Manages JenNet-IP networks reached through one JIP connection, and fetches module and variable
 * metadata and values for the nodes in them, including VariableInst calls through node.service.
 * createNetwork keys each network by the 64-bit prefix of a device address and walks parent links
 * up to the coordinator. The protected lookup methods check the shared Cache first and query the
 * device only for indices not yet cached; a bad-index reply records where the indices end.
 * TrapManager is registered with the JIP as a trap listener: it runs polls and trap setup or
 * removal on a three-thread scheduled pool, and routes incoming trap values to the matching
 * VariableInst.
 */
package com.ralvelor.jip.service;

import com.ralvelor.jip.JIP;
import com.ralvelor.jip.JipTypes.MessageFlag;
import com.ralvelor.jip.JipTypes.Status;
import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.JipValue;
import com.ralvelor.jip.ModuleList;
import com.ralvelor.jip.ModuleRecord;
import com.ralvelor.jip.TrapListener;
import com.ralvelor.jip.Variable;
import com.ralvelor.jip.VariableList;
import com.ralvelor.jip.VariableRecord;
import com.ralvelor.jip.exception.JipError;
import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.service.cache.Cache;
import com.ralvelor.jip.service.cache.SimpleCache;
import com.ralvelor.jip.variables.JipInteger;
import com.ralvelor.jip.variables.JipTable;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Service {
	
	/**
	 * Device class given to the coordinator node. Its top bit is set, so by the device-class test
	 * used throughout this class every request to the coordinator carries
	 * USE_SLEEPING_DEVICE_TIMEOUT.
	 */
	public static final int COORDINATOR_DEVICE_CLASS = 0x80100001;
	
	private static final Logger log = LoggerFactory.getLogger(Service.class);

	/**
	 * Each Service keeps its own networks.
	 */
	private Map<Long, JenNetIPNetwork> networkMap;
	private JIP jip;
	/**
	 * Holds module and variable metadata keyed by device class and module ID, shared by all nodes
	 * of a class. It is also reachable through getCache.
	 */
	private Cache cache;
	protected TrapManager trap;

	/**
	 * Three threads run polls, trap creation and delayed trap removal; shutdown() stops the pool.
	 */
	ScheduledExecutorService executor;;

	public Service(JIP jip) {
		this.jip = jip;
		networkMap = new HashMap<Long, JenNetIPNetwork>();
		cache = new SimpleCache();
		trap = new TrapManager();
		executor = Executors.newScheduledThreadPool(3, new ServiceThreadFactory());
		// Registering the TrapManager lets trapUpdate receive every trap value the JIP delivers.
		jip.addTrapListener(trap);
		
	}

	/**
	 * Returns the network the device belongs to, creating it the first time its prefix is seen.
	 * For a new prefix, the parent variable is read node after node until one reports it disabled.
	 * That node must report a device-type low byte of 0 to be accepted as coordinator; otherwise a
	 * JipException is thrown.
	 */
	public JenNetIPNetwork createNetwork(final InetSocketAddress device) throws JipException {
		JenNetIPNetwork network;
		
		ByteBuffer bb = ByteBuffer.wrap(device.getAddress().getAddress());
		// The first eight bytes, the network prefix, become the key in networkMap, so the address
		// must be 16 bytes (IPv6).
		long networkId = bb.getLong();
		
		if (!networkMap.containsKey(networkId)){
			InetSocketAddress parent = device;
			while (true) {
				log.info("Getting parent of node {} ", parent);
				// Module 0xFFFFFF01, variable 1, holds the node's parent; a disabled result means
				// this node is the top of the chain.
				Variable val = jip.get(parent, 0XFFFFFF01, 1);
				log.info("Got Parent: {}", val);
				
				if (val.isDisabled())
					break;
				
				if (val.getVarType() != VariableType.UINT64)
					throw new JipException("Parent variable with unexpected type");
				
				JipInteger parentAddress = (JipInteger) val.getValue();
				// Keeps the prefix in bytes 0-7 and writes the parent's 64-bit value to bytes 8-15
				// with bit 0x02 of its top byte flipped, the universal/local bit of a modified
				// EUI-64 interface ID. For example, parent 0x0011223344556677 gives interface ID
				// 0x0211223344556677.
				bb.putLong(8, parentAddress.longValue() ^ 0x0200000000000000l);
				try {
					// The starting device's port is carried to every parent.
					parent = new InetSocketAddress(InetAddress.getByAddress(bb.array()), parent.getPort());
				} catch (UnknownHostException e) {
					throw new JipException("Unknown host exception generating address");
				}
				if (parentAddress == null)
					break;
			}
			
			// Check that this node is the Coordinator
			Variable device_type = jip.get(parent, 0xFFFFFF01, 0);
			if (device_type.getVarType() != VariableType.UINT32)
				throw new JipException("Device type variable with unexpected type");
			JipInteger dev_type_val = (JipInteger) device_type.getValue();
			
			// Only the low byte of the device type is tested; any nonzero value there rejects the
			// node at the top of the chain.
			if (dev_type_val.byteValue() != 0)
				throw new JipException("Failed to find network coordinator");
			
			log.info("Got coordinator: {}", parent);
			
			// The coordinator gets the fixed coordinator device class, not one read from the
			// device.
			network = new JenNetIPNetwork(new Node(this, parent, Service.COORDINATOR_DEVICE_CLASS), this);
			networkMap.put(networkId, network);
			return network;
			
		} else {
			network = networkMap.get(networkId);
			return network;
		}
	}

	public Node findCoordinator(final InetSocketAddress device) throws JipException {
		return createNetwork(device).getCoordinator();
	}
	
	/**
	 * Fills the cache with every module record of the node's device class and returns the cached
	 * list. Cached indices are skipped, so a repeat call sends no queries for them. A
	 * BAD_MODULE_INDEX reply records the last module index, which ends the loop through its bound;
	 * other JIP errors propagate.
	 */
	protected List<ModuleRecord> getAllModules(Node node) throws JipException {
		for (byte index = 0; index <= cache.getLastModuleIndex(node.getDeviceClass()); index++) {
			try {
				if (cache.lookupModuleByIndex(node.getDeviceClass(), index) != null)
					continue;
				try {
					EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
					
					// A set top bit in the device class marks a sleeping device, which needs the
					// longer timeout; the same test guards every request in this class.
					if ((node.getDeviceClass() & 0x80000000) != 0)
						flags.add(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT);
					
					ModuleList ls = jip.queryModules(node.getAddress(), index, 0xFF, flags);
					cache.addMibs(node.getDeviceClass(), index, ls);
				} catch (JipError e) {
					if (e.getError() == Status.BAD_MODULE_INDEX)
						cache.setLastModuleIndex(node.getDeviceClass());
					else
						throw e;
				}
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException for one index is logged and the scan moves on to the
				// next index.
				log.warn("Invalid module index getting all modules");
				continue;
			}
		}
		
		return cache.listModules(node.getDeviceClass());
	}



	/**
	 * Runs the getAllModules scan over one module's variable indices. The cache is keyed by module
	 * ID while the device is queried by module index; BAD_VARIABLE_INDEX fixes the last variable
	 * index.
	 */
	protected List<VariableRecord> getAllVars(Node node, ModuleRecord modRec) throws JipException {
		for (byte index = 0; index <= cache.getLastVariableIndex(modRec.getModuleId()); index++) {
			try {
				if (cache.lookupVarByIndex(modRec.getModuleId(), index) != null)
					continue;
				try {
					EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
					
					if ((node.getDeviceClass() & 0x80000000) != 0)
						flags.add(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT);
					
					VariableList l = jip.queryVariables(node.getAddress(), modRec.getModuleIndex(), index, 0xFF, flags);
					cache.addVariables(modRec.getModuleId(), index, l);
				} catch (JipError e) {
					if (e.getError() == Status.BAD_VARIABLE_INDEX)
						cache.setLastVariableIndex(modRec.getModuleId());
					else
						throw e;
				}
			} catch (IllegalArgumentException e) {
				log.warn("Invalid variable index getting all variables");
				continue;
			}
		}
		
		return cache.listVars(modRec.getModuleId());
	}

	public Cache getCache() {
		return cache;
	}

	/**
	 * Looks the module up by ID in the cache. While it is still missing, the method queries
	 * uncached module indices one at a time and rechecks after each; it returns null if the scan
	 * ends without a match.
	 */
	protected ModuleRecord getModuleById(Node node, int modId) throws JipException {
		log.debug("Searching for module ID {}", String.format("%08x", modId));
		ModuleRecord modRec = cache.lookupModuleByID(node.getDeviceClass(), modId);
		
		// The loop condition ends the scan as soon as modRec is found.
		for (byte index = 0; index <= cache.getLastModuleIndex(node.getDeviceClass()) && (modRec == null); index++) {
			try {
	
				if (modRec != null)
					break;
				
				if (cache.lookupModuleByIndex(node.getDeviceClass(), index) != null) 
					continue;
					
				// The finally block reruns the ID lookup after every index, including skipped or
				// failed ones, so a module added by this query ends the loop.
				try {
					EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
					
					if ((node.getDeviceClass() & 0x80000000) != 0)
						flags.add(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT);
					
					ModuleList ls = jip.queryModules(node.getAddress(), index, 0xFF, flags);
					
					cache.addMibs(node.getDeviceClass(), index, ls);
				} catch (JipError e) {
					if (e.getError() == Status.BAD_MODULE_INDEX)
						cache.setLastModuleIndex(node.getDeviceClass());
					else
						throw e;
				}
				
			} catch (IllegalArgumentException e) {
				log.warn("Invalid module index getting all modules");
				continue;
			} finally {
				// If we can't find the module, try and find it in any new modules
				modRec = cache.lookupModuleByID(node.getDeviceClass(), modId);
			}
		}
		return modRec;
	}



	/**
	 * Returns the module at an index from the cache, or else queries that index alone and caches
	 * the reply. Here query errors propagate rather than marking the last index.
	 */
	protected ModuleRecord getModuleByIndex(Node node, int modIndex) throws JipException {
		ModuleRecord r = cache.lookupModuleByIndex(node.getDeviceClass(), modIndex);
		if (r == null) {
			EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
			
			if ((node.getDeviceClass() & 0x80000000) != 0)
				flags.add(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT);
			
			ModuleList ls = jip.queryModules(node.getAddress(), modIndex, 0xFF, flags);
			if (ls != null) {
				cache.addMibs(node.getDeviceClass(), modIndex, ls);
				// The reply's module list is read at the same position as the requested index.
				r = ls.getModules().get(modIndex);
			} else
				r = null;
		}
		return r;
	}



	/**
	 * Does what getModuleById does, but matching by name: the same scan ends once a module with
	 * that name is cached.
	 */
	protected ModuleRecord getModuleByName(Node node, String modName) throws JipException {
		log.debug("Searching for module name {}", modName);
		ModuleRecord modRec = cache.lookupModuleByName(node.getDeviceClass(), modName);
		
		for (byte index = 0; index <= cache.getLastModuleIndex(node.getDeviceClass()) && (modRec == null); index++) {
			try {
	
				if (modRec != null)
					break;
				
				if (cache.lookupModuleByIndex(node.getDeviceClass(), index) != null) 
					continue;
					
				try {
					EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
					
					if ((node.getDeviceClass() & 0x80000000) != 0)
						flags.add(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT);
					
					ModuleList ls = jip.queryModules(node.getAddress(), index, 0xFF, flags);
					
					cache.addMibs(node.getDeviceClass(), index, ls);
				} catch (JipError e) {
					if (e.getError() == Status.BAD_MODULE_INDEX)
						cache.setLastModuleIndex(node.getDeviceClass());
					else
						throw e;
				}
				
			} catch (IllegalArgumentException e) {
				log.warn("Invalid module index getting all modules");
				continue;
			} finally {
				// If we can't find the module, try and find it in any new modules
				modRec = cache.lookupModuleByName(node.getDeviceClass(), modName);
			}
		}
		return modRec;
	}



	/**
	 * Fetches the whole table without a per-row callback.
	 */
	protected Variable getTable(Node node, ModuleRecord modRec, VariableRecord varRec) throws JipException {
		return getTable(node, modRec, varRec, null);
	}



	/**
	 * Reads a table variable page by page. Each reply gives rows, the count still remaining and
	 * its last row index; rows 0-9 with 5 remaining lead to a request from row 10, and the loop
	 * ends when remaining reaches 0. A page whose version differs from the first page's aborts
	 * with an exception. All rows are merged into the last page's table, returned inside its
	 * Variable.
	 */
	protected Variable getTable(Node node, ModuleRecord modRec, VariableRecord varRec, TableGetListener listener) throws JipException {
		JipTable table = null;
		int current = 0;
		Map<Short, JipValue> rows = new HashMap<Short, JipValue>();
		Short version = null;
		// Starting at the maximum guarantees the first request is made.
		int remaining = Integer.MAX_VALUE;
		
		Variable var = null;

		while (remaining > 0) {
			log.trace("Table get {} {}", remaining, current);
			EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
			
			if ((node.getDeviceClass() & 0x80000000) != 0)
				flags.add(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT);
			
			var = jip.get(node.getAddress(), modRec.getModuleId(), varRec.getVarIndex(), current, 0xFF, flags);
			if (!var.isTable()) {
				throw new JipException("Variable is not a table");
			}
			
			table = (JipTable) var.getValue();
				
			if (version == null){
				version = table.getVersion();
			} else {
				if (version.shortValue() != table.getVersion())
					throw new JipException("Table changed during retrieval");
			}
			
			// The listener sees rows page by page as they arrive, before the full table is
			// assembled.
			if (listener != null){
				for (Entry<Short, JipValue> row : table.getRows().entrySet())
					listener.rowAdded(row.getKey(), row.getValue());
			}
			
			rows.putAll(table.getRows());
			remaining = table.getRemaining();
			
			current = table.getLast() + 1;
		}
		
		// The final page's table receives every collected row, so the returned Variable holds the
		// whole table.
		table.addRows(rows);
		return var;
	}
	
	/**
	 * Reads one plain value straight from the device; nothing is cached here.
	 */
	protected Variable getValue(Node node, ModuleRecord modRec, VariableRecord varRec) throws JipException {
			
			EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
			
			if ((node.getDeviceClass() & 0x80000000) != 0)
				flags.add(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT);
			
			return jip.get(node.getAddress(), modRec.getModuleId(), varRec.getVarIndex(), flags);
	}


	/**
	 * Returns the variable record at an index, from the cache or by querying that single index.
	 * The reply is stored in the cache before the record is taken from it.
	 */
	protected VariableRecord getVar(Node node, ModuleRecord modRec, int varIndex) throws JipException {
		VariableRecord r = cache.lookupVarByIndex(modRec.getModuleId(), varIndex);
		if (r == null) {
			
			EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
			
			if ((node.getDeviceClass() & 0x80000000) != 0)
				flags.add(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT);
			
			VariableList ls = jip.queryVariables(node.getAddress(), modRec.getModuleIndex(), varIndex, 0xFF, flags);
			
			cache.addVariables(modRec.getModuleId(), varIndex, ls);
			
			if (ls != null)
				r = ls.getVariables().get(varIndex);
			else
				r = null;
		}
		return r;
	}

	/**
	 * Searches for a variable by name, querying uncached variable indices one at a time. It stops
	 * when the cache holds a variable with that name or the last variable index is passed, and
	 * returns null if none is found.
	 */
	protected VariableRecord getVar(Node node, ModuleRecord modRec, String varName) throws JipException {
		VariableRecord varRec = cache.lookupVarByName(modRec.getModuleId(), varName);
		for (byte index = 0; index <= cache.getLastVariableIndex(modRec.getModuleId()) && (varRec == null); index++) {
			try {
				if (cache.lookupVarByIndex(modRec.getModuleId(), index) == null) {
					try {
						EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
						
						if ((node.getDeviceClass() & 0x80000000) != 0)
							flags.add(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT);
						
						VariableList l = jip.queryVariables(node.getAddress(), modRec.getModuleIndex(), index, 0xFF, flags);
						cache.addVariables(modRec.getModuleId(), index, l);
					} catch (JipError e) {
						if (e.getError() == Status.BAD_VARIABLE_INDEX)
							cache.setLastVariableIndex(modRec.getModuleId());
						else
							throw e;
					}
				}
				// If we can't find the variable, try and find it in any new variables
				varRec = cache.lookupVarByName(modRec.getModuleId(), varName);
			} catch (IllegalArgumentException e) {
				log.warn("Invalid variable index getting all variables");
				continue;
			}
		}
		return varRec;
	}



	/**
	 * Writes the value to the device only; callers such as VariableInst.setValue keep their own
	 * copy.
	 */
	protected void setValue(Node node, ModuleRecord modRec,
			VariableRecord record, JipValue value) throws JipException {
		EnumSet<MessageFlag> flags = EnumSet.noneOf(MessageFlag.class);
		
		if ((node.getDeviceClass() & 0x80000000) != 0)
			flags.add(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT);
		
		jip.set(node.getAddress(), modRec.getModuleId(), record.getVarIndex(), value, flags);
	}

	
	/**
	 * Zeroing the removal delay first means any trap removal scheduled from here on, such as
	 * during a network's shutdown, runs without the usual wait.
	 */
	public void shutdown(){
		trap.deleteTimeout = 0;
		for (JenNetIPNetwork network : networkMap.values()) {
			network.shutdown();
		}
		// Trap removals already scheduled still run; polls stop and the threads end.
		executor.shutdown();
	}



	/**
	 * Receives each row of a paged table read as its page arrives; keys are row indices.
	 */
	public interface TableGetListener {
		public void rowAdded(short row, JipValue value);
	}
	
	/**
	 * Names pool threads service-1, service-2 and so on. The counter is static, so numbering
	 * continues across Service instances.
	 */
	static private class ServiceThreadFactory implements ThreadFactory {

		static AtomicInteger threadCount = new AtomicInteger();
		@Override
		public Thread newThread(Runnable r) {
			int threadNo = threadCount.incrementAndGet();
			return new Thread(r, "service-" + threadNo);
		}
		
	}
	
	/**
	 * Scheduling front end and trap listener. VariableInst asks it to poll, create or remove
	 * traps, all on the Service executor, and incoming trap values are routed back to
	 * VariableInst.
	 */
	class TrapManager implements TrapListener {

		/**
		 * Milliseconds a trap removal waits, which leaves room for a new trap request to cancel
		 * the pending removal.
		 */
		private long deleteTimeout = 2000;

		public TrapManager() {
		}

		/**
		 * Schedules var.update() with a fixed delay between runs. An interval of zero or less
		 * schedules nothing and returns null; failed updates are logged and polling continues.
		 */
		public ScheduledFuture<?> addPoll(final VariableInst var,
				long initialDelay, long interval) {
			ScheduledFuture<?> poll = null;
	
			if (interval > 0) {
				poll =	Service.this.executor.scheduleWithFixedDelay(new Runnable(){
	
					@Override
					public void run() {
						try {
							var.update();
						} catch (JipException e) {
							log.warn("Exception getting poll");
						}
						
					}}, initialDelay, interval, TimeUnit.MILLISECONDS);
			}
			return poll;
		}

		/**
		 * Creates the device trap right away on a pool thread, so the caller never waits on the
		 * network; failure is only logged.
		 */
		public void addTrap(final VariableInst var) {
			Service.this.executor.schedule(new Runnable() {
	
				@Override
				public void run() {
					log.info("Create trap");
					try {
						// Handle 0 is passed for every trap; trapUpdate ignores the handle and
						// routes by source address and indices.
						Service.this.jip.trap(var.getNode().getAddress(),
								var.getModuleRecord().getModuleIndex(), 
								var.getVariableRecord().getVarIndex(), 0);
					} catch (JipException e) {
						log.warn("Failed to create trap");
					}
				}}, 0, TimeUnit.MILLISECONDS);
		}
	
		/**
		 * Schedules the untrap after deleteTimeout and returns its future, so the caller can
		 * cancel it or wait for it.
		 */
		public ScheduledFuture<?> removeTrap(final VariableInst var) {
			return Service.this.executor.schedule(new Runnable() {
	
				@Override
				public void run() {
					log.info("Delete trap");
					try {
						Service.this.jip.untrap(var.getNode().getAddress(),
								var.getModuleRecord().getModuleIndex(), var.getVariableRecord().getVarIndex());
					} catch (JipException e) {
						log.warn("Failed to delete trap");
					}
				}}, deleteTimeout, TimeUnit.MILLISECONDS);
		}

		/**
		 * Finds the network by the source's eight-byte prefix, then the node, and then the module
		 * and variable from the trap value's indices, and hands the value to that VariableInst.
		 * Traps from unknown networks are dropped silently; any other missing step is logged and
		 * dropped.
		 */
		@Override
		public void trapUpdate(InetSocketAddress source, int handle,
				Variable value) {
			
			ByteBuffer bb = ByteBuffer.wrap(source.getAddress().getAddress());
			long networkId = bb.getLong();
			
			JenNetIPNetwork network = networkMap.get(networkId);
			if (network != null) {
				try {
					Node node = network.getNode(source);
					if (node == null) {
						log.warn("Failed to find node {}", source);
						return;
					}
					Module module = node.getModuleByIndex(value.getModuleIndex());
					if (module == null) {
						log.warn("Failed to find module {}", value.getModuleIndex());
						return;
					}
					VariableInst var = module.getVariable(value.getVarIndex());
					if (var == null) {
						log.warn("Failed to find variable {}", value.getVarIndex());
						return;
					}
					var.update(value);
				} catch (JipException e) {
					log.warn("Exception passing trap update");
				}
			}
			
		}
	}

}
