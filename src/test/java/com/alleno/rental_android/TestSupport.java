package com.alleno.rental_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alleno.model.CustomerModel;
import com.alleno.model.DeviceModel;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts each test on a fresh stand-in server with nobody signed in, and waits for replies. */
final class TestSupport {

	static StubServer reset() throws Exception {
		for (Class<?> type : new Class<?>[] {CustomerModel.class, DeviceModel.class, SharedDBManager.class}) {
			java.lang.reflect.Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		return StubServer.start();
	}

	/** Runs the main looper until the condition holds, as replies arrive on other threads. */
	static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
