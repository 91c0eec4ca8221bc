/*
 * Checks Codec against fixed byte sequences. Each request is encoded and compared with the
 * expected octets, using the handle Codec put in the third byte. A reply built with that same
 * handle is then decoded and tested with isResponseTo against its own request and a sibling
 * request. Later tests cover the handle's uniqueness and high bit, disabled and error statuses,
 * and negative values in unsigned types.
 */
package com.ralvelor.jip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralvelor.jip.JipTypes.Access;
import com.ralvelor.jip.JipTypes.Security;
import com.ralvelor.jip.JipTypes.Status;
import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.commands.GetRequest;
import com.ralvelor.jip.commands.GetResponse;
import com.ralvelor.jip.commands.JipMessage;
import com.ralvelor.jip.commands.JipResponse;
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
import com.ralvelor.jip.variables.JipBlob;
import com.ralvelor.jip.variables.JipInteger;
import com.ralvelor.jip.variables.JipString;
import com.ralvelor.jip.variables.JipTable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * Each command the library sends, as Codec encodes it, and the reply Codec decodes for it.
 */
public class CodecTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with a fresh Codec, and every
	 * request within one test comes from the same Codec.
	 */
	private final Codec codec = new Codec();

	private byte[] encode(JipMessage message) throws Throwable {
		byte[] buffer = new byte[64];
		// encode returns how many bytes it wrote, and the copy trims the 64-byte buffer to that
		// length. Passing false leaves the handle's high bit clear, unlike the true case tested
		// below.
		return Arrays.copyOf(buffer, codec.encode(message, false, buffer));
	}

	/** Integers are octets, strings their ASCII bytes. */
	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof String) {
				out.writeBytes(((String) part).getBytes(StandardCharsets.US_ASCII));
			} else {
				// write(int) keeps only the low eight bits, so 0xFF and a negative handle each
				// land as one octet. Any part that is neither a String nor an Integer fails the
				// cast.
				out.write((Integer) part);
			}
		}
		return out.toByteArray();
	}

	private JipMessage decode(Object... parts) {
		byte[] packet = bytes(parts);
		return codec.decode(packet, packet.length);
	}

	@Test
	public void getByIndexAndByIdAreAnsweredByTheirGetResponses() throws Throwable {
		GetRequest byIndex = new GetRequest((byte) 1, (byte) 2);
		byte[] wire = encode(byIndex);
		// The handle is read from the wire because Codec chooses it. As a signed byte, a handle of
		// 0x80 or above becomes negative, and bytes() writes it back unchanged.
		int handle = wire[2];
		assertArrayEquals(bytes(0x00, 0x10, handle, 0x01, 0x02), wire);
		GetRequest tableById = new GetRequest(0xFFFFFF01, (byte) 4, (short) 0, (byte) 0xFF);
		byte[] tableWire = encode(tableById);
		int tableHandle = tableWire[2];
		assertArrayEquals(bytes(0x00, 0x1C, tableHandle, 0xFF, 0xFF, 0xFF, 0x01, 0x04, 0x00, 0x00,
				0xFF), tableWire);

		GetResponse reply = (GetResponse) decode(0x00, 0x11, handle, 0x01, 0x02, 0x00, 0x06, 0x00,
				0x00, 0x01, 0x2C);
		assertTrue(reply.isResponseTo(byIndex));
		// The reply's handle is the first request's, so it cannot answer the second request.
		assertFalse(reply.isResponseTo(tableById));
		Variable value = reply.getVariables().get(0);
		assertEquals(VariableType.UINT32, value.getVarType());
		assertEquals(new JipInteger(VariableType.UINT32, 300), value.getValue());

		GetResponse tableReply = (GetResponse) decode(0x00, 0x11, tableHandle, 0x01, 0x04, 0x00,
				0x4B, 0x00, 0x00, 0x00, 0x07, 0x00, 0x00, 0x03, 0xAA, 0xBB, 0xCC);
		assertTrue(tableReply.isResponseTo(tableById));
		JipTable table = (JipTable) tableReply.getVariables().get(0).getValue();
		assertEquals(7, table.getVersion());
		assertEquals(0, table.getRemaining());
		assertEquals(new JipBlob(new byte[] { (byte) 0xAA, (byte) 0xBB, (byte) 0xCC }),
				table.getRows().get((short) 0));
	}

	@Test
	public void setByIdAndByIndexAreAnsweredBySetResponses() throws Throwable {
		// -508 is 0xFFFFFE04, which appears on the wire as FF FF FE 04.
		SetRequest byId = new SetRequest(-508, (byte) 0, new JipInteger(VariableType.UINT8, 1));
		byte[] wire = encode(byId);
		assertArrayEquals(bytes(0x00, 0x1D, (int) wire[2], 0xFF, 0xFF, 0xFE, 0x04, 0x00, 0x00, 0x04,
				0x01), wire);
		SetRequest byIndex = new SetRequest((byte) 0, (byte) 1, new JipString("Hall"));
		byte[] named = encode(byIndex);
		// The string goes out as its length, 4, followed by its ASCII text.
		assertArrayEquals(bytes(0x00, 0x12, (int) named[2], 0x00, 0x01, 0x00, 0x0A, 0x04, "Hall"),
				named);

		SetResponse reply = (SetResponse) decode(0x00, 0x13, (int) wire[2], 0x02, 0x00, 0x00);
		assertEquals(Status.SUCCESS, reply.getStatus());
		assertTrue(reply.isResponseTo(byId));
		assertFalse(reply.isResponseTo(byIndex));
	}

	@Test
	public void queryModulesIsAnsweredWithTheModuleRecords() throws Throwable {
		QueryModuleRequest request = new QueryModuleRequest((byte) 2, (byte) 0xFF);
		byte[] wire = encode(request);
		assertArrayEquals(bytes(0x00, 0x14, (int) wire[2], 0x02, 0xFF), wire);

		QueryModuleResponse reply = (QueryModuleResponse) decode(0x00, 0x15, (int) wire[2], 0x00,
				0x00, 0x00, 0x02, 0xFF, 0xFF, 0xFE, 0x04, 11, "BulbControl");
		assertTrue(reply.isResponseTo(request));
		assertEquals(0, reply.getModulesRemaining());
		ModuleRecord record = reply.getModules().get(2);
		assertEquals(-508, record.getModuleId());
		assertEquals("BulbControl", record.getModuleName());
	}

	@Test
	public void queryVariablesIsAnsweredWithTheVariableRecords() throws Throwable {
		QueryVariableRequest request = new QueryVariableRequest((byte) 2, (byte) 0, (byte) 0xFF);
		byte[] wire = encode(request);
		assertArrayEquals(bytes(0x00, 0x16, (int) wire[2], 0x02, 0x00, 0xFF), wire);

		QueryVariableResponse reply = (QueryVariableResponse) decode(0x00, 0x17, (int) wire[2],
				0x00, 0x02, 0x00, 0x00, 0x00, 4, "Mode", 0x04, 0x02, 0x00);
		assertTrue(reply.isResponseTo(request));
		assertEquals(2, reply.getModuleIndex());
		VariableRecord mode = reply.getVariables().get(0);
		assertEquals("Mode", mode.getVarName());
		assertEquals(VariableType.UINT8, mode.getType());
		assertEquals(Access.READ_WRITE, mode.getAccess());
		assertEquals(Security.NONE, mode.getSecurity());
	}

	@Test
	public void trapAndUntrapAreBothAnsweredByTrapResponses() throws Throwable {
		TrapRequest trap = new TrapRequest((byte) 1, (byte) 2, (byte) 5);
		byte[] wire = encode(trap);
		assertArrayEquals(bytes(0x00, 0x18, (int) wire[2], 0x05, 0x01, 0x02), wire);
		UntrapRequest untrap = new UntrapRequest((byte) 1, (byte) 2, (byte) 0);
		byte[] untrapWire = encode(untrap);
		assertArrayEquals(bytes(0x00, 0x19, (int) untrapWire[2], 0x00, 0x01, 0x02), untrapWire);

		TrapResponse trapReply = (TrapResponse) decode(0x00, 0x1A, (int) wire[2], 0x01, 0x02, 0x00);
		assertEquals(Status.SUCCESS, trapReply.getStatus());
		assertTrue(trapReply.isResponseTo(trap));
		// Trap and untrap replies share one type, so only the handle tells them apart.
		assertFalse(trapReply.isResponseTo(untrap));
		TrapResponse untrapReply = (TrapResponse) decode(0x00, 0x1A, (int) untrapWire[2], 0x01,
				0x02, 0x00);
		assertTrue(untrapReply.isResponseTo(untrap));

		// A notification carries the trap's handle and the new value, and answers no request.
		TrapNotify notify = (TrapNotify) decode(0x00, 0x1B, 0x05, 0x01, 0x02, 0x00, 0x06, 0x00,
				0x00, 0x00, 0x03);
		assertEquals(5, notify.getHandle());
		assertEquals(new JipInteger(VariableType.UINT32, 3), notify.getVariable().getValue());
		assertFalse(notify.isResponseTo(trap));
	}

	@Test
	public void handlesTellRequestsApartAndStayAwakeSetsTheHighBit() throws Throwable {
		GetRequest first = new GetRequest((byte) 0, (byte) 0);
		GetRequest second = new GetRequest((byte) 0, (byte) 0);
		byte[] firstWire = encode(first);
		// Two requests from one Codec get different handles even when their arguments are
		// identical.
		assertNotEquals(firstWire[2], encode(second)[2]);
		// A reply of another kind with the same handle answers nothing.
		assertFalse(((JipResponse) decode(0x00, 0x13, (int) firstWire[2], 0x00, 0x00, 0x00))
				.isResponseTo(first));

		byte[] buffer = new byte[8];
		codec.encode(new GetRequest((byte) 0, (byte) 0), true, buffer);
		// With the flag true, the handle byte carries 0x80.
		assertEquals(0x80, buffer[2] & 0x80);
	}

	@Test
	public void disabledAndErrorStatusesAreDecoded() {
		GetResponse disabled = (GetResponse) decode(0x00, 0x11, 0x01, 0x01, 0x01, 0xEF);
		assertTrue(disabled.getVariables().get(0).isDisabled());
		assertEquals(Status.DISABLED, disabled.getStatus());

		GetResponse error = (GetResponse) decode(0x00, 0x11, 0x01, 0x02, 0x09, 0x9F);
		assertEquals(Status.BAD_VARIABLE_INDEX, error.getStatus());
		assertTrue(error.getVariables().isEmpty());
	}

	@Test
	public void aVariableThatIsDisabledOrFailsStillTakesItsIndex() {
		GetResponse disabled = (GetResponse) decode(0x00, 0x11, 0x01, 0x01, 0x02, 0xEF, 0x00, 0x04,
				0x07);
		// The disabled variable stays in the list as entry 0, so the one after it is entry 1,
		// numbered 3.
		assertEquals(3, disabled.getVariables().get(1).getVarIndex());
		GetResponse error = (GetResponse) decode(0x00, 0x11, 0x01, 0x01, 0x02, 0x9F, 0x00, 0x04, 0x07);
		// A failed variable adds no entry, yet the one after it is still numbered 3, as in the
		// disabled case.
		assertEquals(3, error.getVariables().get(0).getVarIndex());
	}

	@Test
	public void aNegativeNumberFillsTheWholeUnsignedWidth() throws Throwable {
		byte[] wire = encode(new SetRequest((byte) 2, (byte) 1, new JipInteger(VariableType.UINT16, -1)));
		// -1 in a UINT16 is written as two 0xFF octets, filling the type's whole width.
		assertArrayEquals(bytes(0x00, 0x12, (int) wire[2], 0x02, 0x01, 0x00, 0x05, 0xFF, 0xFF), wire);
	}
}
