package com.bralavio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stub.backend.FrabServer;

/** Test helper: the backend stand-in with the host setting pointed at it, and a wait for AsyncTasks. */
public final class Backend {

	private Backend() {
	}

	public static FrabServer start() throws Exception {
		FrabServer server = FrabServer.start(0);
		System.setProperty("frab.host", server.host());
		return server;
	}

	/** Runs the main looper until the condition holds (tasks' doInBackground run on real threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}
}
