/*
 * Decodes H.264 NAL units with an Android MediaCodec hardware decoder that renders straight onto a
 * SurfaceView's surface. The codec's lifetime follows the surface: surfaceChanged creates it,
 * replays the cached SPS and PPS, and makes onFrame drop frames until an IDR arrives, and
 * surfaceDestroyed releases it. A worker thread started by start() takes frames from the
 * FrameQueue and passes each to onFrame. onFrame queues the unit as codec input, drains every
 * output buffer that is ready onto the surface, and tells the listener about size changes and the
 * first rendered frame. stop() only sets a flag, and the loop then exits and empties the queue.
 */
package com.dc.heijian.p2p.m.decode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dc.heijian.p2p.b.Frame;
import com.dc.heijian.p2p.b.FrameQueue;
import com.dc.heijian.p2p.m.IDecode;
import com.dc.heijian.p2p.m.IDecodeListener;
import com.dc.heijian.p2p.util.LogUtil;

import java.nio.ByteBuffer;

public class HwH264Decode implements IDecode {
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
    /**
     * Fixed size used only to configure the codec; the real picture size is read from the output
     * format when the decoder reports it and is kept in videoWidth and videoHeight.
     */
    private static final int FRAME_WIDTH = 1920;
    private static final int FRAME_HEIGHT = 1080;
    private Context context;
    /**
     * Held by the decode thread for its whole run, so a thread created by a later start() waits
     * until the previous one has left its loop and emptied the queue.
     */
    private Object lock = new Object();
    private SurfaceView surfaceView;
    private MediaCodec codec;
    private FrameQueue queue;

    /**
     * The thread that currently owns decoding; a running thread keeps looping only while it is
     * still this thread, so replacing it in start() makes the old one exit.
     */
    private volatile Thread decodeThread;
    private volatile boolean stopped = false;

    /**
     * True until the first decoded buffer is rendered, at which point the listener gets a one-byte
     * array as a first-frame signal; startCodec and stop() set it back to true.
     */
    private boolean firstFrame = true;
    private int recorder;

    private IDecodeListener listener;

    private int videoWidth = 640;
    private int videoHeight = 480;

    /**
     * Copy of the last SPS unit, start code included, replayed into a new codec in surfaceChanged;
     * it is replaced by a larger array when a longer unit arrives, and spsLength 0 means none has
     * been seen.
     */
    private byte[] sps = new byte[1024];
    private int spsLength = 0;

    /**
     * Same as sps, for the last PPS unit.
     */
    private byte[] pps = new byte[1024];
    private int ppsLength = 0;

    /**
     * While true, onFrame drops every unit other than SPS (7), PPS (8) and IDR slices (5), so a
     * freshly started codec sees a key frame before any other picture data.
     */
    private boolean waitingForKeyFrame = false;

