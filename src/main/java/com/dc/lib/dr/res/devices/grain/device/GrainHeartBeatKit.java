/*
 * Calls a listener over and over on one background thread, sleeping a fixed interval between
 * calls, until stopped or restarted. Start and stop are synchronized on the class, and start
 * always stops any running thread first, so at most one loop runs at a time.
 */
package com.dc.lib.dr.res.devices.grain.device;

@SuppressWarnings("all")
public class GrainHeartBeatKit {
    private static volatile Thread heartBeatThread;
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }


    /**
     * 心跳监听，每十秒发送一次心跳
     */
    public static void startHeartBeat(GrainHeartBeatKit.BeatListener listener) {
        startHeartBeat(listener, 10000);
    }

    public interface BeatListener {
        void onBeat();
    }

    /**
     * 停止心跳监听
     */
    synchronized public static void stopHeartBeat() {
        running = false;
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
            try {
                // Waits at most 500 ms for the old thread to finish; if onBeat is still busy, the
                // thread may run on, and the identity check in the loop then ends it.
                heartBeatThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            heartBeatThread = null;
        }
    }

    /**
     * 心跳监听
     *
     * @param listener 监听器
     * @param time     间隔（毫秒）
     */
    synchronized public static void startHeartBeat(GrainHeartBeatKit.BeatListener listener, int time) {
        // Stopping first sets running false and drops the old thread before a new one is made.
        stopHeartBeat();
        running = true;
        final int interval = time;
        heartBeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Comparing with heartBeatThread lets an old thread exit after a restart even
                // though running is true again.
                while (isRunning() && Thread.currentThread() == heartBeatThread) {
                    listener.onBeat();
                    try {
                        // The first beat fires at once and later ones follow every interval ms.
                        // Interrupting the sleep from stopHeartBeat goes to the catch, and then
                        // the loop condition ends the thread.
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        heartBeatThread.start();
    }

}
