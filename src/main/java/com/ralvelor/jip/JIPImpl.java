/*
 * Turns each JIP call into a request message, checks that numeric arguments fit their wire fields,
 * and hands the message to a CommandHandler. For calls that await a reply, execute blocks until a
 * matching response arrives or throws JipTimeoutException after its retries. The reply is cast to
 * the expected response type, and its status is turned into a JipError unless it reports success
 * or disabled. As the handler's CommandListener, the class also receives every decoded incoming
 * message and passes trap notifications to the registered TrapListeners on a thread pool. Retries
 * and timeouts live on the CommandHandler, and setPacketHandler copies them to the replacement
 * handler.
 */
package com.ralvelor.jip;

import com.ralvelor.jip.JipTypes.MessageFlag;
import com.ralvelor.jip.JipTypes.Status;
import com.ralvelor.jip.commands.GetRequest;
import com.ralvelor.jip.commands.GetResponse;
import com.ralvelor.jip.commands.JipMessage;
import com.ralvelor.jip.commands.QueryModuleRequest;
import com.ralvelor.jip.commands.QueryModuleResponse;
import com.ralvelor.jip.commands.QueryVariableRequest;
import com.ralvelor.jip.commands.QueryVariableResponse;
import com.ralvelor.jip.commands.SetRequest;
import com.ralvelor.jip.commands.SetResponse;
import com.ralvelor.jip.commands.TrapNotify;
import com.ralvelor.jip.commands.TrapRequest;
import com.ralvelor.jip.commands.TrapResponse;
import com.ralvelor.jip.commands.UntrapRequest;
import com.ralvelor.jip.exception.JipError;
import com.ralvelor.jip.exception.JipException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumSet;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the JIP interface using a PacketHandler to send and receive JIP
 * packets.
 */
public class JIPImpl implements JIP, CommandListener {

	/**
	 * Names pool threads "trap-1", "trap-2" and so on. The counter is static, so numbering is
	 * shared by every JIPImpl in the JVM and never restarts.
	 */
	private static class TrapThreadFactory implements ThreadFactory {
		static AtomicInteger threadCount = new AtomicInteger();

		@Override
		public Thread newThread(Runnable runnable) {
			// incrementAndGet makes the first thread "trap-1" and keeps numbers distinct even if
			// the pool creates threads from several threads at once.
			int number = threadCount.incrementAndGet();
			return new Thread(runnable, "trap-" + number);
		}
	}

	private static Logger log = LoggerFactory.getLogger(JIPImpl.class);

	private PacketHandler packetHandler;
	private CommandHandler handler;
	/**
	 * Read by commandReceived for each trap and changed by add/removeTrapListener, possibly from
	 * other threads.
	 */
	private Vector<TrapListener> listeners;
	/**
	 * A cached pool, so each listener call runs as its own task and listener code never runs on
	 * the thread that delivered the packet.
	 */
	ExecutorService trapExecutor;

	/**
	 * Constructor, attempts to open the packet handler.
	 * 
	 * @param packetHandler
	 */
	public JIPImpl(PacketHandler packetHandler) {
		// The CommandHandler registers itself with the packet handler and starts its transmit
		// thread before the packet handler is opened.
		this.packetHandler = packetHandler;
		handler = new CommandHandler(packetHandler, new Codec());
		// Registered before open so that traps arriving from the first packet onward reach
		// commandReceived.
		handler.addListener(this);
		listeners = new Vector<TrapListener>();
		trapExecutor = Executors.newCachedThreadPool(new TrapThreadFactory());
		// An IOException from open is only logged, so construction still succeeds when the packet
		// handler could not be opened.
		try {
			packetHandler.open();
		} catch (IOException e) {
			log.error("Unable to open packet handler");
		}
	}

