/*
 * Decodes H.264 frames in software on a worker thread through the native H264Util library and
 * passes each decoded picture, with its width and height, to listener.onFrame. start() creates the
 * thread and stop() only sets a flag. Each thread creates its own native decoder and then takes
 * lock. It decodes queued frames for as long as it is the current decodeThread, then empties the
 * queue and releases its decoder after leaving the lock. A thread from a later start() waits on
 * lock until the previous loop has ended.
 */
package com.dc.heijian.p2p.m.decode;

import android.content.Context;
import android.os.Process;

import com.dc.heijian.p2p.b.Frame;
import com.dc.heijian.p2p.b.FrameQueue;
import com.dc.heijian.p2p.m.IDecode;
import com.dc.heijian.p2p.m.IDecodeListener;
import com.dc.heijian.p2p.util.H264Util;
import com.dc.heijian.p2p.util.LogUtil;

/**
 * 1.创建H264库解码器
 * 2.创建解码线程，用来从队列中取H264裸流并进行解码
 */
public class SwH264Decode implements IDecode {
    private Context context;
    /**
     * Handle of the decoder owned by the thread now inside the loop; it is set under lock, and a
     * finishing thread clears it only while it still holds that thread's own handle.
     */
    private long decoderHandle;
    private Object lock = new Object();

    // 用来从队列中取H264裸流并进行解码的线程
    private volatile Thread decodeThread;
    private volatile boolean stopped = false;

    private long recorder;

    private FrameQueue queue;
    private IDecodeListener listener;

    public SwH264Decode(Context context, FrameQueue queue, IDecodeListener listener) {
        this.context = context;
        this.queue = queue;
        this.listener = listener;
    }

    @Override
    public void start() {
        LogUtil.D("J SwH264Decode Start");
        stopped = false;
        decodeThread = new Thread(new H264DecodeThread(), "SwH264Decode Thread");
        decodeThread.start();
    }

    @Override
    public void startRecord(int recorder) {
        LogUtil.D("J SwH264Decode startRecord");
        this.recorder = recorder;
    }

    @Override
    public void stop() {
        LogUtil.D("J SwH264Decode stop");
        stopped = true;
    }

    @Override
    public void stopRecord() {
        LogUtil.D("J SwH264Decode stopRecord");
        this.recorder = 0;
    }

    /**
     * 从队列中获取H264视频裸流数据并进行解码
     */
    public class H264DecodeThread implements Runnable {

        /**
         * Output picture buffer used for every frame: listener.onFrame receives this same array,
         * and the next decode overwrites it.
         */
        private byte[] yuvBuffer = new byte[3110400];
        private int[] sizeArray = new int[1];

        @Override
        public void run() {
            LogUtil.D("J H264DecodeThread Start");
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            // A new native decoder is created each time a thread runs and is kept by that thread
            // alone. It is released below when that thread ends.
            long handle = H264Util.InitDecoder();
            synchronized (lock) {
                decoderHandle = handle;
                // 将h264视频解码成图片
                while (!stopped && decodeThread == Thread.currentThread()) {
                    if (queue.getCount() <= 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // 从队列头取出一帧h264视频裸流
                    Frame frame = queue.removeHead();
                    int[] frameSize = new int[1];
                    int[] widthArray = new int[1];
                    int[] heightArray = new int[1];
                    int buf_size_used[] = new int[1];
                    int local_recorder = (int) recorder;

                    // Width and height come back in one-element arrays, and the other outputs are
                    // not read here.
                    int result = H264Util.Decode(handle, frame.mData, frame.mSize, yuvBuffer, frameSize, widthArray, heightArray, buf_size_used);

                    // Any result other than 0 drops the frame without notice.
                    if (listener != null && result == 0) {
                        listener.onFrame(yuvBuffer, widthArray[0], heightArray[0]);
                    }
                }
                queue.removeAll();
            }
            LogUtil.D("J H264DecodeThread end1");
            // Released outside lock, and decoderHandle is reset only while it still holds this
            // handle, so a newer thread that has already stored its own handle keeps it.
            if (handle != 0) {
                H264Util.UninitDecoder(handle);
                synchronized (lock) {
                    if (decoderHandle == handle) {
                        decoderHandle = 0;
                    }
                }
            }
            LogUtil.D("J H264DecodeThread end2");
            // After stop(), the thread sets its own interrupt flag before it ends.
            if (stopped) {
                Thread.currentThread().interrupt();
            }
            LogUtil.D("J H264DecodeThread end");
        }
    }

}
