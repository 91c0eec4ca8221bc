package com.ralvelor.jip.stub;

import com.ralvelor.jip.JipTypes.Access;
import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.JipValue;
import com.ralvelor.jip.variables.JipBlob;
import com.ralvelor.jip.variables.JipDouble;
import com.ralvelor.jip.variables.JipFloat;
import com.ralvelor.jip.variables.JipInteger;
import com.ralvelor.jip.variables.JipString;
import com.ralvelor.jip.variables.JipTable;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for devices: the JenNet-IP border router and one bulb behind it, which the app reaches
 * over UDP through the gateway's 6LoWPAN network. A plain peer that answers the JIP requests the
 * library sends from a small in-memory model of the two nodes, in the wire format that the
 * library's Codec defines; a value that is set changes in the model.
 *
 * Each node has its own IPv6 address, and the library addresses a node by the border router's
 * /64 prefix plus the interface id from the network table. So that the app's own code runs
 * unchanged (PacketHandlerIPv6, raw JIP to [node]:1873), the peer puts each node's address on the
 * loopback interface (`ip -6 addr replace <addr>/128 dev lo`, which needs root, as the gateway's
 * daemon sets up its own interface; the tests run in a network namespace of their own, made by
 * stubs/netns/bin/java, so the addresses never reach this machine's interfaces) and answers each
 * node from a socket bound to that address, so every reply comes from the node that was asked.
 */
public class JipPeer implements Closeable {

	/** Device class of the border router (the coordinator). */
	public static final int		ROUTER_DEVICE_CLASS	= 0x80100001;
	/** Device class of the bulb: manufacturer 0x0804, product 0x0001. */
	public static final int		BULB_DEVICE_CLASS	= 0x08040001;

	/** Type codes in the order of their octet values; a table of blobs is 0x4B. */
	private static final List<VariableType> TYPE_CODES = Arrays.asList(VariableType.INT8,
			VariableType.INT16, VariableType.INT32, VariableType.INT64, VariableType.UINT8,
			VariableType.UINT16, VariableType.UINT32, VariableType.UINT64, VariableType.FLOAT,
			VariableType.DOUBLE, VariableType.STRING, VariableType.BLOB);
	private static final byte	TABLE_CODE			= 0x4B;

	private static final byte	SUCCESS				= 0;
	private static final byte	BAD_MODULE_INDEX	= (byte) 0x8F;
	private static final byte	BAD_VARIABLE_INDEX	= (byte) 0x9F;
	private static final byte	ACCESS_NOT_ALLOWED	= (byte) 0xAF;
	private static final byte	WRONG_TYPE			= (byte) 0xCF;
	private static final byte	DISABLED			= (byte) 0xEF;

	/** Universal/local bit that turns a MAC address into an interface id and back. */
	private static final long	UNIVERSAL_LOCAL		= 0x0200000000000000L;

	private static class Var {
		final String		name;
		final VariableType	type;
		final Access		access;
		/** null while the variable is disabled */
		JipValue			value;

		Var(String name, VariableType type, Access access, JipValue value) {
			this.name = name;
			this.type = type;
			this.access = access;
			this.value = value;
		}
	}

	private static class Module {
		final int		id;
		final String	name;
		final List<Var>	vars	= new ArrayList<Var>();

		Module(int id, String name) {
			this.id = id;
			this.name = name;
		}

		Var var(int index) {
			return index < vars.size() ? vars.get(index) : null;
		}

		Module add(String name, VariableType type, Access access, JipValue value) {
			vars.add(new Var(name, type, access, value));
			return this;
		}
	}

	/** A caller's trap on one variable: a change is sent to the caller, with the caller's handle. */
	private static class Trap {
		final SocketAddress	caller;
		final byte			handle;
		final int			moduleIndex;
		final int			varIndex;

		Trap(SocketAddress caller, byte handle, int moduleIndex, int varIndex) {
			this.caller = caller;
			this.handle = handle;
			this.moduleIndex = moduleIndex;
			this.varIndex = varIndex;
		}
	}

	private static class Device {
		final InetAddress	address;
		final List<Module>	modules	= new ArrayList<Module>();
		final List<Trap>	traps	= new ArrayList<Trap>();
		DatagramSocket		socket;
		Thread				server;

		Device(InetAddress address) {
			this.address = address;
		}

		int indexOf(int moduleId) {
			for (int i = 0; i < modules.size(); i++) {
				if (modules.get(i).id == moduleId) {
					return i;
				}
			}
			return -1;
		}

		Module module(int index) {
			return index >= 0 && index < modules.size() ? modules.get(index) : null;
		}
	}

	private final Device	router;
	private final Device	bulb;
	private int				port;

	/**
	 * Builds the two nodes and starts answering for them.
	 *
	 * @param port UDP port of both nodes (JIP's is 1873), or 0 for any free one
	 */
	public JipPeer(int port) throws IOException {
		router = new Device(InetAddress.getByName("fd00::1"));
		bulb = new Device(InetAddress.getByName("fd00::211:2233:4455:6677"));

		byte[] bulbRow = ByteBuffer.allocate(12).putLong(interfaceId(bulb))
				.putInt(BULB_DEVICE_CLASS).array();
		JipTable networkTable = new JipTable((short) 0, (short) 1);
		networkTable.addRow((short) 0, new JipBlob(bulbRow));

		addCommonModules(router, "Border router", 0, null, 1, networkTable, bulbRow);
		addCommonModules(bulb, "Bulb", 1, integer(VariableType.UINT64,
				interfaceId(router) ^ UNIVERSAL_LOCAL), 0, null, new byte[0]);
		Module control = new Module(0xFFFFFE04, "BulbControl");
		control.add("Mode", VariableType.UINT8, Access.READ_WRITE, integer(VariableType.UINT8, 0))
				.add("SceneId", VariableType.UINT16, Access.READ_ONLY, integer(VariableType.UINT16, 0))
				.add("LumTarget", VariableType.UINT8, Access.READ_WRITE, integer(VariableType.UINT8, 255))
				.add("LumCurrent", VariableType.UINT8, Access.READ_WRITE, integer(VariableType.UINT8, 255));
		bulb.modules.add(control);

		this.port = port;
		for (Device d : new Device[] { router, bulb }) {
			attach(d.address);
			d.socket = new DatagramSocket(new InetSocketAddress(d.address, this.port));
			this.port = d.socket.getLocalPort();
			d.server = new Thread(() -> serve(d), "jip-peer");
			d.server.setDaemon(true);
			d.server.start();
		}
	}

	/** The Node and JenNet modules, alike on every node, with this node's values. */
	private static void addCommonModules(Device d, String name, int deviceType, JipValue parent,
			int subTreeNodes, JipTable networkTable, byte[] lastChange) {
		Module node = new Module(0xFFFFFF00, "Node");
		node.add("MacAddr", VariableType.UINT64, Access.CONST,
				integer(VariableType.UINT64, interfaceId(d) ^ UNIVERSAL_LOCAL))
				.add("DescriptiveName", VariableType.STRING, Access.READ_WRITE, new JipString(name))
				.add("Version", VariableType.STRING, Access.READ_ONLY, new JipString("1.0"))
				.add("TxPower", VariableType.INT8, Access.READ_WRITE, integer(VariableType.INT8, 0));
		Module jennet = new Module(0xFFFFFF01, "JenNet");
		jennet.add("DeviceType", VariableType.UINT32, Access.READ_ONLY,
				integer(VariableType.UINT32, deviceType))
				.add("Parent Interface", VariableType.UINT64, Access.READ_ONLY, parent)
				.add("TreeVersion", VariableType.UINT32, Access.READ_ONLY, integer(VariableType.UINT32, 1))
				.add("SubTreeNodes", VariableType.UINT32, Access.READ_ONLY,
						integer(VariableType.UINT32, subTreeNodes))
				.add("NetworkTable", VariableType.TABLE_BLOB, Access.READ_ONLY, networkTable)
				.add("LastChange", VariableType.BLOB, Access.READ_ONLY, new JipBlob(lastChange));
		d.modules.add(node);
		d.modules.add(jennet);
	}

	private static JipInteger integer(VariableType type, long value) {
		return new JipInteger(type, value);
	}

	/** The lower 64 bits of a node's address. */
	private static long interfaceId(Device d) {
		return ByteBuffer.wrap(d.address.getAddress()).getLong(8);
	}

	/** Puts a node's address on the loopback interface. */
	private static void attach(InetAddress address) throws IOException {
		try {
			// nodad: usable at once, not tentative while duplicate detection runs
			new ProcessBuilder("ip", "-6", "addr", "replace", address.getHostAddress() + "/128",
					"dev", "lo", "nodad").inheritIO().start().waitFor();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	public InetSocketAddress borderRouter() {
		return new InetSocketAddress(router.address, port);
	}

	public InetSocketAddress bulb() {
		return new InetSocketAddress(bulb.address, port);
	}

	/**
	 * @return the value a node holds now, null while disabled
	 */
	public synchronized JipValue value(InetSocketAddress node, int moduleId, String name) {
		Device d = node.getAddress().equals(router.address) ? router : bulb;
		for (Var v : d.module(d.indexOf(moduleId)).vars) {
			if (v.name.equals(name)) {
				return v.value;
			}
		}
		return null;
	}

	@Override
	public void close() {
		router.socket.close();
		bulb.socket.close();
		// A socket closed while its thread waits in receive frees its port only once that thread
		// has left receive, so the port is free for the next peer when close returns.
		try {
			router.server.join();
			bulb.server.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void serve(Device d) {
		byte[] buffer = new byte[2048];
		while (!d.socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				d.socket.receive(request);
				byte[] reply = answer(d, ByteBuffer.wrap(buffer, 0, request.getLength()),
						request.getSocketAddress());
				if (reply != null) {
					d.socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed
			} catch (RuntimeException e) {
				// a malformed request is dropped, as a device drops it
			}
		}
	}

	/**
	 * @return the reply to one request, or null for one that gets none
	 */
	private synchronized byte[] answer(Device d, ByteBuffer in, SocketAddress caller)
			throws IOException {
		ByteBuffer out = ByteBuffer.allocate(2048);
		if (in.get() != 0) {
			return null;
		}
		byte command = in.get();
		byte handle = in.get();
		out.put((byte) 0);
		switch (command) {
		case 0x10:
		case 0x1C:
			out.put((byte) 0x11).put(handle);
			get(d, command == 0x1C ? d.indexOf(in.getInt()) : in.get() & 0xFF, in, out);
			break;
		case 0x12:
		case 0x1D:
			out.put((byte) 0x13).put(handle);
			set(d, command == 0x1D ? d.indexOf(in.getInt()) : in.get() & 0xFF, in, out);
			break;
		case 0x14:
			out.put((byte) 0x15).put(handle);
			queryModules(d, in.get() & 0xFF, in.get() & 0xFF, out);
			break;
		case 0x16:
			out.put((byte) 0x17).put(handle);
			queryVariables(d, in.get() & 0xFF, in.get() & 0xFF, in.get() & 0xFF, out);
			break;
		case 0x18:
		case 0x19:
			// Notification handle, then module and variable; trap and untrap get the same reply.
			byte notificationHandle = in.get();
			int moduleIndex = in.get() & 0xFF;
			int varIndex = in.get() & 0xFF;
			byte status = status(d.module(moduleIndex), varIndex);
			// A caller keeps one trap on a variable; untrap drops it whatever its handle octet,
			// which the library sends as 0.
			d.traps.removeIf(t -> t.caller.equals(caller) && t.moduleIndex == moduleIndex
					&& t.varIndex == varIndex);
			if (command == 0x18 && status == SUCCESS) {
				d.traps.add(new Trap(caller, notificationHandle, moduleIndex, varIndex));
			}
			out.put((byte) 0x1A).put(handle).put((byte) moduleIndex).put((byte) varIndex)
					.put(status);
			break;
		default:
			return null;
		}
		return Arrays.copyOf(out.array(), out.position());
	}

	private static byte status(Module m, int varIndex) {
		if (m == null) {
			return BAD_MODULE_INDEX;
		}
		return m.var(varIndex) == null ? BAD_VARIABLE_INDEX : SUCCESS;
	}

	private static void get(Device d, int moduleIndex, ByteBuffer in, ByteBuffer out) {
		Module m = d.module(moduleIndex);
		int varIndex = in.get() & 0xFF;
		out.put((byte) moduleIndex).put((byte) varIndex);
		byte status = status(m, varIndex);
		if (status != SUCCESS) {
			out.put(status);
			return;
		}
		Var v = m.var(varIndex);
		if (v.value == null) {
			out.put(DISABLED);
			return;
		}
		out.put(SUCCESS);
		if (v.type.isTable()) {
			int first = in.remaining() >= 3 ? in.getShort() & 0xFFFF : 0;
			int count = in.remaining() >= 1 ? in.get() & 0xFF : 255;
			putTable((JipTable) v.value, first, count, out);
		} else {
			out.put((byte) TYPE_CODES.indexOf(v.type));
			putValue(v.value, out);
		}
	}

	/** Rows from first on, count at most: remaining(2) version(2) {row(2) len(1) blob}. */
	private static void putTable(JipTable table, int first, int count, ByteBuffer out) {
		List<Map.Entry<Short, JipValue>> rows = new ArrayList<Map.Entry<Short, JipValue>>();
		for (Map.Entry<Short, JipValue> row : new TreeMap<Short, JipValue>(table.getRows())
				.entrySet()) {
			if ((row.getKey() & 0xFFFF) >= first) {
				rows.add(row);
			}
		}
		int sent = Math.min(count, rows.size());
		out.put(TABLE_CODE).putShort((short) (rows.size() - sent)).putShort(table.getVersion());
		for (Map.Entry<Short, JipValue> row : rows.subList(0, sent)) {
			byte[] blob = (byte[]) row.getValue().getValue();
			out.putShort(row.getKey()).put((byte) blob.length).put(blob);
		}
	}

	private static void putValue(JipValue value, ByteBuffer out) {
		switch (value.getType()) {
		case INT8:
		case UINT8:
			out.put(((JipInteger) value).byteValue());
			break;
		case INT16:
		case UINT16:
			out.putShort(((JipInteger) value).shortValue());
			break;
		case INT32:
		case UINT32:
			out.putInt(((JipInteger) value).intValue());
			break;
		case INT64:
		case UINT64:
			out.putLong(((JipInteger) value).longValue());
			break;
		case FLOAT:
			out.putFloat((Float) value.getValue());
			break;
		case DOUBLE:
			out.putDouble((Double) value.getValue());
			break;
		case STRING:
			byte[] text = ((String) value.getValue()).getBytes(StandardCharsets.UTF_8);
			out.put((byte) text.length).put(text);
			break;
		default:
			byte[] blob = (byte[]) value.getValue();
			out.put((byte) blob.length).put(blob);
			break;
		}
	}

	/** Body of a set: var, a zero octet, type and value; the reply is module, var, status. */
	private static void set(Device d, int moduleIndex, ByteBuffer in, ByteBuffer out)
			throws IOException {
		Module m = d.module(moduleIndex);
		int varIndex = in.get() & 0xFF;
		in.get();
		int code = in.get();
		VariableType type = code >= 0 && code < TYPE_CODES.size() ? TYPE_CODES.get(code) : null;
		byte status = status(m, varIndex);
		if (status == SUCCESS) {
			Var v = m.var(varIndex);
			if (v.access != Access.READ_WRITE) {
				status = ACCESS_NOT_ALLOWED;
			} else if (v.type != type) {
				status = WRONG_TYPE;
			} else {
				JipValue value = readValue(type, in);
				if (!value.equals(v.value)) {
					v.value = value;
					notifyTraps(d, moduleIndex, varIndex, v);
				}
			}
		}
		out.put((byte) moduleIndex).put((byte) varIndex).put(status);
	}

	/** To each caller that trapped the variable: its handle, then module, var, status, type, value. */
	private static void notifyTraps(Device d, int moduleIndex, int varIndex, Var v)
			throws IOException {
		for (Trap t : d.traps) {
			if (t.moduleIndex == moduleIndex && t.varIndex == varIndex) {
				ByteBuffer out = ByteBuffer.allocate(2048);
				out.put((byte) 0).put((byte) 0x1B).put(t.handle).put((byte) moduleIndex)
						.put((byte) varIndex).put(SUCCESS).put((byte) TYPE_CODES.indexOf(v.type));
				putValue(v.value, out);
				d.socket.send(new DatagramPacket(out.array(), out.position(), t.caller));
			}
		}
	}

	private static JipValue readValue(VariableType type, ByteBuffer in) {
		switch (type) {
		case FLOAT:
			return new JipFloat(in.getFloat());
		case DOUBLE:
			return new JipDouble(in.getDouble());
		case STRING:
			return new JipString(new String(lengthPrefixed(in), StandardCharsets.UTF_8));
		case BLOB:
			return new JipBlob(lengthPrefixed(in));
		default:
			return new JipInteger(type, in);
		}
	}

	private static byte[] lengthPrefixed(ByteBuffer in) {
		byte[] bytes = new byte[in.get() & 0xFF];
		in.get(bytes);
		return bytes;
	}

	/** status, a skipped octet, the number of modules left after these, then the records. */
	private static void queryModules(Device d, int first, int count, ByteBuffer out) {
		if (first >= d.modules.size()) {
			out.put(BAD_MODULE_INDEX);
			return;
		}
		int end = Math.min(d.modules.size(), first + count);
		out.put(SUCCESS).put((byte) 0).put((byte) (d.modules.size() - end));
		for (int i = first; i < end; i++) {
			Module m = d.modules.get(i);
			byte[] name = m.name.getBytes(StandardCharsets.UTF_8);
			out.put((byte) i).putInt(m.id).put((byte) name.length).put(name);
		}
	}

	/** status, module, a skipped octet, the number of variables left, then the records. */
	private static void queryVariables(Device d, int moduleIndex, int first, int count,
			ByteBuffer out) {
		Module m = d.module(moduleIndex);
		if (m == null || first >= m.vars.size()) {
			out.put(m == null ? BAD_MODULE_INDEX : BAD_VARIABLE_INDEX);
			return;
		}
		int end = Math.min(m.vars.size(), first + count);
		out.put(SUCCESS).put((byte) moduleIndex).put((byte) 0).put((byte) (m.vars.size() - end));
		for (int i = first; i < end; i++) {
			Var v = m.vars.get(i);
			byte[] name = v.name.getBytes(StandardCharsets.UTF_8);
			// Access octets 0, 1, 2 stand for CONST, READ_ONLY, READ_WRITE; security 0 is none.
			out.put((byte) i).put((byte) name.length).put(name)
					.put(v.type.isTable() ? TABLE_CODE : (byte) TYPE_CODES.indexOf(v.type))
					.put((byte) v.access.ordinal()).put((byte) 0);
		}
	}
}
