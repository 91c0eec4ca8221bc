/*
 * Each test gets a fresh FramedDevice on an ephemeral loopback port and a JIPImpl linked to it,
 * with a one-second timeout that bounds the unanswered case. A single-thread executor plays the
 * node when a reply is needed, and it is shut down after the link and the socket are closed.
 */
package com.ralvelor.jip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvelor.jip.JipTypes.Status;
import com.ralvelor.jip.exception.JipError;
import com.ralvelor.jip.exception.JipTimeoutException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A node's error status and a node that never answers, over a real UDP link on loopback.
 */
public class JIPImplTest {

	private FramedDevice	device;
	private JIPImpl			jip;
	private ExecutorService	answering	= Executors.newSingleThreadExecutor();

	@Before
	public void connect() throws Exception {
		device = new FramedDevice();
		jip = device.connect();
	}

	@After
	public void close() {
		jip.close();
		device.close();
		answering.shutdownNow();
	}

	@Test
	public void anErrorStatusSurfacesAsJipError() throws Exception {
		answering.submit(() -> {
			byte[] request = device.receive();
			// The body of the reply carries an error status, and get must turn it into a JipError
			// with BAD_VARIABLE_INDEX.
			device.reply(request, 0x11, 0x02, 0x09, 0x9F);
			return null;
		});
		try {
			jip.get(FramedDevice.NODE, 0xFFFFFE04, 9);
			fail("no error");
		} catch (JipError e) {
			assertEquals(Status.BAD_VARIABLE_INDEX, e.getError());
		}
	}

	@Test
	public void aNodeThatNeverAnswersGivesJipTimeoutException() throws Exception {
		try {
			jip.get(FramedDevice.NODE, 0xFFFFFE04, 0);
			fail("no timeout");
		} catch (JipTimeoutException e) {
			// the request went out, and was not answered
			assertEquals(0x1C, device.receive()[1]);
		}
	}
}
