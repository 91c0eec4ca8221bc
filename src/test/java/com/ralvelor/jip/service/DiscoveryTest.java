/*
 * Most tests start a JipPeer on port 0, build a JIPImpl on an IPv6 link with a Service over it,
 * and create a JenNetIPNetwork from the peer's border router. They check what discovery returns,
 * whether a node keeps its identity after removal, what happens when the table cannot be read, how
 * threads shut down, and how the coordinator is found from a node. The last test instead scripts a
 * FramedDevice on a background thread to answer every request, and createNetwork must refuse what
 * it hears.
 */
package com.ralvelor.jip.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvelor.jip.FramedDevice;
import com.ralvelor.jip.JIPImpl;
import com.ralvelor.jip.JipTypes.VariableType;
import com.ralvelor.jip.PacketHandlerIPv6;
import com.ralvelor.jip.exception.JipException;
import com.ralvelor.jip.service.JenNetIPNetwork.NodeDiscoveryListener;
import com.ralvelor.jip.stub.JipPeer;
import com.ralvelor.jip.variables.JipInteger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Finding the border router and the nodes behind it, against the stand-in peer on loopback.
 */
public class DiscoveryTest {

	private static final int BULB_CONTROL = 0xFFFFFE04;

	@Test
	public void discoveryFindsTheBulbBehindTheBorderRouterAndSetsItsMode() throws Exception {
		try (JipPeer peer = new JipPeer(0)) {
			JIPImpl jip = new JIPImpl(new PacketHandlerIPv6());
			Service service = new Service(jip);
			JenNetIPNetwork network = service.createNetwork(peer.borderRouter());
			assertEquals(Service.COORDINATOR_DEVICE_CLASS, network.getCoordinator().getDeviceClass());

			final List<Node> added = new ArrayList<Node>();
			Collection<Node> nodes = network.discoverNodes(new NodeDiscoveryListener() {
				@Override
				public void nodeAdded(Node n) {
					added.add(n);
				}

				@Override
				public void nodeRemoved(Node n) {
				}
			});
			// The collection holds two nodes, but the listener is told of only one, the bulb.
			assertEquals(2, nodes.size());
			assertEquals(1, added.size());
			Node bulb = added.get(0);
			assertEquals(peer.bulb(), bulb.getAddress());
			assertEquals(JipPeer.BULB_DEVICE_CLASS, bulb.getDeviceClass());

			VariableInst mode = bulb.getModuleById(BULB_CONTROL).getVariable("Mode");
			// Setting through the discovered node must change the value the peer itself holds,
			// which is read back by name.
			mode.setValue(new JipInteger(VariableType.UINT8, 1));
			assertEquals(new JipInteger(VariableType.UINT8, 1), peer.value(peer.bulb(), BULB_CONTROL,
					"Mode"));
			jip.close();
		}
	}

	@Test
	public void aRemovedNodeThatIsListedAgainIsAChildAgain() throws Exception {
		try (JipPeer peer = new JipPeer(0)) {
			JIPImpl jip = new JIPImpl(new PacketHandlerIPv6());
			JenNetIPNetwork network = new Service(jip).createNetwork(peer.borderRouter());
			network.discoverNodes();
			Node bulb = network.getNode(peer.bulb());
			network.removeNode(peer.bulb());
			network.discoverNodes();
			// assertSame, not assertEquals: discovering again must bring back the same Node
			// object, not a new one.
			assertSame(bulb, network.getNode(peer.bulb()));
			jip.close();
		}
	}

	@Test
	public void aNetworkTableThatCannotBeReadRemovesNoNode() throws Exception {
		JIPImpl jip = new JIPImpl(new PacketHandlerIPv6());
		JenNetIPNetwork network;
		// The peer closes when this block ends, after discovery has filled the network with its
		// two nodes.
		try (JipPeer peer = new JipPeer(0)) {
			network = new Service(jip).createNetwork(peer.borderRouter());
			network.discoverNodes();
		}
		// The peer has gone, so the table read times out (a value read in the same millisecond
		// would still be taken as fresh).
		jip.setRetries(1);
		Thread.sleep(10);
		// The failed read must leave both nodes from the earlier discovery in place.
		assertEquals(2, network.discoverNodes().size());
		jip.close();
	}

	@Test
	public void shutdownEndsTheServiceThreads() throws Exception {
		try (JipPeer peer = new JipPeer(0)) {
			JIPImpl jip = new JIPImpl(new PacketHandlerIPv6());
			Service service = new Service(jip);
			// A 100 ms poll on the coordinator's TreeVersion gives the executor a task to run when
			// shutdown is called.
			service.createNetwork(peer.borderRouter()).getCoordinator().getModuleById(0xFFFFFF01)
					.getVariable("TreeVersion").startPoll((source, handle, variable) -> {
					}, 100);
			service.shutdown();
			// The executor field is read directly, so this test has to stay in the service
			// package.
			assertTrue(service.executor.awaitTermination(5, TimeUnit.SECONDS));
			jip.close();
		}
	}

	@Test
	public void aNetworkIsFoundFromAnyNodeByWalkingUpItsParents() throws Exception {
		try (JipPeer peer = new JipPeer(0)) {
			JIPImpl jip = new JIPImpl(new PacketHandlerIPv6());
			// findCoordinator starts from the bulb and must arrive at the border router.
			Node coordinator = new Service(jip).findCoordinator(peer.bulb());
			assertEquals(peer.borderRouter(), coordinator.getAddress());
			jip.close();
		}
	}

	@Test
	public void theTopNodeMustBeTheCoordinator() throws Exception {
		ExecutorService answering = Executors.newSingleThreadExecutor();
		try (FramedDevice device = new FramedDevice()) {
			JIPImpl jip = device.connect();
			// The node has no parent, and its device type is a router's.
			answering.submit(() -> {
				while (true) {
					byte[] request = device.receive();
					// Requests whose eighth byte is 1 get one reply and all others get another.
					// The loop ends only when receive throws, once the socket is closed or stays
					// silent past its five-second timeout.
					if (request[7] == 1) {
						device.reply(request, 0x11, 0x01, 0x01, 0xEF);
					} else {
						device.reply(request, 0x11, 0x01, 0x00, 0x00, 0x06, 0, 0, 0, 1);
					}
				}
			});
			try {
				new Service(jip).createNetwork(FramedDevice.NODE);
				fail("a router was taken for the coordinator");
			} catch (JipException e) {
				// The message is matched exactly, so changing its wording breaks this test.
				assertEquals("Failed to find network coordinator", e.getMessage());
			}
			jip.close();
		} finally {
			// Placed in finally so the answering thread is stopped even when an assertion fails.
			answering.shutdownNow();
		}
	}
}
