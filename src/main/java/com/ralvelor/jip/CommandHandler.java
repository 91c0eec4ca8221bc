package com.ralvelor.jip;

import com.ralvelor.jip.JipTypes.MessageFlag;
import com.ralvelor.jip.commands.JipMessage;
import com.ralvelor.jip.commands.JipResponse;
import com.ralvelor.jip.commands.SetRequest;
import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.exception.JipTimeoutException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the main command interface for sending commands and receiving
 * responses.
 */
public class CommandHandler implements PacketListener {
	/**
	 * A queued request plus its delivery state. The object itself is the monitor that execute()
	 * waits on and that the transmit thread notifies when retries reaches zero.
	 */
	private class QueuedJipMessage {
		JipResponse response;
		JipMessage request;
		private InetSocketAddress address;
		private int retries;
		private EnumSet<MessageFlag> flags;
		private long timeout;

		public QueuedJipMessage(JipMessage message, InetSocketAddress address) {
			this(message, address, 0, EnumSet.noneOf(MessageFlag.class));
		}

		public QueuedJipMessage(JipMessage request, InetSocketAddress address,
				int retries, EnumSet<MessageFlag> flags) {
			super();
			this.request = request;
			this.address = address;
			this.retries = retries;
			this.flags = flags;

			// The timeout is captured when the message is built, so later timeout changes do not
			// affect messages already queued.
			if (flags.contains(MessageFlag.USE_SLEEPING_DEVICE_TIMEOUT)) {
				timeout = endDeviceTimeout;
			} else {
				timeout = routerTimeout;
			}
		}

		/**
		 * Zero retries means complete. Notifying wakes both the transmit thread waiting between
		 * sends and the caller blocked in execute().
		 */
		public synchronized void cancel() {
			retries = 0;
			this.notifyAll();
		}

		public InetSocketAddress getAddress() {
			return address;
		}

		public int getRetries() {
			return retries;
		}

		public long getTimeout() {
			return timeout;
		}

		public boolean isComplete() {
			return retries <= 0;
		}

		/**
		 * The response is stored before cancel() notifies, so a woken caller sees it. A null
		 * response after completion means timeout.
		 */
		public synchronized void setResponse(JipResponse response) {
			this.response = response;
			cancel();
		}

		public void setRetries(int retries) {
			this.retries = retries;
		}

		/**
		 * Entries for the same request object and address are equal, so cancel() finds them.
		 */
		@Override
		public boolean equals(Object obj) {
			return obj instanceof QueuedJipMessage && ((QueuedJipMessage) obj).request == request
					&& ((QueuedJipMessage) obj).address.equals(address);
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(request);
		}
	}

	class TransmitWorker extends Thread {
		static final String THREAD_NAME = "transmit";

		public TransmitWorker() {
			super(THREAD_NAME);
		}

		public void cancel() {
			this.interrupt();
		}

