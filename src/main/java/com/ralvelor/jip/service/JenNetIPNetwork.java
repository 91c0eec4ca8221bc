package com.ralvelor.jip.service;

import com.ralvelor.jip.JipValue;
import com.ralvelor.jip.TrapListener;
import com.ralvelor.jip.Variable;
import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.variables.JipBlob;
import com.ralvelor.jip.variables.JipInteger;
import com.ralvelor.jip.variables.JipTable;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JenNet IP network wrapper
 *
 */
public class JenNetIPNetwork implements TrapListener {
	/**
	 * Listener notified when nodes are added to or removed from the network
	 */
	public interface NodeDiscoveryListener {
		void nodeAdded(Node n);

		void nodeRemoved(Node n);
	}

	/**
	 * Module id and variable indices read from the coordinator's JenNet module.
	 */
	private static final int	JENNET_MIB_ID	= -255;
	private static final byte	TREE_VERSION_VAR_IDX	= 2;
	private static final byte	NETWORK_TABLE_VAR_IDX	= 4;
	private static final byte	NETWORK_CHANGE_VAR_IDX	= 5;

	private static Logger log = LoggerFactory.getLogger(JenNetIPNetwork.class);
	
	private volatile long					interval	= 30000;
	private volatile long					lastDiscovery;
	private Node coord;
	private Vector<NodeDiscoveryListener>	listeners;
	private Map<InetSocketAddress, Node>	nodes;
	private Map<InetSocketAddress, WeakReference<Node>>	lostNodes;
	private Service							service;
	private int								treeVersion = 0;
	private ScheduledFuture<?>				poll;

	/**
	 * Construct a JenNet Network
	 * @param coord  Coordinator node
	 * @param service JIP service
	 * @throws IllegalArgumentException
	 *             If coordinator node is not the correct device class
	 */
	protected JenNetIPNetwork(Node coord, Service service) throws IllegalArgumentException {
		// Only a node reporting the coordinator device class may anchor a network.
		if (coord.getDeviceClass() != Service.COORDINATOR_DEVICE_CLASS) {
			throw new IllegalArgumentException("node is not coordinator");
		}

		nodes = new HashMap<InetSocketAddress, Node>();
		lostNodes = new HashMap<InetSocketAddress, WeakReference<Node>>();
		listeners = new Vector<NodeDiscoveryListener>();

		this.coord = coord;
		this.service = service;
	}

	public Node addNode(InetSocketAddress addr, int deviceClass) {
		Node n = nodes.get(addr);
		
		if (n == null) {
			// A node removed earlier is reused if it is still referenced elsewhere, keeping one
			// Node object per address. A revived node is put back into nodes too.
			WeakReference<Node> ref = lostNodes.get(addr);
			if (ref != null) {
				n = ref.get();
			}
			
			if (n == null) {
				n = new Node(service, addr, deviceClass);
			}
			nodes.put(addr, n);
			

			// Notify
			for (NodeDiscoveryListener l : listeners) {
				l.nodeAdded(n);
			}
		}

		return n;
	}

	/**
	 * Read the coordinator's network table to discover a list of child nodes
	 * 
	 * If nodes have changed (i.e. no longer listed in network table) then
	 * unlink them from the network and notify listeners.
	 *
	 * In a large network, this method might take a while.
	 */
	public Collection<Node> discoverNodes() {
		// Copy nodes	
		Collection<Node> node_list = new ArrayList<Node>(nodes.values());
		
		// Get network table
		try {
			Module jennet_mib = coord.getModuleById(JENNET_MIB_ID);
			VariableInst v = jennet_mib.getVariable(NETWORK_TABLE_VAR_IDX);
			JipTable tbl = (JipTable)v.getValue();
			// Parse
			for (JipValue row_val : tbl.getRows().values()) {
				JipBlob b = (JipBlob)row_val;
				ByteBuffer row_buf = ByteBuffer.wrap(b.getValue());

				// Combine prefix & device address
				byte[] addr = coord.getAddress().getAddress().getAddress();
				row_buf.get(addr, 8, 8);

				InetSocketAddress inet_addr = new InetSocketAddress(
						InetAddress.getByAddress(addr), 
						coord.getAddress().getPort());
				
				// The four bytes after the address are read as the device class.
				Node n = addNode(inet_addr, row_buf.getInt());
				node_list.remove(n);
			}
		}
		catch (JipException e) {
			// Without the table nothing is known to have left, so every node is kept.
			log.error("Exception getting network table");
			return getAllNodes();
		}
		catch (UnknownHostException e) {
			log.error("Bad address in network table");
		}
		
		// Remove any left over nodes
		for (Node n : node_list) {
			removeNode(n.getAddress());
		}
		
		lastDiscovery = System.currentTimeMillis();
		return getAllNodes();
	}

	/**
	 * Discover nodes
	 * @param l Listener to notify
	 * @return List of all nodes in the network
	 * 
	 * @see #discoverNodes()
	 */
	public Collection<Node> discoverNodes(NodeDiscoveryListener l) {
		log.info("Discover nodes");
		// The listener is registered only for this one discovery pass.
		listeners.add(l);
		Collection<Node> all = discoverNodes();
		listeners.remove(l);
		return all;
	}

