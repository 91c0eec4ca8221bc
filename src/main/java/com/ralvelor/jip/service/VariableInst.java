/*
 * Holds one device variable of a node with its last value, plus the listeners that want it polled
 * or trapped. Each listener change calls startPoll, which recomputes one shared poll at the
 * shortest positive interval and decides through the Service's TrapManager whether a device trap
 * is needed. update reads the value through the Service, and update(Variable) caches it and
 * notifies every listener, whether the value came from a poll, a read or a trap.
 */
package com.ralvelor.jip.service;

import com.ralvelor.jip.JipTypes.Access;
import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.JipValue;
import com.ralvelor.jip.ModuleRecord;
import com.ralvelor.jip.TrapListener;
import com.ralvelor.jip.Variable;
import com.ralvelor.jip.VariableRecord;
import com.ralvelor.jip.exception.JipException;

import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariableInst {

	private static final Logger log = LoggerFactory.getLogger(VariableInst.class);
	
	/**
	 * Wraps a TrapListener with its poll interval and trap wish. Two wrappers are equal when they
	 * hold the same listener object, which lets removeListener match on the listener alone.
	 */
	private static class Listener {
		private final TrapListener listener;
		public long interval;
		private boolean trap;

		public Listener(TrapListener listener) {
			this.listener = listener;
		}

		public Listener(TrapListener listener, long interval, boolean trap) {
			this(listener);
			this.interval = interval;
			this.trap = trap;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Listener) {
				return this.listener == ((Listener) obj).listener;
			}
			else {
				return super.equals(obj);
			}
		}

		public boolean isTrap() {
			return trap;
		}
	}

	private Node node;
	private ModuleRecord mibRecord;
	private VariableRecord varRecord;

	private JipValue value;
	private long updateInterval = 0l;
	private long lastUpdate;

	private Vector<Listener> listeners = new Vector<Listener>();
	/**
	 * Pending delayed trap removal, kept so a new trap request can cancel it and shutdown can wait
	 * for it.
	 */
	ScheduledFuture<?> deleteTrap;
	ScheduledFuture<?> poll;

	/**
	 * trapped tells whether a device trap is currently requested; disabled mirrors the device's
	 * disabled flag from the last read.
	 */
	boolean trapped, disabled;
	
	protected VariableInst(Node node, ModuleRecord modRec, VariableRecord varRec) {
		this.node = node;
		this.mibRecord = modRec;
		this.varRecord = varRec;
	}

	/**
	 * Recomputes polling and trap state from all listeners: the shortest positive interval drives
	 * polling, and any trap listener keeps the device trap in place. Called after every listener
	 * change.
	 */
	private void startPoll() {
		boolean istrap = false;
		long minimum = Long.MAX_VALUE;
		
		for (Listener listener : listeners) {
			if (listener.interval > 0 && listener.interval < minimum)
				minimum = listener.interval;
			istrap |= listener.trap;
		}

		// The old poll is always cancelled and a new one is scheduled from the current minimum, so
		// an interval change takes effect at once.
		if (poll != null)
			poll.cancel(false);

		if (trapped && !istrap) {
			deleteTrap = node.service.trap.removeTrap(this);
			trapped = false;
		} else {
			if (istrap && !trapped) {
				if (deleteTrap != null) 
					deleteTrap.cancel(false);
				node.service.trap.addTrap(this);
				trapped = true;
			}
		}
		
		// Zero or negative intervals are passed over; with no positive one polling stays off.
		if (minimum > 0 && minimum < Long.MAX_VALUE) {
			// Counts from the last update: a 1000 ms interval with the last update 300 ms ago
			// first fires after 700 ms, and an overdue value fires at once.
			long delay = minimum - (System.currentTimeMillis() - lastUpdate);
			if (delay < 0)
				delay = 0;
			
			log.info("Scheduling for {} then {}", delay, minimum);
			poll = node.service.trap.addPoll(this, delay, minimum);
		}
	}

	public void addListener(TrapListener listener, long pollInterval,
			boolean trap) {
		listeners.add(new Listener(listener, pollInterval, trap));
		startPoll();
	}
	
	public ModuleRecord getModuleRecord() {
		return mibRecord;
	}
	
	public String getName() {
		return varRecord.getVarName();
	}

	public Node getNode() {
		return node;
	}

	/**
	 * Returns the cached value if it is no older than updateInterval, otherwise reads the device.
	 * With the default interval of 0 and lastUpdate starting at 0, any call at least 1 ms after
	 * the last update reads.
	 */
	public JipValue getValue() throws JipException {
		if (System.currentTimeMillis() - lastUpdate > updateInterval)
			return update();
		else
			return this.value;
	}

	public VariableType getVarType() {
		return varRecord.getType();
	}

	public VariableRecord getVariableRecord() {
		return varRecord;
	}

	public boolean isConstant() {
		return varRecord.getAccess() == Access.CONST;
	}

	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * Anything but READ_WRITE counts as read-only, CONST included.
	 */
	public boolean isReadOnly() {
		return varRecord.getAccess() != Access.READ_WRITE;
	}

	public boolean isTable() {
		return varRecord.getType().isTable();
	}

	public void removeListener(TrapListener listener) {

		// Removes the first entry holding this listener, so a listener added twice needs two
		// removals.
		listeners.remove(new Listener(listener));
		startPoll();

	}

	public void setUpdateInterval(long updateInterval) {
		this.updateInterval = updateInterval;
	}

	/**
	 * The value type must match the record's. The cached value changes only after the device write
	 * returns without an exception.
	 */
	public void setValue(JipValue val) throws JipException {
		if (val.getType() != varRecord.getType())
			throw new JipException();
		node.service.setValue(node, mibRecord, varRecord, val);
		this.value = val;
	}

	/**
	 * Dropping all listeners cancels polling and, if trapped, schedules the trap removal, which
	 * this method then waits for.
	 */
	protected void shutdown() {
		listeners.clear();
		startPoll();
		if (deleteTrap != null){
			try {
				deleteTrap.get();
			} catch (InterruptedException e) {
				log.warn("Interrupted waiting for trap removal");
			} catch (ExecutionException e) {
				log.warn("Exception removing trap", e.getCause());
			}
		}
	}

	public void startPoll(TrapListener listener, long trapInterval) {
		addListener(listener, trapInterval, false);
	}

	public void stopPoll(TrapListener listener) {
		removeListener(listener);
	}

	public void trap(TrapListener listener) {
		// Uses updateInterval as the poll interval, so with the default of 0 only the trap is
		// requested, with no polling.
		addListener(listener, updateInterval, true);
	}

	public void untrap(TrapListener listener) {
		removeListener(listener);
	}

	/**
	 * Tables go through the paged getTable. lastUpdate and disabled are set before listeners are
	 * notified.
	 */
	public JipValue update() throws JipException {
		Variable var;
		
		if (isTable())
			var = node.service.getTable(node, mibRecord, varRecord);
		else
			var = node.service.getValue(node, mibRecord, varRecord);
		
		lastUpdate = System.currentTimeMillis();
		disabled = var.isDisabled();

		update(var);
		return var.getValue();
	}

	/**
	 * Called when a trap is received, but also called by update above.
	 */
	protected void update(Variable var) {
		this.value = var.getValue();
		for (Listener l : listeners) {
			// Every listener gets handle 0 and the node's address, the same shape as a real trap.
			l.listener.trapUpdate(node.getAddress(), 0,var);
		}
	}
	
}
