/*
 * Each test opens a PacketHandlerIPv4 toward a loopback peer through open, a ServerSocket for TCP
 * or a DatagramSocket for UDP. The listener in open turns each delivered payload into a string on
 * the received queue, and the assertions poll that queue with a five-second limit, so a lost frame
 * fails the test instead of hanging it. frame builds the header that the handler must strip. The
 * last two tests also cover PacketHandlerIPv6: open-close cycles, and sends on a link that was
 * never opened.
 */
package com.ralvelor.jip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The IPv4 link's framing over TCP and UDP, and the links' sockets, against a peer on loopback.
 */
public class PacketHandlerTest {

	private static final InetAddress	LOOPBACK	= InetAddress.getLoopbackAddress();

	private final BlockingQueue<String>	received	= new LinkedBlockingQueue<String>();
	private PacketHandlerIPv4			handler;

	@After
	public void close() {
		// A test that fails before open leaves handler null.
		if (handler != null) {
			handler.close();
		}
	}

	private void open(int port, boolean tcp) throws IOException {
		handler = new PacketHandlerIPv4(new InetSocketAddress(LOOPBACK, port), tcp);
		// Copies only the first length bytes, since the data array may be longer than the payload.
		handler.addPacketListener((data, length, address) -> received.add(Arrays.toString(
				Arrays.copyOf(data, length))));
		handler.open();
	}

	/** A frame from FramedDevice.NODE with the given payload. */
	private static byte[] frame(int... payload) {
		// A 19-byte header: a byte 1, a two-byte length, then the 16-byte address. The length
		// counts the address and the payload, so frame(2, 3) is 21 bytes with a length of 18.
		ByteBuffer frame = ByteBuffer.allocate(19 + payload.length);
		frame.put((byte) 1).putShort((short) (16 + payload.length))
				.put(FramedDevice.NODE.getAddress().getAddress());
		for (int b : payload) {
			frame.put((byte) b);
		}
		return frame.array();
	}

	/** Sends once the link is open. */
	private void send() throws Exception {
		// Sends fail with IOException until the link's socket is open, so this tries every 100 ms
		// for up to 51 tries and rethrows the 51st failure.
		for (int i = 0;; i++) {
			try {
				handler.send(FramedDevice.NODE, new byte[] { 9 }, 1);
				return;
			} catch (IOException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** @return whether send() finds the socket released within five seconds */
	private boolean socketReleased() throws Exception {
		for (int i = 0; i < 50; i++) {
			try {
				handler.send(FramedDevice.NODE, new byte[] { 9 }, 1);
			} catch (IOException e) {
				// Only this message counts as released; any other failure keeps waiting.
				if ("Socket not open".equals(e.getMessage())) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void tcpFramesArriveWholeHoweverTheStreamCutsThem() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK)) {
			open(server.getLocalPort(), true);
			try (Socket peer = server.accept()) {
				OutputStream out = peer.getOutputStream();
				// Frame 1 (20 bytes) and frame 2 (21 bytes) go out as one 41-byte write, so the
				// reader must split a single read into two frames.
				out.write(ByteBuffer.allocate(41).put(frame(1)).put(frame(2, 3)).array());
				byte[] split = frame(4, 5, 6);
				// The third frame is cut after 10 bytes, inside its header, and the rest follows
				// 200 ms later, so the reader must keep a partial header across reads.
				out.write(split, 0, 10);
				out.flush();
				Thread.sleep(200);
				out.write(split, 10, split.length - 10);
				assertEquals("[1]", received.poll(5, TimeUnit.SECONDS));
				assertEquals("[2, 3]", received.poll(5, TimeUnit.SECONDS));
				assertEquals("[4, 5, 6]", received.poll(5, TimeUnit.SECONDS));
			}
		}
	}

	@Test
	public void aResetConnectionReleasesTheSocket() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, LOOPBACK)) {
			open(server.getLocalPort(), true);
			Socket peer = server.accept();
			// Linger on with a zero timeout makes close send a reset instead of ending the
			// connection normally.
			peer.setSoLinger(true, 0);
			peer.close();
			assertTrue(socketReleased());
		}
	}

	@Test
	public void anEmptyDatagramIsPassedOver() throws Exception {
		try (DatagramSocket peer = new DatagramSocket(new InetSocketAddress(LOOPBACK, 0))) {
			open(peer.getLocalPort(), false);
			// The peer learns the handler's local address from this datagram, so it knows where to
			// send its replies.
			send();
			DatagramPacket request = new DatagramPacket(new byte[64], 64);
			peer.receive(request);
			// The listener must skip this empty datagram and still deliver the frame that follows,
			// so the first entry queued is [7].
			peer.send(new DatagramPacket(new byte[0], 0, request.getSocketAddress()));
			byte[] reply = frame(7);
			peer.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
			assertEquals("[7]", received.poll(5, TimeUnit.SECONDS));
		}
	}

	@Test
	public void linksClosedRightAfterOpeningCloseCleanly() throws Exception {
		for (int i = 0; i < 20; i++) {
			// Nothing needs to listen on port 9, since each link is only opened and closed at
			// once, twenty times.
			PacketHandler v4 = new PacketHandlerIPv4(new InetSocketAddress(LOOPBACK, 9), false);
			v4.open();
			v4.close();
			PacketHandler v6 = new PacketHandlerIPv6();
			v6.open();
			v6.close();
		}
	}

	@Test
	public void anIPv6LinkNotOpenKeepsNoSocketPerSend() throws Exception {
		PacketHandlerIPv6 v6 = new PacketHandlerIPv6();
		// Counts open file descriptors through /proc on Linux; twenty sends may add fewer than
		// ten.
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			v6.send(new InetSocketAddress("::1", 9), new byte[] { 0 }, 1);
		}
		assertTrue(new File("/proc/self/fd").list().length < before + 10);
	}
}
