/*
 * Runs a single background thread that calls a listener and then sleeps, until stopped; the
 * default interval is ten seconds. Starting always stops the previous thread first. Each thread
 * loops only while running is set and it is still the current beatThread, so a replaced thread
 * ends at its next check.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device;

public class OliHeartBeatKit {

    public interface BeatListener {
        void onBeat();
    }

    private static volatile Thread beatThread;
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    public static void startHeartBeat(BeatListener listener) {
        startHeartBeat(listener, 10 * 1000);
    }

    /**
     * Interrupts a sleeping beat so that it rechecks the flag, then waits up to 500 ms for the
     * thread to end.
     */
    public synchronized static void stopHeartBeat() {
        running = false;
        if (OliHeartBeatKit.beatThread != null) {
            beatThread.interrupt();
            try {
                beatThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            beatThread = null;
        }
    }

    public synchronized static void startHeartBeat(final BeatListener listener, final int interval) {

        stopHeartBeat();

        running = true;

        beatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // onBeat runs on this thread; an interrupt only cuts the sleep short, and the loop
                // condition decides whether to go on.
                while (isRunning() && beatThread == Thread.currentThread()) {

                    listener.onBeat();

                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        beatThread.start();
    }
}
