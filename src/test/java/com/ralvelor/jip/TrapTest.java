/*
 * One test runs a JipPeer on loopback with two JIPImpl clients over IPv6 links: one traps a bulb
 * variable and records each notification as a string, the other sets that variable. The second
 * test skips the network and hands a decoded notification straight to an AbstractCommandListener.
 */
package com.ralvelor.jip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.stub.JipPeer;
import com.ralvelor.jip.variables.JipInteger;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A trapped variable's changes, sent by the stand-in bulb to the caller that trapped it.
 */
public class TrapTest {

	private static final int BULB_CONTROL = 0xFFFFFE04;

	@Test
	public void aTrappedVariableSendsItsNewValueUntilUntrapped() throws Exception {
		try (JipPeer peer = new JipPeer(0)) {
			// A separate client sets the value, so the update that arrives can come only from the
			// trap and not from a reply to the set.
			JIPImpl trapping = new JIPImpl(new PacketHandlerIPv6());
			JIPImpl setting = new JIPImpl(new PacketHandlerIPv6());
			BlockingQueue<String> updates = new LinkedBlockingQueue<String>();
			trapping.addTrapListener((source, handle, variable) -> updates.add(source + " " + handle
					+ " " + variable.getModuleIndex() + " " + variable.getVarIndex() + " "
					+ variable.getValue()));

			// LumCurrent, module 2, variable 3, trapped with handle 5
			trapping.trap(peer.bulb(), 2, 3, 5);
			setting.set(peer.bulb(), BULB_CONTROL, 3, new JipInteger(VariableType.UINT8, 120));
			// The string must carry the trap's handle 5, the module and variable indexes, and the
			// new value 120.
			assertEquals(peer.bulb() + " 5 2 3 120", updates.poll(5, TimeUnit.SECONDS));

			trapping.untrap(peer.bulb(), 2, 3);
			setting.set(peer.bulb(), BULB_CONTROL, 3, new JipInteger(VariableType.UINT8, 45));
			// One second with no update shows that the untrap took hold, even though the set went
			// through.
			assertNull(updates.poll(1, TimeUnit.SECONDS));
			trapping.close();
			setting.close();
		}
	}

	@Test
	public void aCommandListenerSubclassIsToldOfATrapNotification() {
		// A one-element array lets the anonymous class store the variable it is given.
		final Variable[] told = new Variable[1];
		AbstractCommandListener listener = new AbstractCommandListener() {
			@Override
			public void trapNotify(InetSocketAddress sender, Variable variable) {
				told[0] = variable;
			}
		};
		// Codec decodes these bytes and commandReceived must route them to trapNotify; the last
		// byte, 0x78, is the expected 120.
		byte[] notify = { 0x00, 0x1B, 0x05, 0x02, 0x03, 0x00, 0x04, 0x78 };
		listener.commandReceived(FramedDevice.NODE, new Codec().decode(notify, notify.length));
		assertEquals(new JipInteger(VariableType.UINT8, 120), told[0].getValue());
	}
}
