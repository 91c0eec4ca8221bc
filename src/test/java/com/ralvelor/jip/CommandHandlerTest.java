/*
 * Runs requests through a CommandHandler whose packet handler sends nothing and delivers nothing,
 * so a request can end only by timing out or by being ended. Each request runs on its own pooled
 * thread through execute, and assertTimedOut waits for that thread's outcome.
 */
package com.ralvelor.jip;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvelor.jip.JipTypes.MessageFlag;
import com.ralvelor.jip.commands.GetRequest;
import com.ralvelor.jip.commands.JipMessage;
import com.ralvelor.jip.exception.JipTimeoutException;

import java.net.InetSocketAddress;
import java.util.EnumSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Requests to a node that never answers, each with a hundred tries, ended early by cancel and close.
 */
public class CommandHandlerTest {

	/**
	 * Every method is empty, so no reply can ever reach the handler.
	 */
	private final CommandHandler	handler	= new CommandHandler(new PacketHandler() {
												@Override
												public void addPacketListener(PacketListener l) {
												}

												@Override
												public void close() {
												}

												@Override
												public void open() {
												}

												@Override
												public void send(InetSocketAddress a, byte[] d, int n) {
												}
											}, new Codec());
	private final ExecutorService	callers	= Executors.newCachedThreadPool();

	@After
	public void close() {
		// Closing the handler first ends any request still waiting, and shutdownNow then
		// interrupts any caller thread that is left.
		handler.close();
		callers.shutdownNow();
	}

	private Future<?> execute(JipMessage request) throws InterruptedException {
		Future<?> caller = callers.submit(() -> handler.execute(request, FramedDevice.NODE, 100,
				EnumSet.noneOf(MessageFlag.class)));
		// Gives the caller thread time to enter execute before the test goes on, so requests reach
		// the handler in the order they were submitted.
		Thread.sleep(300);
		return caller;
	}

	private static void assertTimedOut(Future<?> caller) throws Exception {
		try {
			// A wait past five seconds throws TimeoutException out of this method and fails the
			// test; a normal return means the request was answered.
			caller.get(5, TimeUnit.SECONDS);
			fail("answered");
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof JipTimeoutException);
		}
	}

	@Test
	public void cancelEndsAQueuedAndAnInFlightRequest() throws Exception {
		GetRequest inFlight = new GetRequest((byte) 0, (byte) 0);
		GetRequest queued = new GetRequest((byte) 0, (byte) 1);
		Future<?> first = execute(inFlight);
		Future<?> second = execute(queued);
		// The second request is cancelled while the first still holds the handler, and it must end
		// by itself.
		handler.cancel(queued, FramedDevice.NODE);
		assertTimedOut(second);
		handler.cancel(inFlight, FramedDevice.NODE);
		assertTimedOut(first);
	}

	@Test
	public void closeEndsTheRequestsStillQueued() throws Exception {
		Future<?> first = execute(new GetRequest((byte) 0, (byte) 0));
		Future<?> second = execute(new GetRequest((byte) 0, (byte) 1));
		handler.close();
		assertTimedOut(first);
		assertTimedOut(second);
	}
}
