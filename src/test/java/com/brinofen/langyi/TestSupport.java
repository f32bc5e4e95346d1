package com.brinofen.langyi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.concurrent.Callable;

import android.os.Looper;

import com.brinofen.langyi.core.GlobalConstance;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.standin.server.StandInServer;

/**
 * Test support: the server stand-in for this test sandbox, and waiting for the app's
 * background work (its requests run on pool threads and post their replies to the main looper).
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the server stand-in on a free loopback port (once per sandbox; its accounts stay
	 * for the later tests, so each test uses its own numbers) and points the app at it
	 * through the preferences app_ip and hide_ip.
	 */
	public static String startServer() throws IOException {
		String address = "http://127.0.0.1:" + StandInServer.start(0);
		CCPPreferences.getSharedPreferences().edit().putString("app_ip", address)
				.putString("hide_ip", address).commit();
		// The app reads app_ip once per process into this field; the preferences above are new
		// for each test, the field is not.
		GlobalConstance.HTTP_ADDRESS = address;
		return address;
	}

	/** Runs the main looper until the condition holds, for at most thirty seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}
}