    public HwH264Decode(Context context, SurfaceView surfaceView, FrameQueue queue, IDecodeListener listener) {
        this.context = context;
        this.queue = queue;
        this.listener = listener;

        this.surfaceView = surfaceView;
        // The codec exists only while the surface does, because it is configured to render onto
        // this surface.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtil.D("J HwH264Decode surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtil.D("J HwH264Decode surfaceChanged " + width + " " + height);
                // Does nothing if a codec already exists, so repeated size changes keep the
                // running decoder.
                startCodec();

                // A codec created here has not seen any parameter sets; replaying the cached SPS
                // and then the PPS lets it decode the next IDR frame without waiting for the
                // stream to resend them.
                if (spsLength != 0) {
                    onFrame(sps, 0, spsLength);
                }
                if (ppsLength != 0) {
                    onFrame(pps, 0, ppsLength);
                }
                waitingForKeyFrame = true;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtil.D("J HwH264Decode surfaceDestroyed");
                // From here on, onFrame returns false for every frame until surfaceChanged creates
                // a new codec.
                stopCodec();
            }
        });
    }

    private void startCodec() {
        LogUtil.D("J HwH264Decode startCodec begin " + codec);

        if (codec != null) {
            LogUtil.D("J HwH264Decode startCodec mcodec != null");
            return;
        }

        // Up to ten attempts, 100 ms apart, and a partly built codec is released before each
        // retry; if all ten fail, codec stays null and onFrame rejects every frame.
        firstFrame = true;
        for (int i = 0; i < 10; i++) {
            try {
                codec = MediaCodec.createDecoderByType(MIME_TYPE);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, FRAME_WIDTH, FRAME_HEIGHT);
                // Decoded buffers go straight to the SurfaceView's surface, so no pixel data is
                // ever returned to the caller.
                codec.configure(mediaFormat, surfaceView.getHolder().getSurface(), null, 0);
                codec.start();
                break;
            } catch (Exception e) {
                if (codec != null) {
                    codec.release();
                    codec = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                LogUtil.D("J HwH264Decode startCodec Exception:" + e.getMessage());
            }
        }

        LogUtil.D("J HwH264Decode startCodec end " + codec);
    }

    private void stopCodec() {
        LogUtil.D("J HwH264Decode stopCodec begin " + codec);
        try {
            if (codec != null) {
                // Pending input and output are discarded by flush before the codec is stopped and
                // released.
                codec.flush();
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.D("J HwH264Decode stopCodec Exception:" + e.getMessage());
        }
        LogUtil.D("J HwH264Decode stopCodec end");
    }

    /**
     * Returns false when there is no codec, the range is invalid, nothing follows the start code,
     * the unit is dropped while waiting for a key frame, or no input buffer is obtained.
     */
    public boolean onFrame(byte[] buf, int offset, int length) {
        // Read once into a local because surfaceDestroyed can set the field to null on another
        // thread during this call.
        MediaCodec codec = this.codec;
        if (codec == null) {
            return false;
        }
        if (buf == null || offset < 0 || length <= 0 || offset + length > buf.length || length > buf.length) {
            return false;
        }
        int nal_type = 0;
        int offset1 = 0;
        // The start code is checked at index 0 of the array: 00 00 00 01 gives offset1 4, 00 00 01
        // gives 3, and no start code leaves 0, so the first byte is read as the NAL header.
        if (length >= 4 && buf[0 + 0] == 0x00 && buf[0 + 1] == 0x00 && buf[0 + 2] == 0x00 && buf[0 + 3] == 0x01) {
            offset1 = 4;
        } else if (length >= 3 && buf[0 + 0] == 0x00 && buf[0 + 1] == 0x00 && buf[0 + 2] == 0x01) {
            offset1 = 3;
        }
        if (offset1 >= length) {
            return false;
        }
        // The low five bits of the header are the NAL type: 0x67 gives 7 (SPS), 0x68 gives 8 (PPS)
        // and 0x65 gives 5 (IDR slice).
        nal_type = buf[offset1 + 0] & 0x1f;
        LogUtil.D("J onFrame nal_type " + nal_type + " " + length);
        if (nal_type == 7) {
            if (length > sps.length) {
                sps = new byte[length];
            }
            spsLength = length;
            System.arraycopy(buf, offset, sps, 0, length);
        } else if (nal_type == 8) {
            if (length > pps.length) {
                pps = new byte[length];
            }
            ppsLength = length;
            System.arraycopy(buf, offset, pps, 0, length);
        } else if (nal_type == 5) {
            waitingForKeyFrame = false;
        } else {
            if (waitingForKeyFrame) {
                return false;
            }
        }
        try {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            int inputBufferIndex = -1;
            boolean ok = false;  // 是否已经完成投递解码队列
            // dequeueInputBuffer(-1) waits without limit for a free buffer, and the loop makes a
            // single attempt, so a negative index ends the call with false.
            for (int i = 0; i < 1 && (!ok); i++) {
                inputBufferIndex = codec.dequeueInputBuffer(-1);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    inputBuffer.put(buf, offset, length);

                    // The whole unit, start code included, is queued with presentation time 0 and
                    // no flags.
                    codec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);

                    ok = true;
                } else {
                    LogUtil.D("inputBufferIndex<0 " + Integer.toString(inputBufferIndex));
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (ok) {
                // 开始接收解码后的内容
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // Timeout 0 polls without waiting, so output for this unit may only be picked up
                // by a later call.
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                switch (outputBufferIndex) {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        MediaFormat format = codec.getOutputFormat();
                        LogUtil.D("INFO_OUTPUT_FORMAT_CHANGED " + format.toString());

                        videoWidth = format.getInteger("width");
                        videoHeight = format.getInteger("height");
                        // A null buffer together with the new width and height tells the listener
                        // the picture size.
                        listener.onFrame(null, videoWidth, videoHeight);
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        LogUtil.D("INFO_OUTPUT_BUFFERS_CHANGED");
                        outputBuffers = codec.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        break;
                }

                // Each ready output buffer is released with render set to true, which draws it on
                // the surface, and the listener hears about the first one only.
                while (outputBufferIndex >= 0) {
                    if (firstFrame) {
                        listener.onFrame(new byte[1], videoWidth, videoHeight);
                        firstFrame = false;
                    }
                    codec.releaseOutputBuffer(outputBufferIndex, true);
                    outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
                }

                return true;
            } else {
                return false;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtil.D("J HwH264Decode onFrame Exception:" + e.getMessage());
            // A codec that fails during the call, such as one released by stopCodec, is logged and
            // the frame is reported as handled.
            return true;
        }
    }

    @Override
    public void start() {
        LogUtil.D("J HwH264Decode Start");
        // Each call makes a new thread, and a thread still running from an earlier call exits at
        // its next check because it is no longer decodeThread.
        stopped = false;
        decodeThread = new Thread(new HwH264DecodeThread(), "HwH264Decode Thread");
        decodeThread.start();
        LogUtil.D("J HwH264Decode start end ");
    }

    @Override
    public void startRecord(int recorder) {
        LogUtil.D("J HwH264Decode startRecord");
        this.recorder = recorder;
    }

    @Override
    public void stop() {
        LogUtil.D("J HwH264Decode stop");
        stopped = true;

        // Lets the next rendered frame trigger the first-frame signal again.
        this.firstFrame = true;
    }

    @Override
    public void stopRecord() {
        LogUtil.D("J HwH264Decode stopRecord");
        this.recorder = 0;
    }

    /**
     * 从队列中获取H264视频裸流数据并进行解码
     */
    public class HwH264DecodeThread implements Runnable {

        private byte[] yuvBuffer = new byte[3110400];
        private int[] outSize = new int[1];

        @Override
        public void run() {
            LogUtil.D("J HwH264DecodeThread Start");

            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            synchronized (lock) {
                // Ends on stop() or when start() has replaced this thread; while the queue is
                // empty it is polled every 10 ms.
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
                    int local_recorder = recorder;
                    // The return value is ignored, so a frame that onFrame rejects is lost.
                    onFrame(frame.mData, 0, frame.mSize);

                }
                // Frames still queued at exit are discarded, before a later thread takes the queue.
                queue.removeAll();
            }

            // After a stop, the thread sets its own interrupt flag just before it ends.
            if (stopped) {
                Thread.currentThread().interrupt();
            }

            LogUtil.D("J HwH264DecodeThread end");
        }
    }

}
