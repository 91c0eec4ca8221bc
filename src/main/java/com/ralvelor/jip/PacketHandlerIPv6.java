package com.ralvelor.jip;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IPv6 implementation of the PacketHandler interface
 */
public class PacketHandlerIPv6 implements PacketHandler {

    /**
     * logger
     */
    private static Logger log = LoggerFactory.getLogger(PacketHandlerIPv6.class);

    /**
     * Owns the receive socket: it creates it, receives on it, and closes and clears it on exit.
     */
    class ReceiveWorker extends Thread {

        static final String THREAD_NAME = "receive";
        private volatile boolean running = true;

        public ReceiveWorker() {
            super(THREAD_NAME);
        }

        public void cancel() {
            running = false;
            // Closing unblocks receive(), which then throws, and the loop exits on the running
            // check. Before the worker has a socket there is none to close.
            MulticastSocket s = socket;
            if (s != null) {
                s.close();
            }
        }

        @Override
        public void run() {
            log.debug("Thread starting");
            try {
                // The socket is created unbound so reuse can be turned off before binding.
                socket = new MulticastSocket(null);
                socket.setReuseAddress(false);
                // Binding to null picks an ephemeral port on the wildcard address; replies come
                // back to this port.
                socket.bind(null);
                log.debug("Listener bound on port {}", socket.getLocalPort());
                setTTL(socket);
            } catch (IOException e) {
                // If the constructor itself failed, socket is still null here.
                if (socket != null) {
                    socket.close();
                }
                socket = null;
                log.warn("Failed to create socket", e);
                return;
            }
            // running starts true, so a cancel() before the socket existed ends the loop at once.
            byte[] buf = new byte[BUF_SIZE];
            while (running) {
                DatagramPacket packet = null;
                try {
                    // Wait for packet to be received
                    log.debug("Waiting for packet");
                    packet = new DatagramPacket(buf, BUF_SIZE);
                    socket.receive(packet);
                    log.debug("Received packet from {}", packet.getAddress());
                    if (log.isTraceEnabled()) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < packet.getLength(); ++i) {
                            sb.append(String.format("%02x ", packet.getData()[packet.getOffset()
                                    + i]));
                        }
                        log.trace("DATA: {}", sb.toString());
                    }
                    // Notify all listeners
                    for (PacketListener listener : listeners) {
                        try {
                            // The shared buffer is passed, not a copy, so a listener must copy the
                            // data before returning, because the next receive overwrites it.
                            listener.received(buf, packet.getLength(),
                                    new InetSocketAddress(packet.getAddress(), packet.getPort()));
                        } catch (Exception ex) {
                            log.warn("Exception in listener", ex);
                        }
                    }
                } catch (IOException e) {
                    // Closing during shutdown also lands here and is logged at info level.
                    log.info("Exception {}", e.getMessage());
                }
            }
            // Closed and cleared so that send() falls back to a fresh socket after the worker
            // ends.
            socket.close();
            socket = null;
            log.debug("Thread exitting");
        }
    }

    /**
     * Maximum frame size
     */
    private static final int BUF_SIZE = 2048;
    /**
     * Specify list of interfaces for IPv6 Link-local multicast
     */
    private Vector<NetworkInterface> interfaces;
    /**
     * Worker thread
     */
    private ReceiveWorker receiveWorker;
    /**
     * Socket for receive
     */
    private MulticastSocket socket;
    /**
     * Time to live for multicast
     */
    private int multicastTTL = 64;
    private Vector<PacketListener> listeners = new Vector<PacketListener>();

    /**
     * Sends the same packet once on each interface that is up, is not loopback, supports multicast
     * and has an IPv6 address. A failure on one interface is logged and the loop goes on to the
     * next.
     */
    private void multicastSend(MulticastSocket msock, DatagramPacket packet) throws SocketException {

        // Multicast on all IPv6 interfaces. Except loopback
        Enumeration<NetworkInterface> ifs;
        if (interfaces == null) {
            ifs = NetworkInterface.getNetworkInterfaces();
        } else {
            ifs = interfaces.elements();
        }
        while (ifs.hasMoreElements()) {
            NetworkInterface iface = ifs.nextElement();
            try {
                // What is suitable definition of a physical Ethernet or WLAN interface?
                // - is supporting multicast an acceptable definition?
                if (iface.isUp() && !iface.isLoopback() && iface.supportsMulticast()) {
                    boolean hasIPv6 = false;
                    for (InterfaceAddress addr : iface.getInterfaceAddresses()) {
                        if (addr.getAddress() instanceof Inet6Address) {
                            hasIPv6 = true;
                            break;
                        }
                    }
                    if (hasIPv6) {
                        log.debug("Send on interface {} '{}'", iface.getName(),
                                iface.getDisplayName());
                        // This changes the outgoing interface of the shared socket; send() is
                        // synchronized so two multicasts cannot interleave.
                        msock.setNetworkInterface(iface);
                        msock.send(packet);
                    }
                }
            } catch (RuntimeException rx) {
                log.warn("Failed to multicast", rx);
            } catch (IOException ioe) {
                log.warn("Failed to multicast", ioe);
            }
        }

    }

    /* (non-Javadoc)
     * @see com.ralvelor.jip.PacketHandler#addPacketListener(com.ralvelor.jip.PacketListener)
     */
    @Override
    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    /* (non-Javadoc)
     * @see com.ralvelor.jip.PacketHandler#close()
     */
    @Override
    public void close() {
        if (receiveWorker != null) {
            receiveWorker.cancel();
            try {
                // The wait is bounded to one second, after which the worker reference is dropped.
                receiveWorker.join(1000);
            } catch (InterruptedException e) {
                log.warn("Interrupted waiting for receive thread to exit");
            }
            receiveWorker = null;
        }
    }

    protected MulticastSocket getSocket() {
        return socket;
    }

    /* (non-Javadoc)
     * @see com.ralvelor.jip.PacketHandler#open()
     */
    @Override
    public void open() throws IOException {
        // A second open() while the worker exists does nothing.
        if (receiveWorker == null) {
            receiveWorker = new ReceiveWorker();
            receiveWorker.start();
        }
    }

    /* (non-Javadoc)
     * @see com.ralvelor.jip.PacketHandler#send(java.net.InetSocketAddress, byte[], int)
     */
    @Override
    public synchronized void send(InetSocketAddress dest, byte[] b, int len) throws IOException {

        // Payloads longer than 2048 bytes are rejected; 2048 itself is allowed despite the
        // message.
        if (len > BUF_SIZE) {
            throw new IOException("Buffer size must be less than " + BUF_SIZE);
        }
        log.debug("Sending packet to {}", dest);
        if (log.isTraceEnabled()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; ++i) {
                sb.append(String.format("%02x ", b[i]));
            }
            log.trace("DATA: {}", sb.toString());
        }
        DatagramPacket packet = new DatagramPacket(b, len, dest);

        MulticastSocket msock;
        // UDP send
        // The worker sets the receive socket before binding it; a send through it then would
        // bind it first, so the worker's bind fails and it ends with no socket to receive on.
        if (socket != null && socket.isBound()) {
            // Reuse the receive socket instead if possible
            msock = socket;
        } else {
            // Used when the receive socket is not open; this socket is closed after the send.
            msock = new MulticastSocket();
            setTTL(msock);
        }
        // Multicast destinations go out on each qualifying interface; unicast uses the socket's
        // default route.
        try {
            if (packet.getAddress().isMulticastAddress()) {
                multicastSend(msock, packet);
            } else {
                msock.send(packet);
            }
        } finally {
            if (msock != socket) {
                msock.close();
            }
        }
    }

    /**
     * Sets the TTL to multicastTTL (64) only if it differs, and logs the change.
     */
    protected void setTTL(MulticastSocket socket) throws IOException {
        int ttl = socket.getTimeToLive();
        if (ttl != multicastTTL) {
            socket.setTimeToLive(multicastTTL);
            log.debug("MCast socket's TTL changed from {} to {}", ttl, socket.getTimeToLive());
        }
    }
}
