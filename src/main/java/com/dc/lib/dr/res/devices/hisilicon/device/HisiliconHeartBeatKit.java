/*
 * Runs a listener on one background thread at a fixed interval, 3000 ms by default, until stopped.
 * Starting again replaces the previous thread.
 */
package com.dc.lib.dr.res.devices.hisilicon.device;

/**
 * DVR设备心跳检测类
 *
 */
public class HisiliconHeartBeatKit {

    private static boolean running;
    private static volatile Thread heartBeatThread;

    public interface BeatListener {

        /**
         * 心跳监听
         *
         */
        void onBeat();
    }

    public static boolean isRunning() {
        return running;
    }

    public static void startHeartBeat(BeatListener listener) {
        startHeartBeat(listener, 3000);
    }

    /**
     * Interrupts the sleeping thread and waits at most 500 ms. If onBeat is still running, the
     * thread is dropped from the field and exits at its next loop check.
     */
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

    public synchronized static void startHeartBeat(final BeatListener listener, final int intervalMillis) {
        // Stopping first leaves at most one beat thread alive.
        stopHeartBeat();

        running = true;
        heartBeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The identity check makes an old thread quit even after a restart has set running
                // back to true.
                while (isRunning() && heartBeatThread == Thread.currentThread()) {
                    listener.onBeat();
                    try {
                        Thread.sleep(intervalMillis);
                    } catch (InterruptedException e) {
                        // An interrupt only ends the sleep; the loop condition then decides
                        // whether to stop.
                        e.printStackTrace();
                    }
                }
            }
        });
        heartBeatThread.start();
    }
}
