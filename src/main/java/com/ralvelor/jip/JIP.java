package com.ralvelor.jip;

import com.ralvelor.jip.JipTypes.MessageFlag;
import com.ralvelor.jip.exception.JipException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumSet;

/**
 * Interface for JIP implementations.
 * <p>
 * This interface implements the JIP standard for accessing JIP modules. The
 * supported commands are: Get, Set, QueryVariables, QueryModules, Trap, and
 * Untrap.
 *
 */
public interface JIP {
	/**
	 * Buffer size for transmit and receiving UDP packets.
	 */
	static final int BUFF_SIZE = 2048;
	/**
	 * Default UDP port for JIP.
	 */
	public static final int DEFAULT_PORT = 1873;

	/**
	 * Add a trap listener to JIP object, trap messages will be sent to all
	 * listeners.
	 *
	 * @param listener
	 *            TrapListener to handle trap messages.
	 */
	public abstract void addTrapListener(TrapListener listener);

	/**
	 * Stop the transmit thread and close the packet handler.
	 */
	public abstract void close();

	/**
	 * Variable get.
	 *
	 * @param address
	 *            destination address.
	 * @param modIdx
	 *            module of destination module.
	 * @param varIdx
	 *            variable index of destination variable.
	 * @return response of variable get
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	public abstract Variable get(InetSocketAddress address, int modIdx,
			int varIdx) throws JipException;

	/**
	 * Variable get of a table variable.
	 *
	 * @param address
	 *            destination address.
	 * @param moduleIdx
	 *            module of destination module.
	 * @param varIdx
	 *            variable index of destination variable.
	 * @param idx
	 *            index to be read from table variable
	 * @param count
	 *            number of entries to be read from table variable
	 * @return response of variable get
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	public abstract Variable get(InetSocketAddress address, int moduleIdx,
			int varIdx, int idx, int count) throws JipException;

	/**
	 * Variable get.
	 *
	 * @param address
	 *            destination address.
	 * @param moduleIndex
	 *            module of destination module.
	 * @param varIndex
	 *            variable index of destination variable.
	 * @param flags
	 *            JIP flags for message control.
	 * @return response of variable get
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	public abstract Variable get(InetSocketAddress address, int moduleIndex,
			int varIndex, EnumSet<MessageFlag> flags) throws JipException;

	/**
	 * Variable get of a table variable.
	 *
	 * @param address
	 *            destination address.
	 * @param moduleIndex
	 *            module of destination module.
	 * @param varIndex
	 *            variable index of destination variable.
	 * @param idx
	 *            index to be read from table variable
	 * @param count
	 *            number of entries to be read from table variable
	 * @param flags
	 *            JIP flags for message control.
	 * @return response of variable get
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	public abstract Variable get(InetSocketAddress address, int moduleIndex,
			int varIndex, int idx, int count, EnumSet<MessageFlag> flags)
			throws JipException;

	/**
	 * Variable get.
	 *
	 * @param address
	 *            destination address.
	 * @param modIdx
	 *            module index of destination module.
	 * @param varIdx
	 *            variable index of destination variable.
	 * @return response of variable get
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	public abstract Variable getByIndex(InetSocketAddress address, int modIdx,
			int varIdx) throws JipException;

	/**
	 * Variable get of a table variable.
	 *
	 * @param address
	 *            destination address.
	 * @param modIdx
	 *            module index of destination module.
	 * @param varIdx
	 *            variable index of destination variable.
	 * @param idx
	 *            index to be read from table variable
	 * @param count
	 *            number of entries to be read from table variable
	 * @return response of variable get
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	public abstract Variable getByIndex(InetSocketAddress address, int modIdx,
			int varIdx, int idx, int count) throws JipException;

	/**
	 * Send a non-acknowledged set command to a multicast address group.
	 *
	 * @param address
	 *            Multicast address group
	 * @param moduleIdx
	 *            module of destination modules
	 * @param varIdx
	 *            index of variable
	 * @param data
	 *            data to be written
	 * @throws JipException
	 */
	public abstract void multicastSet(InetSocketAddress address, int moduleIdx,
			int varIdx, JipValue data) throws JipException;

