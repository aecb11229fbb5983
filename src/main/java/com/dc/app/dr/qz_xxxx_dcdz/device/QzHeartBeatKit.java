/*
 * Keeps one current background thread that calls a listener's onBeat, then sleeps a fixed
 * interval, and repeats. Starting always stops the previous thread first. Start and stop are
 * synchronized on the class, so the static thread reference and the live flag are changed
 * together.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device;

public class QzHeartBeatKit {

    private static volatile Thread heartbeatThread;
    private static volatile boolean live;


    /**
     * The default interval is 30000 ms, one beat every 30 seconds.
     */
    public static void startHeartBeat(BeatListener listener) {
        startHeartBeat(listener, 30000);
    }

    public static synchronized void stopHeartBeat() {
        live = false;
        if (heartbeatThread != null) {
            // The interrupt cuts a pending sleep short. The join waits at most 500 ms, and the
            // reference is dropped whether or not the thread has ended.
            heartbeatThread.interrupt();
            try {
                heartbeatThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            heartbeatThread = null;
        }
    }

    public static synchronized void startHeartBeat(final BeatListener listener, final int time) {
        stopHeartBeat();
        live = true;
        heartbeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The identity check makes a replaced thread exit even though a later start has
                // set live back to true.
                while (live && heartbeatThread == Thread.currentThread()) {
                    listener.onBeat();
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        heartbeatThread.start();
    }


    public interface BeatListener {
        void onBeat();
    }


}
