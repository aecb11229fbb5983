/*
 * Runs a listener's onBeat on a single background thread at a fixed interval until stopped.
 * Starting again replaces the earlier thread.
 */
package com.dc.lib.dr.res.devices.novatek.device;

public class NovaHeartBeatKit {
    private static volatile boolean running;
    private static volatile Thread beatThread;

    public static boolean isRunning() {
        return running;
    }

    public static void startHeartBeat(BeatListener l) {
        startHeartBeat(l, 5000);
    }

    /**
     * Waits at most 500 ms for the thread to end, then forgets it. A thread still inside onBeat
     * exits at its next check, because beatThread no longer matches it.
     */
    public static synchronized void stopHeartBeat() {
        running = false;
        if (beatThread != null) {
            beatThread.interrupt();
            try {
                beatThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            beatThread = null;
        }
    }

    public static synchronized void startHeartBeat(final BeatListener listener, final int intervalMs) {
        stopHeartBeat();
        running = true;
        beatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The identity check stops an old thread even if a newer start has set running
                // true again.
                while (isRunning() && beatThread == Thread.currentThread()) {
                    listener.onBeat();
                    try {
                        // An interrupt cuts the sleep short and is only logged. The loop condition
                        // then ends the thread.
                        Thread.sleep(intervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        beatThread.start();
    }

    public interface BeatListener {
        void onBeat();
    }
}
