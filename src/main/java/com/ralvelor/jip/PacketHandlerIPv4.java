package com.ralvelor.jip;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IPv4 implementation of the PacketHandler interface. For use with a Dongle Segment Server
 * using JipClient.exe.
 */
public class PacketHandlerIPv4 implements PacketHandler {

    /**
     * Packet buffer size
     */
    private static final int BUF_SIZE = 2048;
    /**
     * logger
     */
    private static Logger log = LoggerFactory.getLogger(PacketHandlerIPv4.class);
    /**
     * Worker thread
     */
    private ReceiveWorker receiveWorker;

    /**
     * Socket for receive
     */
    private ByteChannel socket;
    /**
     * A Vector, so listeners can be added from another thread while the receive thread iterates.
     */
    private Vector<PacketListener> listeners = new Vector<PacketListener>();
    private InetSocketAddress ipv4Address;
    private boolean isTcp;

    /**
     * Owns the socket: it opens it, reads from it, and closes and clears it on exit.
     */
    class ReceiveWorker extends Thread {

        static final String THREAD_NAME = "receive";
        private volatile boolean running = true;

        public ReceiveWorker() {
            super(THREAD_NAME);
        }

        public void cancel() {
            running = false;
            try {
                // Closing the channel from another thread unblocks the pending read, so the loop
                // can see running is false. Before the worker has a socket there is none to close.
                ByteChannel s = socket;
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                log.warn("Exception closing socket");
            }
        }

        @Override
        public void run() {
            log.debug("Thread starting");
            try {
                if (isTcp) {
                    // The socket is assigned here, on the worker thread, once connected, so send()
                    // before the connect finishes finds a null socket and fails, to be retried.
                    socket = SocketChannel.open(ipv4Address);
                    log.debug("TCP socket connected to {}", ipv4Address);
                } else {
                    socket = DatagramChannel.open().connect(ipv4Address);
                    log.debug("UDP socket connected to {}", ipv4Address);
                }
                // running starts true, so a cancel() before this point is not undone; on failure
                // it is cleared and the loop is skipped.
            } catch (IOException e) {
                log.warn("Failed to create socket", e);
                running = false;
            }
            ByteBuffer buffer = ByteBuffer.allocate(BUF_SIZE);
            InetSocketAddress addr;
            while (running) {
                try {
                    // Wait for packet to be received
                    log.debug("Waiting for packet");
                    ((Buffer) buffer).clear();
                    // A frame is a 1-byte header of 0x01, a 2-byte big-endian length, a 16-byte
                    // host address, then the payload. A datagram is one whole frame; a stream has
                    // no boundaries, so TCP reads the 3 bytes up to the length first, then the
                    // rest of the frame that the length gives.
                    if (isTcp) {
                        ((Buffer) buffer).limit(3);
                    }
                    int read;
                    do {
                        read = socket.read(buffer);
                        if (isTcp && buffer.position() == 3 && buffer.limit() == 3) {
                            ((Buffer) buffer).limit(Math.min(BUF_SIZE,
                                    3 + (buffer.getShort(1) & 0xFFFF)));
                        }
                    } while (isTcp && read >= 0 && buffer.hasRemaining());
                    ((Buffer) buffer).flip();
                    log.debug("Data received, length is " + read);
                    // The peer has closed the connection: the close below runs.
                    if (isTcp && read < 0) {
                        break;
                    }
                    // An empty datagram (which reads as -1) has no header and is dropped.
                    byte header = buffer.hasRemaining() ? buffer.get() : 0;
                    // 18 bytes must remain after the header: the 2-byte length and the 16-byte
                    // address. Frames with any other header are dropped without a log.
                    if (header == 0x01 && buffer.remaining() >= 18) {
                        // The length field counts the address too, so a field of 20 means 4
                        // payload bytes.
                        int len = buffer.getShort() - 16;
                        // The bound is checked against the bytes that remain after the 16-byte
                        // address, which is why 16 is subtracted again.
                        if (len < 0 || len > buffer.remaining() - 16) {
                            log.warn("Invalid packet length {}", len);
                            continue;
                        }
                        byte[] host = new byte[16];
                        byte[] data = new byte[len];
                        buffer.get(host);
                        // The 16 address bytes give an IPv6 address. The port is always 1873,
                        // whatever port the sender used.
                        addr = new InetSocketAddress(InetAddress.getByAddress(host), JIP.DEFAULT_PORT);
                        buffer.get(data);
                        log.debug("Received packet from {}", addr);
                        if (log.isTraceEnabled()) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < len; ++i) {
                                sb.append(String.format("%02x ", data[i]));
                            }
                            log.trace("DATA: {}", sb.toString());
                        }
                        for (PacketListener listener : listeners) {
                            try {
                                // Each listener gets its own array of exactly len bytes.
                                listener.received(data, len, addr);
                            } catch (Exception ex) {
                                log.warn("Exception in listener", ex);
                            }
                        }
                    }
                } catch (UnknownHostException ex) {
                    log.warn("Error getting received packet address");
                } catch (IOException e) {
                    log.warn("Error reading socket");
                    // A broken connection fails every read again, so TCP stops here and the
                    // close below runs.
                    if (isTcp) {
                        break;
                    }
                }
            }
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                log.warn("Exception closing socket");
            }
            // Cleared so that send() after the worker has exited fails instead of writing to a
            // closed channel.
            socket = null;
            log.debug("Thread exitting");
        }
    }

    public PacketHandlerIPv4(InetSocketAddress ipv4Address, boolean isTcp) {
        this.ipv4Address = ipv4Address;
        this.isTcp = isTcp;
    }

    @Override
    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    @Override
    public void close() {
        if (receiveWorker != null) {
            receiveWorker.cancel();
            try {
                // The wait is bounded to one second; the worker may still be running when the
                // reference is dropped.
                receiveWorker.join(1000);
            } catch (InterruptedException e) {
                log.warn("Interrupted waiting for transmit thread to exit");
            }
            receiveWorker = null;
        }
    }

    @Override
    public void open() throws IOException {
        // A second open() while the worker exists does nothing.
        if (receiveWorker == null) {
            receiveWorker = new ReceiveWorker();
            receiveWorker.start();
        }
    }

    @Override
    public synchronized void send(InetSocketAddress address, byte[] data, int length)
            throws IOException {

        if (length > BUF_SIZE) {
            throw new IOException("Buffer size must be less than " + BUF_SIZE);
        }
        log.debug("Sending packet to {}", address);
        if (log.isTraceEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; ++i) {
                sb.append(String.format("%02x ", data[i]));
            }
            log.trace("DATA: {}", sb.toString());
        }

        // The frame is 1 header byte, 2 length bytes and 16 address bytes before the data, so 5
        // data bytes give a 24-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(length + 19);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put((byte) 0x1);
        // The length counts the 16 address bytes plus data, matching the decode in the receive
        // loop.
        buffer.putShort((short) (length + 16));
        // Only a 16-byte IPv6 address fits the frame layout the receiver expects; a 4-byte IPv4
        // address would shift the payload.
        buffer.put(address.getAddress().getAddress());
        buffer.put(data, 0, length);

        ((Buffer) buffer).flip();
        if (socket == null) {
            throw new IOException("Socket not open");
        }
        socket.write(buffer);
    }
}
