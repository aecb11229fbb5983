/*
 * Captures microphone PCM on a background thread, encodes it to AAC through AaceUtil and hands
 * each non-null encoded buffer to the IRecorderListener. start spawns a new thread, and stop only
 * raises a flag. The thread checks the flag between reads, then releases the AudioRecord and the
 * encoder itself. A shared lock keeps a later thread from opening the microphone until the earlier
 * one has left its locked block.
 */
package com.dc.heijian.p2p.m.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.dc.heijian.p2p.m.IRecorder;
import com.dc.heijian.p2p.m.IRecorderListener;
import com.dc.heijian.p2p.util.AaceUtil;

public class SwAacRecorder implements IRecorder {

    private static final String TAG = "wcs";

    private Context context;

    /**
     * The lock is held for a whole recording session, so threads from repeated start calls run one
     * after another.
     */
    private Object lock = new Object();
    private volatile boolean stopped = false;
    /**
     * Each thread keeps looping only while it is still the one stored here, so a newer start ends
     * the older thread's loop.
     */
    private volatile Thread recordThread;
    private IRecorderListener listener;


    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int minBufferSize;

    /**
     * The AudioRecord's real channel count replaces this value before the encoder is made.
     */
    private int channelCount = 1;
    private int bufferSize = 4096;

    public SwAacRecorder(Context context, IRecorderListener listener) {
        this.context = context;
        this.listener = listener;
        this.minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }

    public void start() {
        Log.d(TAG, "J SwAacRecorder Start");
        // Clearing the flag before the new thread starts lets it run even after an earlier stop.
        stopped = false;
        recordThread = new Thread(new SwAacRecorderThread(), "SwAacRecorder Thread");
        recordThread.start();
    }

    public void stop() {
        Log.d(TAG, "J SwAacRecorder stop");
        stopped = true;
    }


    /**
     * 录音线程
     */
    public class SwAacRecorderThread implements Runnable {
        public void run() {
            Log.d(TAG, "J SwAacRecorderThread Start");
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

            synchronized (lock) {
                // 初始化录音
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, minBufferSize);
                //判断是否初始化成功
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    Log.d(TAG, "J SwAacRecorderThread AudioRecord init failed");
                    return;
                }

                channelCount = audioRecord.getChannelCount();

                audioRecord.startRecording();

                //初始化编码器
                long handlerEncoder = AaceUtil.createEncoder(sampleRate, channelCount, 8000);

                // bufferSize is in bytes, so halving it gives 2048 16-bit samples per read.
                short[] data = new short[bufferSize >> 1];
                while (!stopped && recordThread == Thread.currentThread()) {
                    //获取pcm数据
                    int size = audioRecord.read(data, 0, bufferSize >> 1);
                    // A read that returns zero or a negative error code is skipped, and the loop
                    // reads again.
                    if (size > 0) {
                        //对pcm数据进行编码
                        byte[] aac = AaceUtil.encode(handlerEncoder, data, size);
                        //回调给上层
                        if (aac != null) {
                            listener.onFrame(1, aac);
                        }
                    }
                }

                //释放录音机
                audioRecord.stop();
                audioRecord.release();

                //销毁编码器
                AaceUtil.deleteEncoder(handlerEncoder);
            }
            Log.d(TAG, "J SwAacRecorderThread end");
            if(stopped){
                Thread.currentThread().interrupt();
            }
        }
    }
}
