/*
 * Decodes AAC frames from a FrameQueue into PCM on a worker thread with a native decoder reached
 * through AaceUtil, and hands each result to listener.onPcm. start() creates the thread and stop()
 * only sets a flag. The loop runs under lock, so a thread from a later start() waits until the old
 * one has freed its decoder and emptied the queue. The native decoder is created when the first
 * frame is taken and deleted when the loop ends.
 */
package com.dc.heijian.p2p.m.decode;

import android.content.Context;

import com.dc.heijian.p2p.b.Frame;
import com.dc.heijian.p2p.b.FrameQueue;
import com.dc.heijian.p2p.m.IDecode;
import com.dc.heijian.p2p.m.IDecodeListener;
import com.dc.heijian.p2p.util.AaceUtil;
import com.dc.heijian.p2p.util.LogUtil;

/**
 * 创建解码器，用来从队列中取AAC裸流并进行解码
 */
public class SwAacDecode implements IDecode {
    private Context context;
    /**
     * Native decoder handle, where 0 means none, so the loop creates a decoder when it takes its
     * first frame.
     */
    private long decoderHandle;
    private Object lock = new Object();

    // 用来从队列中取AAC裸流并进行解码的线程
    private volatile Thread decodeThread;
    private volatile boolean stopped = false;

    private long recorder;

    private FrameQueue queue;
    private IDecodeListener listener;

    public SwAacDecode(Context context, FrameQueue queue, IDecodeListener listener) {
        this.context = context;
        this.queue = queue;
        this.listener = listener;
    }

    @Override
    public void start() {
        LogUtil.D("J SwAacDecode Start");
        stopped = false;
        // A thread still running from an earlier start() stops at its next check, since it is no
        // longer decodeThread.
        decodeThread = new Thread(new AacDecodeThread(), "SwAacDecode Thread");
        decodeThread.start();
    }

    @Override
    public void startRecord(int recorder) {
        LogUtil.D("J SwAacDecode startRecord");
        this.recorder = recorder;
    }

    @Override
    public void stop() {
        LogUtil.D("J SwAacDecode stop");
        stopped = true;
    }

    @Override
    public void stopRecord() {
        LogUtil.D("J SwAacDecode stopRecord");
        this.recorder = 0;
    }

    /**
     * 从队列中获取AAC音频裸流数据并进行解码
     */
    public class AacDecodeThread implements Runnable {
        /**
         * Output buffer shared by all frames: listener.onPcm receives this same array every time,
         * and the next decode overwrites it.
         */
        private byte[] pcmBuffer = new byte[1024 * 1024];
        private int[] sizeArray = new int[1];

        @Override
        public void run() {
            LogUtil.D("J AacDecodeThread Start");
            synchronized (lock) {
                while (!stopped && decodeThread == Thread.currentThread()) {
                    if (queue.getCount() <= 0) {
                        try {
                            Thread.sleep(20);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // 从队列头取出一帧AAC音频裸流
                    Frame frame = queue.removeHead();
                    int flags = frame.mFlags;
                    if (decoderHandle == 0) {
                        decoderHandle = AaceUtil.createDecoder();
                    }

                    // Filled by the decoder; the listener receives its first three values along
                    // with the PCM buffer.
                    int[] params = new int[4];
                    int result = AaceUtil.decode(decoderHandle, frame.mData, frame.mSize, pcmBuffer, params);

                    // Only a result of 0 is passed on, and any other result drops the frame
                    // without notice.
                    if (listener != null && result == 0) {
                        listener.onPcm(pcmBuffer, params[0], params[1], params[2]);
                    }
                }
                // The native decoder is freed before the lock is left, so a thread from a later
                // start() never decodes with a freed handle.
                if (decoderHandle != 0) {
                    AaceUtil.deleteDecoder(decoderHandle);
                    decoderHandle = 0;
                }
                // Pending frames are discarded once the loop has exited, before a later thread
                // takes the queue.
                queue.removeAll();
            }
            LogUtil.D("J AacDecodeThread end");

            // After stop(), the thread sets its own interrupt flag just before it ends.
            if (stopped) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
