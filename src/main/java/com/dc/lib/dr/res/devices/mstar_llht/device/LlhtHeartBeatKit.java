/*
 * Runs a background thread that calls a listener's onBeat, then sleeps for the interval, until
 * stopped. Starting again first stops and clears the previous thread. Only the newest thread keeps
 * beating.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device;

public class LlhtHeartBeatKit {
	private static volatile Thread heartBeatThread;
	private static boolean running;

	public static boolean isRunning() {
		return running;
	}

	public static void startHeartBeat(final BeatListener listener) {
		// The default interval is 3000 ms.
		startHeartBeat(listener, 3000);
	}

	public synchronized static void stopHeartBeat() {
		running = false;
		if (heartBeatThread != null) {
			heartBeatThread.interrupt();
			try {
				heartBeatThread.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			heartBeatThread = null;
		}
	}

	public synchronized static void startHeartBeat(final BeatListener listener, final int interval) {
		stopHeartBeat();
		running = true;

		heartBeatThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The identity check makes a replaced thread exit even if it outlives the 500 ms
				// join.
				while (isRunning() && heartBeatThread == Thread.currentThread()) {
					listener.onBeat();

					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		heartBeatThread.start();
	}

	public interface BeatListener {
		void onBeat();
	}
}