	/**
	 * Retrieve records on the destination description list.
	 *
	 * @param address
	 *            destination address
	 * @param firstModIdx
	 *            first module to read
	 * @param nbRecs
	 *            number to read
	 * @return record list
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	ModuleList queryModules(InetSocketAddress address, int firstModIdx,
			int nbRecs) throws JipException;

	/**
	 * Retrieve records on the destination description list.
	 *
	 * @param address
	 *            destination address
	 * @param firstModIdx
	 *            first module to read
	 * @param nbRecs
	 *            number to read
	 * @param flags
	 *            JIP flags for message control
	 * @return record list
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	ModuleList queryModules(InetSocketAddress address, int firstModIdx,
			int nbRecs, EnumSet<MessageFlag> flags) throws JipException;

	/**
	 * Retrieve records on the destination description list.
	 *
	 * @param address
	 *            destination address
	 * @param modIdx
	 *            module index to read variables from
	 * @param firstVarIdx
	 *            first variable to read
	 * @param nbRecs
	 *            number to read
	 * @return record list
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	VariableList queryVariables(InetSocketAddress address, int modIdx,
			int firstVarIdx, int nbRecs) throws JipException;

	/**
	 * Retrieve records on the destination description list.
	 *
	 * @param address
	 *            destination address
	 * @param modIdx
	 *            module index to read variables from
	 * @param firstVarIdx
	 *            first variable to read
	 * @param nbRecs
	 *            number to read
	 * @param flags
	 *            JIP flags for message control
	 * @return record list
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	VariableList queryVariables(InetSocketAddress address, int modIdx,
			int firstVarIdx, int nbRecs, EnumSet<MessageFlag> flags)
			throws JipException;

	/**
	 * Remove a trap listener
	 *
	 * @param listener
	 *            previously registered trap listener
	 */
	void removeTrapListener(TrapListener listener);

	/**
	 * Set variable request. Set will be acknowledged with a set response.
	 *
	 * @param address
	 *            destination address.
	 * @param moduleIdx
	 *            module of destination module.
	 * @param varIdx
	 *            variable index.
	 * @param data
	 *            data to be written
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	public abstract void set(InetSocketAddress address, int moduleIdx,
			int varIdx, JipValue data) throws JipException;

	/**
	 * Set variable request. Set will be acknowledged with a set response.
	 *
	 * @param address
	 *            destination address.
	 * @param moduleIndex
	 *            module of destination module.
	 * @param varIndex
	 *            variable index.
	 * @param data
	 *            data to be written
	 * @param flags
	 *            JIP flags for message control.
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	public abstract void set(InetSocketAddress address, int moduleIndex,
			int varIndex, JipValue data, EnumSet<MessageFlag> flags)
			throws JipException;

	/**
	 * Set variable request. Set will be acknowledged with a set response.
	 *
	 * @param address
	 *            destination address.
	 * @param moduleIdx
	 *            module index of destination module.
	 * @param varIdx
	 *            variable index.
	 * @param data
	 *            data to be written
	 * @throws JipTimeoutException
	 *             exception thrown if no response has been received within the
	 *             retries timouts and retransmissions
	 * @throws JipException
	 */
	public abstract void setByIndex(InetSocketAddress address, int moduleIdx,
			int varIdx, JipValue data) throws JipException;

	/**
	 * Custom packet handler
	 *
	 * @param packetHandler
	 * @throws IOException
	 *             if the new packet handler cannot be opened
	 */
	public abstract void setPacketHandler(PacketHandler packetHandler)
			throws IOException;

	/**
	 * Set the number of transmit attempts for a message.
	 *
	 * @param retries
	 *            number of retries
	 */
	public abstract void setRetries(int retries);

	/**
	 * Sets the retransmit timeout for messages to sleeping devices.
	 * <p>
	 * Changes in timeout take effect for subsequent messages but not
	 * messages already queued.
	 *
	 * @param timeout
	 *            in milliseconds, must be positive
	 */
	public abstract void setSleepingDeviceTimeout(long timeout);

	/**
	 * Sets the retransmit timeout for messages.
	 * <p>
	 * Changes in timeout take effect for subsequent messages but not
	 * messages already queued.
	 *
	 * @param timeout
	 *            in milliseconds, must be positive
	 */
	public abstract void setTimeout(long timeout);

	/**
	 * Trap variable
	 * 
	 * @param address
	 * @param moduleIndex
	 * @param varIndex
	 * @param handle
	 *            handle reported in trap notifications
	 * @throws JipException
	 */
	public abstract void trap(InetSocketAddress address, int moduleIndex,
			int varIndex, int handle) throws JipException;

	/**
	 * Trap variable
	 * 
	 * @param address
	 * @param moduleIndex
	 * @param varIndex
	 * @param handle
	 *            handle reported in trap notifications
	 * @param flags
	 * @throws JipException
	 */
	public abstract void trap(InetSocketAddress address, int moduleIndex,
			int varIndex, int handle, EnumSet<MessageFlag> flags)
			throws JipException;

	/**
	 * Untrap variable, removing a previously set trap.
	 * 
	 * @param address
	 * @param moduleIndex
	 * @param varIndex
	 * @throws JipException
	 */
	public abstract void untrap(InetSocketAddress address, int moduleIndex,
			int varIndex) throws JipException;

	/**
	 * Untrap variable, removing a previously set trap.
	 * 
	 * @param address
	 * @param moduleIndex
	 * @param varIndex
	 * @param flags
	 * @throws JipException
	 */
	public abstract void untrap(InetSocketAddress address, int moduleIndex,
			int varIndex, EnumSet<MessageFlag> flags) throws JipException;
}