		@Override
		public void run() {
			byte[] buffer = new byte[JIP.BUFF_SIZE];
			log.debug("Thread starting");
			while (!isInterrupted()) {
				try {
					log.debug("Waiting to transmit");
					// Blocks until a message is queued. Only this thread assigns current, and
					// received() reads it to match responses, so the reference stays set after a
					// message completes until the next take.
					current = transmitQueue.take();

					int length;

					// The stay-awake hint is set when the caller asks for it or when another
					// queued message targets the same address, so the device stays reachable for
					// the next one.
					boolean stayAwake = current.flags
							.contains(MessageFlag.REQUEST_STAY_AWAKE);

					// Are any remaining queue entries for the same address?
					if (!stayAwake) {
						// Iterating a LinkedBlockingQueue is weakly consistent, so messages added
						// during this scan may or may not count.
						for (QueuedJipMessage msg : transmitQueue) {
							stayAwake |= msg.address.equals(current.address);
						}
					}

					// Encodes once into the shared buffer. Every retransmission of this message
					// resends the same bytes.
					length = codec.encode(current.request, stayAwake, buffer);

					log.debug("Data {}: {}", length,
							Arrays.toString(Arrays.copyOf(buffer, length)));
					log.debug("Sending with {} retries", current.getRetries());

					// Each pass uses up one attempt before sending. With retries 5 there are at
					// most 5 sends; with retries 0 nothing is sent and the caller gets a timeout.
					while (!current.isComplete()) {
						// Under the monitor, so a response's cancel() cannot fall between the read
						// and the write and be undone; after it the count may go below zero.
						synchronized (current) {
							current.setRetries(current.getRetries() - 1);
						}
						try {
							handler.send(current.getAddress(), buffer, length);
						} catch (IOException e) {
							log.warn("Exception during transmit ", e);
						}
						// Waits up to the per-message timeout for setResponse() or cancel() to
						// notify. An early wakeup only ends the loop if retries has reached zero.
						synchronized (current) {
							current.wait(current.getTimeout());
						}
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the outer loop sees it and the thread exits.
					log.trace("Interrupted ", e);
					this.interrupt();
				} catch (Throwable e) {
					log.error("Exception during transmit ", e);
				} finally {
					// Always marks the message complete and wakes execute(), even after an
					// exception, so callers are never left blocked on a failed transmit.
					if (current != null) {
						synchronized (current) {
							current.setRetries(0);
							current.notifyAll();
						}
					}
				}
			}
			log.debug("Thread exiting");
		}
	}

	private static Logger log = LoggerFactory.getLogger(CommandHandler.class);

	private QueuedJipMessage current;
	private TransmitWorker transmitWorker;

	protected int retries = 5;
	/**
	 * Timeout between start of last send and retransmit.
	 */
	protected long routerTimeout = 500;
	/**
	 * Timeout between start of last send and retransmit.
	 */
	protected long endDeviceTimeout = 1500;

	private PacketHandler handler;
	private Codec codec;

	private BlockingQueue<QueuedJipMessage> transmitQueue;
	private Vector<CommandListener> listeners;

	public CommandHandler(PacketHandler handler, Codec codec) {
		super();
		this.handler = handler;
		this.codec = codec;
		// Registers as a listener before the worker starts so responses to the first transmitted
		// message can be matched.
		handler.addPacketListener(this);
		transmitQueue = new LinkedBlockingQueue<QueuedJipMessage>();
		open();
		listeners = new Vector<CommandListener>();
	}

	/**
	 * Adds a command listener for receiving responses to commands which may
	 * have been sent by other sources. This may be used for example to allow
	 * other systems in the JVM to interact with JIP devices in the network
	 * 
	 * @param listener
	 */
	public void addListener(CommandListener listener) {
		listeners.add(listener);
	}

	/**
	 * Cancel a command to remove it from the transmit queue and abort any
	 * ongoing transmission.
	 * 
	 * @param message
	 * @param address
	 */
	public void cancel(JipMessage message, InetSocketAddress address) {
		QueuedJipMessage q = new QueuedJipMessage(message, address);
		// QueuedJipMessage equals an entry for the same request and address. A queued entry is
		// cancelled as it is removed, so its caller in execute() wakes.
		if (q.equals(current)) {
			current.cancel();
		} else {
			for (QueuedJipMessage m : transmitQueue) {
				if (m.equals(q) && transmitQueue.remove(m)) {
					m.cancel();
				}
			}
		}
	}

	/**
	 * Closes the command handler
	 */
	public void close() {
		if (transmitWorker != null) {
			transmitWorker.cancel();
			try {
				transmitWorker.join(1000);
			} catch (InterruptedException e) {
				log.warn("Interrupted waiting for transmit thread to exit");
			}
			transmitWorker = null;
			// Messages still queued are completed without a response, so their callers in
			// execute() get a timeout instead of waiting for a thread that has gone.
			QueuedJipMessage q;
			while ((q = transmitQueue.poll()) != null) {
				q.cancel();
			}
		}
	}

