/*
 * Plays a live stream with software decoding: a software H.264 decoder turns the video queue into
 * YUV frames, which are copied into a GLFrameRenderer on the GL surface, and a software AAC
 * decoder feeds PCM to the inherited AudioTrack. One listener, built in the constructor, keeps the
 * latest frame for snapshot and moves the state from 1 to 2 on the first frame. start sets state 1
 * and starts both decoders. stop stops them, releases audio and sets state 3, but only from state
 * 1 or 2.
 */
package com.dc.heijian.p2p.m.player;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.dc.heijian.p2p.b.FrameQueue;
import com.dc.heijian.p2p.b.PlayState;
import com.dc.heijian.p2p.m.IDecode;
import com.dc.heijian.p2p.m.IDecodeListener;
import com.dc.heijian.p2p.m.IPlayListener;
import com.dc.heijian.p2p.m.decode.SwAacDecode;
import com.dc.heijian.p2p.m.decode.SwH264Decode;
import com.dc.heijian.p2p.util.FileUtil;
import com.dc.heijian.p2p.v.gl.GLFrameRenderer;
import com.dc.heijian.p2p.v.gl.GLFrameSurface;

public class LivePlayer extends Player {

    private static final String TAG2 = "wcs";

    private IDecode videoDecoder;
    private IDecode audioDecoder;

    private IDecodeListener decodeListener;

    public LivePlayer(Context context, SurfaceView surfaceView, FrameQueue videoQueue, FrameQueue audioQueue, IPlayListener listener) {
        super(context, surfaceView, videoQueue, audioQueue, listener);
        ((GLFrameSurface) mSurfaceView).setEGLContextClientVersion(2);
        // mSurfaceView must be a GLFrameSurface or these casts throw ClassCastException; the
        // client version is set just above, before the renderer is installed.
        mRenderer = new GLFrameRenderer(null, (GLFrameSurface) mSurfaceView);
        ((GLFrameSurface) mSurfaceView).setRenderer(mRenderer);

        // The listener is built only after mRenderer exists, because onFrame writes into it.
        decodeListener = new IDecodeListener() {
            @Override
            public void onFrame(byte[] yuv, int width, int height) {
                // The frame array is kept by reference so snapshot can convert the latest frame
                // later.
                mFrameYuv = yuv;
                mFrameWidth = width;
                mFrameHeight = height;
                //拷贝视频数据
                mRenderer.update(width, height);
                // The renderer is told the size on every frame, before the bytes are copied.
                mRenderer.copyFrom(yuv, width, height);
                // Only the first frame after start moves state 1 to 2, so the listener hears that
                // change once per start.
                if (mState.getState() == 1) {
                    mState.setState(2);
                    if (mListener != null) {
                        mListener.onStateChanged(mState);
                    }
                }
            }

            @Override
            public void onPcm(byte[] pcm, int size, int sampleRate, int channel) {
                writePcm(pcm, size, sampleRate, channel);
            }
        };

        videoDecoder = new SwH264Decode(context, videoQueue, decodeListener);

        audioDecoder = new SwAacDecode(context, audioQueue, decodeListener);

        // mListener and mState are set here because the base constructor does not store the
        // listener.
        mState = new PlayState();
        mListener = listener;
    }

    public String snapshot() {
        String fileName = super.snapshot();
        if (mListener != null) {
            mListener.onSnapshot(fileName);
        }
        return fileName;
    }

    public void start() {
        Log.d(TAG2, "J LivePlayer Start");
        mState.setState(1);
        if (mListener != null) {
            mListener.onStateChanged(mState);
        }
        videoDecoder.start();
        audioDecoder.start();
    }

    public void startRecord() {
        Log.d(TAG2, "J LivePlayer startRecord begin " + mRecorder);
        super.startRecord();
        videoDecoder.startRecord(mRecorder);
        Log.d(TAG2, "J LivePlayer startRecord end " + mRecorder);
    }

    public void stop() {
        Log.d(TAG2, "J LivePlayer stop begin");
        if (mState.getState() == 1 || mState.getState() == 2) {
            videoDecoder.stop();
            audioDecoder.stop();

            // Nulling the track lets writePcm create a new one once audio arrives after the next
            // start.
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }

            mState.setState(3);
            if (mListener != null) {
                mListener.onStateChanged(mState);
            }
        }
        Log.d(TAG2, "J LivePlayer stop end");
    }

    public void stopRecord() {
        Log.d(TAG2, "J LivePlayer stopRecord ");
        super.stopRecord();
        videoDecoder.stopRecord();
        if (mListener != null) {
            // onRecord fires only when the recorded file exists.
            if (FileUtil.isFileExists(mRecordPath)) {
                mListener.onRecord(mRecordPath);
            }
        }
    }
}