	/**
	 * Function to decode the status byte and provides an appropriate exception.
	 * <p>
	 * This returns on success or disable.
	 * 
	 * @param status
	 * @throws JipError
	 */
	private void throwIfError(Status status) throws JipError {
		// SUCCESS and DISABLED return normally; any other Status throws a JipError carrying that
		// status.
		switch (status) {
		case SUCCESS:
		case DISABLED:
			// No exception, a JIP command should not throw for either case.
			break;
		default:
			throw new JipError(status);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvelor.jip.JIP#addTrapListener(com.ralvelor.jip.TrapListener)
	 */
	@Override
	public void addTrapListener(TrapListener listener) {
		listeners.add(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvelor.jip.JIP#close()
	 */
	@Override
	public void close() {
		// The command handler is closed first: its transmit thread stops and any still-queued
		// callers get a timeout, and only then is the packet handler closed.
		handler.close();
		packetHandler.close();
	}

	@Override
	public void commandReceived(final InetSocketAddress source,
			JipMessage message) {
		// Only TrapNotify is handled here; responses to requests are matched inside
		// CommandHandler.received.
		if (message instanceof TrapNotify) {
			final TrapNotify trap = (TrapNotify) message;
			// One task per listener, so listeners run concurrently and in no fixed order, and an
			// exception in one is logged without affecting the others.
			for (final TrapListener listener : listeners) {
				trapExecutor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							listener.trapUpdate(source, trap.getHandle(),
									trap.getVariable());
						} catch (Exception e) {
							log.warn("Exception in trapListener", e);
						}
					}
				});
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#get(java.net.InetSocketAddress, int, int)
	 */
	@Override
	public Variable get(InetSocketAddress address, int moduleIdx, int varIdx)
			throws JipException {
		// An empty flag set means the router timeout and no stay-awake request.
		return get(address, moduleIdx, varIdx, EnumSet.noneOf(MessageFlag.class));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#get(java.net.InetSocketAddress, int, int, int, int)
	 */
	@Override
	public Variable get(InetSocketAddress address, int moduleIndex,
			int varIndex, int firstTableEntry, int entryCount)
			throws JipException {
		return get(address, moduleIndex, varIndex, firstTableEntry, entryCount,
				EnumSet.noneOf(MessageFlag.class));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#get(java.net.InetSocketAddress, int, int, int, int,
	 * java.util.EnumSet)
	 */
	@Override
	public Variable get(InetSocketAddress address, int moduleIndex,
			int varIndex, int firstTableEntry, int entryCount,
			EnumSet<MessageFlag> flags) throws JipException {
		// Each index must fit its unsigned wire field; the byte cast keeps the bit pattern, so
		// varIndex 200 becomes (byte) -56 and firstTableEntry 40000 becomes (short) -25536.
		// moduleIndex is passed as an int without a check in this overload.
		if (varIndex < 0 || varIndex > 255) {
			throw new IllegalArgumentException("varIndex out of range");
		}
		if (firstTableEntry < 0 || firstTableEntry > 65535) {
			throw new IllegalArgumentException("firstTableEntry out of range");
		}

		if (entryCount < 0 || entryCount > 255) {
			throw new IllegalArgumentException("entryCount out of range");
		}

		GetRequest req = new GetRequest(moduleIndex, (byte) varIndex,
				(short) firstTableEntry, (byte) entryCount);

		// The cast relies on the reply that isResponseTo matched being a GetResponse.
		GetResponse response = ((GetResponse) handler.execute(req, address,
				flags));
		throwIfError(response.getStatus());

		// Only the first returned variable is given back to the caller.
		return response.getVariables().get(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#get(java.net.InetSocketAddress, int, int,
	 * java.util.EnumSet)
	 */
	@Override
	public Variable get(InetSocketAddress address, int moduleIndex,
			int varIndex, EnumSet<MessageFlag> flags) throws JipException {
		if (varIndex < 0 || varIndex > 255) {
			throw new IllegalArgumentException("varIndex out of range");
		}

		// Uses the int module-index constructor, unlike getByIndex, which casts to byte.
		GetRequest req = new GetRequest(moduleIndex, (byte) varIndex);

		GetResponse response = ((GetResponse) handler.execute(req, address,
				flags));

		throwIfError(response.getStatus());

		return response.getVariables().get(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#getByIndex(java.net.InetSocketAddress, int, int)
	 */
	@Override
	public Variable getByIndex(InetSocketAddress address, int moduleIdx,
			int varIdx) throws JipException {
		// getByIndex checks moduleIdx against 0..255 and passes it as a byte, selecting the
		// byte-argument GetRequest constructor.
		if (moduleIdx < 0 || moduleIdx > 255) {
			throw new IllegalArgumentException("moduleIndex out of range");
		}
		if (varIdx < 0 || varIdx > 255) {
			throw new IllegalArgumentException("varIndex out of range");
		}

		GetRequest req = new GetRequest((byte) moduleIdx, (byte) varIdx);

		// The two-argument execute uses the handler's current retry count and no flags.
		GetResponse response = ((GetResponse) handler.execute(req, address));
		throwIfError(response.getStatus());

		return response.getVariables().get(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#getByIndex(java.net.InetSocketAddress, int, int, int, int)
	 */
	@Override
	public Variable getByIndex(InetSocketAddress address, int moduleIndex,
			int varIndex, int firstTableEntry, int entryCount)
			throws JipException {
		if (moduleIndex < 0 || moduleIndex > 255) {
			throw new IllegalArgumentException("moduleIndex out of range");
		}
		if (varIndex < 0 || varIndex > 255) {
			throw new IllegalArgumentException("varIndex out of range");
		}
		if (firstTableEntry < 0 || firstTableEntry > 65535) {
			throw new IllegalArgumentException("firstTableEntry out of range");
		}

		if (entryCount < 0 || entryCount > 255) {
			throw new IllegalArgumentException("entryCount out of range");
		}

		GetRequest req = new GetRequest((byte) moduleIndex, (byte) varIndex,
				(short) firstTableEntry, (byte) entryCount);

		GetResponse response = ((GetResponse) handler.execute(req, address));
		throwIfError(response.getStatus());

		return response.getVariables().get(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#multicastSet(java.net.InetSocketAddress, int, int,
	 * com.ralvelor.jip.JipValue)
	 */
	@Override
	public void multicastSet(InetSocketAddress address, int moduleIdx,
			int varIdx, JipValue value) throws JipException {
		// moduleIdx is not range-checked here; only varIdx is.
		if (varIdx < 0 || varIdx > 255) {
			throw new IllegalArgumentException("varIndex out of range");
		}

		SetRequest req = new SetRequest(moduleIdx, (byte) varIdx, value);

		// Queued with a retry count of 1 and no response awaited, so the method returns once the
		// message is queued. The transmit thread still waits up to the router timeout after the
		// single send before it takes the next message.
		handler.send(req, address, 1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#queryModules(java.net.InetSocketAddress, int, int)
	 */
	@Override
	public ModuleList queryModules(InetSocketAddress address, int firstModIdx,
			int nbRecs) throws JipException {
		return queryModules(address, firstModIdx, nbRecs,
				EnumSet.noneOf(MessageFlag.class));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#queryModules(java.net.InetSocketAddress, int, int,
	 * java.util.EnumSet)
	 */
	@Override
	public ModuleList queryModules(InetSocketAddress address, int firstModIdx,
			int nbRecs, EnumSet<MessageFlag> flags) throws JipException {
		// Both values go into single-byte fields, so they must lie in 0..255.
		if (firstModIdx < 0 || firstModIdx > 255) {
			throw new IllegalArgumentException("firstModIdx out of range");
		}
		if (nbRecs < 0 || nbRecs > 255) {
			throw new IllegalArgumentException("nbRecs out of range");
		}

		QueryModuleRequest req = new QueryModuleRequest((byte) firstModIdx,
				(byte) nbRecs);

		QueryModuleResponse response = (QueryModuleResponse) handler.execute(
				req, address, flags);

		throwIfError(response.getStatus());

		// The response object itself is returned, which the return type requires to be a
		// ModuleList.
		return response;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#queryVariables(java.net.InetSocketAddress, int, int, int)
	 */
	@Override
	public VariableList queryVariables(InetSocketAddress address, int modIdx,
			int firstVarIdx, int nbRecs) throws JipException {
		return queryVariables(address, modIdx, firstVarIdx, nbRecs,
				EnumSet.noneOf(MessageFlag.class));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#queryVariables(java.net.InetSocketAddress, int, int,
	 * int, java.util.EnumSet)
	 */
	@Override
	public VariableList queryVariables(InetSocketAddress address, int modIdx,
			int firstVarIdx, int nbRecs, EnumSet<MessageFlag> flags)
			throws JipException {
		if (modIdx < 0 || modIdx > 255) {
			throw new IllegalArgumentException("modIdx out of range");
		}
		if (firstVarIdx < 0 || firstVarIdx > 255) {
			throw new IllegalArgumentException("firstVarIdx out of range");
		}
		if (nbRecs < 0 || nbRecs > 255) {
			throw new IllegalArgumentException("nbRecs out of range");
		}

		QueryVariableRequest req = new QueryVariableRequest((byte) modIdx,
				(byte) firstVarIdx, (byte) nbRecs);

		QueryVariableResponse response = (QueryVariableResponse) handler
				.execute(req, address, flags);

		throwIfError(response.getStatus());

		// As in queryModules, the response doubles as the returned VariableList.
		return response;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#removeTrapListener(com.ralvelor.jip.TrapListener)
	 */
	@Override
	public void removeTrapListener(TrapListener listener) {
		listeners.remove(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#set(java.net.InetSocketAddress, int, int,
	 * com.ralvelor.jip.JipValue)
	 */
	@Override
	public void set(InetSocketAddress address, int moduleIdx, int varIdx,
			JipValue data) throws JipException {
		set(address, moduleIdx, varIdx, data, EnumSet.noneOf(MessageFlag.class));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#set(java.net.InetSocketAddress, int, int,
	 * com.ralvelor.jip.JipValue, java.util.EnumSet)
	 */
	@Override
	public void set(InetSocketAddress address, int moduleIndex, int varIndex,
			JipValue data, EnumSet<MessageFlag> flags) throws JipException {
		if (varIndex < 0 || varIndex > 255) {
			throw new IllegalArgumentException("varIndex out of range");
		}

		SetRequest req = new SetRequest(moduleIndex, (byte) varIndex, data);

		// execute lets SetRequest through for multicast addresses, where it rejects other message
		// types.
		SetResponse response = (SetResponse) handler.execute(req, address, flags);

		throwIfError(response.getStatus());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#setByIndex(java.net.InetSocketAddress, int, int,
	 * com.ralvelor.jip.JipValue)
	 */
	@Override
	public void setByIndex(InetSocketAddress address, int moduleIdx,
			int varIdx, JipValue data) throws JipException {
		if (moduleIdx < 0 || moduleIdx > 255) {
			throw new IllegalArgumentException("moduleIndex out of range");
		}
		if (varIdx < 0 || varIdx > 255) {
			throw new IllegalArgumentException("varIndex out of range");
		}

		SetRequest req = new SetRequest((byte) moduleIdx, (byte) varIdx, data);

		SetResponse response = (SetResponse) handler.execute(req, address);

		throwIfError(response.getStatus());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#setPacketHandler(com.ralvelor.jip.PacketHandler)
	 */
	@Override
	public void setPacketHandler(PacketHandler packetHandler)
			throws IOException {
		// The old packet handler is closed before the new one is opened. If open throws, the field
		// already refers to the new handler while the old CommandHandler stays in use.
		this.packetHandler.close();
		this.packetHandler = packetHandler;

		this.packetHandler.open();

		CommandHandler old = handler;
		// The new CommandHandler registers with the new packet handler and starts its own transmit
		// thread; copying the settings keeps values set by setRetries and the timeout setters.
		handler = new CommandHandler(this.packetHandler, new Codec());
		handler.routerTimeout = old.routerTimeout;
		handler.endDeviceTimeout = old.endDeviceTimeout;
		handler.retries = old.retries;
		// Without this registration, traps received on the new packet handler would not reach the
		// trap listeners.
		handler.addListener(this);
		// The old worker is stopped last. Messages still queued on it are ended without a
		// response, so their callers get a timeout.
		old.close();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvelor.jip.JIP#setRetries(int)
	 */
	@Override
	public void setRetries(int retries) {
		// Only messages queued later use the new count, as each queued message copies it when
		// built. With 0 or less, a queued message is complete at once, so execute throws
		// JipTimeoutException and nothing is sent.
		handler.retries = retries;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvelor.jip.JIP#setSleepingDeviceTimeout(long)
	 */
	@Override
	public void setSleepingDeviceTimeout(long timeout) {
		// A value of zero would make the transmit thread's Object.wait block with no limit, and
		// Object.wait throws IllegalArgumentException on a negative value.
		if (timeout <= 0) {
			log.warn("Cannot use indefinite timeout.");
			throw new IllegalArgumentException("Timeout out of range");
		}
		// Applies to messages flagged USE_SLEEPING_DEVICE_TIMEOUT; messages already queued keep
		// the timeout they were built with.
		handler.endDeviceTimeout = timeout;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvelor.jip.JIP#setTimeout(long)
	 */
	@Override
	public void setTimeout(long timeout) {
		if (timeout <= 0) {
			log.warn("Cannot use indefinite timeout.");
			throw new IllegalArgumentException("Timeout out of range");
		}
		// Applies to unflagged messages queued after this call.
		handler.routerTimeout = timeout;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#trap(java.net.InetSocketAddress, int, int, int)
	 */
	@Override
	public void trap(InetSocketAddress address, int moduleIdx, int varIdx,
			int handle) throws JipException {
		trap(address, moduleIdx, varIdx, handle, EnumSet.noneOf(MessageFlag.class));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#trap(java.net.InetSocketAddress, int, int, int,
	 * java.util.EnumSet)
	 */
	@Override
	public void trap(InetSocketAddress address, int moduleIndex, int varIndex,
			int handle, EnumSet<MessageFlag> flags) throws JipException {
		if (moduleIndex < 0 || moduleIndex > 255) {
			throw new IllegalArgumentException("moduleIndex out of range");
		}
		if (varIndex < 0 || varIndex > 255) {
			throw new IllegalArgumentException("varIndex out of range");
		}
		// The handle is carried in one byte and later reported back in trap notifications.
		if (handle < 0 || handle > 255) {
			throw new IllegalArgumentException("handle out of range");
		}

		TrapRequest req = new TrapRequest((byte) moduleIndex, (byte) varIndex,
				(byte) handle);

		TrapResponse response = (TrapResponse) handler.execute(req, address,
				flags);

		throwIfError(response.getStatus());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#untrap(java.net.InetSocketAddress, int, int)
	 */
	@Override
	public void untrap(InetSocketAddress address, int moduleIdx, int varIdx)
			throws JipException {
		untrap(address, moduleIdx, varIdx, EnumSet.noneOf(MessageFlag.class));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvelor.jip.JIP#untrap(java.net.InetSocketAddress, int, int,
	 * java.util.EnumSet)
	 */
	@Override
	public void untrap(InetSocketAddress address, int moduleIndex,
			int varIndex, EnumSet<MessageFlag> flags) throws JipException {
		if (moduleIndex < 0 || moduleIndex > 255) {
			throw new IllegalArgumentException("moduleIndex out of range");
		}
		if (varIndex < 0 || varIndex > 255) {
			throw new IllegalArgumentException("varIndex out of range");
		}

		UntrapRequest req = new UntrapRequest((byte) moduleIndex,
				(byte) varIndex, (byte) 0);

		// The reply to an untrap is read as a TrapResponse, the same type trap receives.
		TrapResponse response = (TrapResponse) handler.execute(req, address,
				flags);

		throwIfError(response.getStatus());
	}

}