	/**
	 * Execute a JIP message, blocks until message is sent and receives a
	 * response. If unicast then retry for {@link #retries}
	 * 
	 * @param message
	 *            Message to be sent.
	 * @param address
	 *            Where message is being sent to.
	 * @return The response.
	 * @throws JipException
	 */
	public JipMessage execute(JipMessage message, InetSocketAddress address)
			throws JipException {
		return execute(message, address, retries,
				EnumSet.noneOf(MessageFlag.class));
	}

	/**
	 * Execute a JIP message, blocks until message is sent and receives a
	 * response. If unicast then retry for {@link #retries}
	 * 
	 * @param message
	 *            Message to be sent.
	 * @param address
	 *            Where message is being sent to.
	 * @param flags
	 *            JIP flags for message control.
	 * @return The response.
	 * @throws JipException
	 */
	public JipMessage execute(JipMessage message, InetSocketAddress address,
			EnumSet<MessageFlag> flags) throws JipException {
		return execute(message, address, retries, flags);
	}

	/**
	 * Execute a JIP message, blocks until message is sent and receives a
	 * response.
	 * 
	 * @param message
	 *            Message to be sent.
	 * @param address
	 *            Where message is being sent to.
	 * @param retries
	 *            Number of transmit attempts.
	 * @param flags
	 *            JIP flags for message control.
	 * @return The response.
	 * @throws JipException
	 * @throws JipTimeoutException
	 *             If no valid response could be received within the configured
	 *             number of retries.
	 */
	public JipResponse execute(JipMessage message, InetSocketAddress address,
			int retries, EnumSet<MessageFlag> flags) throws JipException {
		// Only SetRequest may go to a multicast group, because a request that waits for one reply
		// cannot be matched from many senders.
		if (address.getAddress().isMulticastAddress()
				&& !(message instanceof SetRequest)) {
			throw new JipException("Command not supported for multicast address.");
		}

		log.debug("Adding to transmit queue");

		QueuedJipMessage q = new QueuedJipMessage(message, address, retries,
				flags);
		transmitQueue.add(q);
		synchronized (q) {
			// Interrupts are swallowed, so the caller keeps waiting until the transmit thread
			// marks the message complete.
			while (!q.isComplete()) {
				try {
					q.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		// Complete without a response means the retries ran out, the message was cancelled, or
		// transmit failed.
		if (q.response == null) {
			throw new JipTimeoutException();
		}
		log.debug("Completed");
		return q.response;
	}

	/**
	 * Opens the transmit thread.
	 */
	public void open() {
		if (transmitWorker == null) {
			transmitWorker = new TransmitWorker();
			transmitWorker.start();
		}
	}

	@Override
	public void received(byte[] data, int length, InetSocketAddress address) {
		try {
			JipMessage m = codec.decode(data, length);
			// Every decoded message goes to all listeners, including responses that were not
			// requested here.
			for (CommandListener listener : listeners) {
				listener.commandReceived(address, m);
			}

			// A response is matched only to the current in-flight request and only from the
			// address it was sent to. Replies to anything else are just dispatched to listeners.
			if (current != null && current.address.equals(address)
					&& m instanceof JipResponse) {
				JipResponse r = (JipResponse) m;
				if (r.isResponseTo(current.request)) {
					current.setResponse(r);
				}
			}
		} catch (Exception e) {
			log.error("Exception during decode", e);
		}
	}

	/**
	 * Removes a command listener.
	 * 
	 * @param listener
	 */
	public void removeListener(CommandListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Send message that does not expects a response. Will send
	 * {@link #retries} times.
	 * 
	 * @param message
	 * @param address
	 */
	public void send(JipMessage message, InetSocketAddress address) {
		send(message, address, retries);
	}

	/**
	 * Send message that does not expects a response. The message is added to
	 * the queue and transmitted retry times.
	 * 
	 * @param message
	 * @param address
	 * @param retry
	 */
	public void send(JipMessage message, InetSocketAddress address, int retry) {
		log.debug("Adding to transmit queue");

		// No caller waits on this message. It is transmitted for the full retry count, since no
		// response completes it early unless it matches.
		QueuedJipMessage q = new QueuedJipMessage(message, address, retry,
				EnumSet.noneOf(MessageFlag.class));
		transmitQueue.add(q);
	}
}
