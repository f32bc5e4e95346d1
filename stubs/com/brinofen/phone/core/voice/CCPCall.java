package com.brinofen.phone.core.voice;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the VoIP/IM cloud SDK's entry point. There is no network and no audio: init and
 * createDevice succeed at once, and every callback comes on one background thread, in order.
 */
public final class CCPCall {

	public interface InitListener {
		void onInitialized();

		void onError(Exception e);
	}

	private static Handler sHandler;
	private static Device sDevice;

	private CCPCall() {
	}

	/**
	 * Reports onInitialized on the SDK thread.
	 */
	public static void init(Context ctx, InitListener l) {
		post(l::onInitialized);
	}

	/**
	 * Makes the device online; onConnected follows on the SDK thread. Called from onInitialized it
	 * comes only after that callback has returned.
	 */
	public static synchronized Device createDevice(DeviceListener l, Map<String, String> params) {
		shutdown();
		sDevice = new Device(params);
		sDevice.post(l::onConnected);
		return sDevice;
	}

	/**
	 * Releases the device, if any; safe to call at any time.
	 */
	public static synchronized void shutdown() {
		if (sDevice != null) {
			sDevice.release();
			sDevice = null;
		}
	}

	/**
	 * Runs r on the SDK thread. What a listener throws is logged and does not stop the thread.
	 */
	static synchronized void post(final Runnable r) {
		if (sHandler == null) {
			HandlerThread thread = new HandlerThread("CCPCall");
			thread.start();
			sHandler = new Handler(thread.getLooper());
		}
		sHandler.post(() -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				Log.w("CCPCall", "listener failed", e);
			}
		});
	}
}