	/**
	 * Get the list of current children nodes
	 */
	public Collection<Node> getAllChildren() {
		return new ArrayList<Node>(nodes.values());
	}

	/**
	 * @return All nodes in this network (including coordinator)
	 */
	public Collection<Node> getAllNodes() {
		// Fresh list each call, so adding the coordinator does not alter the stored children.
		Collection<Node> nodes = getAllChildren();
		nodes.add(coord);
		return nodes;
	}

	/**
	 * @return Coordinator node for this network
	 */
	public Node getCoordinator() {
		return coord;
	}
	
	/**
	 * @return List of all the device classes in this network
	 */
	public Collection<Integer> getDeviceClassList() {
		Set<Integer> dclass = new HashSet<Integer>();
		// The coordinator's class is always included, even with no children.
		dclass.add(Service.COORDINATOR_DEVICE_CLASS);
		for(Node n : nodes.values()) {
			dclass.add(n.getDeviceClass());
		}
		
		return dclass;
	}

	/**
	 * @return IPv6 network prefix (top 64 bits)
	 */
	public long getIPv6Prefix() {
		// First eight bytes of the coordinator's address, the 64-bit prefix.
		return ByteBuffer.wrap(coord.getAddress().getAddress().getAddress()).getLong();
	}
	
	public Node getNode(InetSocketAddress addr) {
		// The coordinator is not stored in nodes, so it is checked first.
		if ( addr.equals(coord.getAddress()) ) {
			return coord;
		}
		return nodes.get(addr);
	}

	/**
	 * Get all child nodes of a particular type
	 * @param deviceClass
	 * @return List of all matching nodes
	 */
	public Collection<Node> getNodes(int deviceClass) {
		ArrayList<Node> result = new ArrayList<Node>();

		for (Node n : nodes.values()) {
			if (n.getDeviceClass() == deviceClass) {
				result.add(n);
			}
		}

		return result;
	}
	
	/**
	 * Remove a child node from the network
	 * 
	 * @param addr Node address
	 * @return true if node existed
	 */
	public boolean removeNode(InetSocketAddress addr) {
		boolean found = false;
		Node n = nodes.remove(addr);

		if (n != null) {
			found = true;
			for (NodeDiscoveryListener l : listeners) {
				l.nodeRemoved(n);
			}
			// Kept weakly so addNode can revive it without holding it alive forever.
			lostNodes.put(addr, new WeakReference<Node>(n));
		}
		return found;
	}

	/**
	 * Set the polling interval for variable updates
	 * 
	 * @param interval
	 */
	public void setMonitorInterval(long interval) {
		this.interval = interval;
	}
	
	/**
	 * Shutdown this network
	 */
	public void shutdown() {
		for(Node n : nodes.values()) {
			n.shutdown();
		}
		coord.shutdown();
	}
	
	/**
	 * Start monitoring the network via JenNet variables
	 * 
	 * @param l Listener to notify of network changes
	 */
	public void startMonitoring(NodeDiscoveryListener l) {
		listeners.add(l);
			
		try {
			Module jennet_mib = coord.getModuleById(JENNET_MIB_ID);
			VariableInst v = jennet_mib.getVariable(TREE_VERSION_VAR_IDX);
			// Traps the tree version at the current interval; changes arrive through trapUpdate.
			v.addListener(this, interval, true);
		}
		catch (JipException e) {
			log.warn("Failed to trap variable");
		}
	}

	/**
	 * Stop monitoring the network
	 * 
	 * @param l Listener to remove
	 */
	public void stopMonitoring(NodeDiscoveryListener l) {
		listeners.remove(l);
		// The trap is dropped only when no listener remains.
		if (listeners.isEmpty()) {
			try {
				Module jennet_mib = coord.getModuleById(JENNET_MIB_ID);
				VariableInst v = jennet_mib.getVariable(TREE_VERSION_VAR_IDX);
				v.removeListener(this);
			}
			catch (JipException e) {
				log.warn("Failed to untrap variable");
			}
		}

	}
	
	@Override
	public void trapUpdate(InetSocketAddress src, int handle, Variable v) {
		JipValue val = v.getValue();
		if (val instanceof JipInteger) {
			int newVersion = ((JipInteger)val).intValue();
			// Only a changed tree version triggers rediscovery.
			if(newVersion != treeVersion){
				log.info("Tree version changed {} -> {}", treeVersion, newVersion);
				
				// Start a delayed update of network tree, try to catch big changes
				treeVersion = newVersion;
				// Cancelling a pending update and rescheduling delays discovery until changes
				// settle for 10 seconds.
				if (poll != null) {
					poll.cancel(false);
				}
				poll = service.executor.schedule(new Runnable() {
					@Override
					public void run() {
						log.debug("Network update");
						try {
							Module jennet_mib = coord.getModuleById(JENNET_MIB_ID);
							VariableInst v = jennet_mib.getVariable(TREE_VERSION_VAR_IDX);
							// Only if still the same
							int newVersion = ((JipInteger)v.getValue()).getValue().intValue();
							// Rereads the version and skips discovery if it moved again, since a
							// newer update is already scheduled.
							if (newVersion == treeVersion) {
								discoverNodes();
							}
						}
						catch (JipException e) {
							log.warn("Error performing network update");
						}
					}
				}, 10, TimeUnit.SECONDS);
			}
		}
	}
}
