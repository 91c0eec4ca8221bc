package com.ralvelor.jip;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The test's end of a PacketHandlerIPv4 link on loopback: it reads the frames sent to NODE and
 * answers as NODE.
 */
public class FramedDevice implements Closeable {

	/**
	 * An IPv6 address, so getAddress gives the 16 bytes the 19-byte frame header counts on.
	 */
	public static final InetSocketAddress	NODE	= new InetSocketAddress("fd00::1", 1873);

	private final DatagramSocket			socket;
	private SocketAddress					sender;

	public FramedDevice() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		// A receive with nothing to read throws after five seconds instead of hanging the test.
		socket.setSoTimeout(5000);
	}

	/**
	 * A JIP link to this device. Its receive thread opens the socket, and sends before that fail;
	 * five tries a second apart leave a slow machine time to open it.
	 */
	public JIPImpl connect() {
		JIPImpl jip = new JIPImpl(new PacketHandlerIPv4(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), socket.getLocalPort()), false));
		jip.setTimeout(1000);
		return jip;
	}

	/** @return the JIP payload of the next frame */
	public byte[] receive() throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		socket.receive(packet);
		// Replies go to whoever sent the last frame, so reply needs a receive first.
		sender = packet.getSocketAddress();
		// Skips the 19-byte header: the leading 1, the two-byte length and NODE's 16 address
		// bytes.
		return Arrays.copyOfRange(packet.getData(), 19, packet.getLength());
	}

	/** Answers a request with a reply of the given command that echoes its handle. */
	public void reply(byte[] request, int command, int... body) throws IOException {
		// The length counts every byte after itself. With a 3-byte body the frame is 25 bytes and
		// the length is 22. The payload is 0, the command, the request's handle, then the body.
		ByteBuffer frame = ByteBuffer.allocate(22 + body.length);
		frame.put((byte) 1).putShort((short) (19 + body.length)).put(NODE.getAddress().getAddress())
				.put((byte) 0).put((byte) command).put(request[2]);
		for (int b : body) {
			frame.put((byte) b);
		}
		socket.send(new DatagramPacket(frame.array(), frame.capacity(), sender));
	}

	@Override
	public void close() {
		socket.close();
	}
}
