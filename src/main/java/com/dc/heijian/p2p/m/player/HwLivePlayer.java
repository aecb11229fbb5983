/*
 * Plays a live stream by handing the video queue to a hardware H.264 decoder, which is given the
 * SurfaceView, and the audio queue to a software AAC decoder whose PCM goes to the inherited
 * AudioTrack. Both decoders report through one shared listener, which records the frame size and
 * pushes state changes to the IPlayListener. start sets state 1 and starts both decoders, and
 * recording can be started and stopped in between. stop does nothing unless the state is 1 or 2.
 */
package com.dc.heijian.p2p.m.player;

import android.content.Context;
import android.view.SurfaceView;

import com.dc.heijian.p2p.b.FrameQueue;
import com.dc.heijian.p2p.b.PlayState;
import com.dc.heijian.p2p.m.IDecode;
import com.dc.heijian.p2p.m.IDecodeListener;
import com.dc.heijian.p2p.m.IPlayListener;
import com.dc.heijian.p2p.m.decode.HwH264Decode;
import com.dc.heijian.p2p.m.decode.SwAacDecode;
import com.dc.heijian.p2p.util.FileUtil;
import com.dc.heijian.p2p.util.LogUtil;

//硬解直播
public class HwLivePlayer extends Player {

    private IDecode videoDecoder;
    private IDecode audioDecoder;

    /**
     * 回调
     */
    private IDecodeListener decodeListener = new IDecodeListener() {
        @Override
        public void onFrame(byte[] yuv, int width, int height) {
            // A null buffer carries only the decoded size, and the bytes of later frames are not
            // kept, so this listener never fills mFrameYuv.
            if (yuv == null) {
                //获取视频尺寸后回调
                mFrameWidth = width;
                mFrameHeight = height;
            } else {
                //有帧数据时回调
                if (mListener != null) {
                    // This runs for every non-null frame, so the listener is told of state 2 again
                    // and again; the state itself only changes when a listener is set.
                    mState.setState(2);
                    mListener.onStateChanged(mState);
                }
            }
        }

        @Override
        public void onPcm(byte[] pcm, int size, int sampleRate, int channel) {
            writePcm(pcm, size, sampleRate, channel);
        }
    };

    public HwLivePlayer(Context context, SurfaceView surfaceView, FrameQueue videoQueue, FrameQueue audioQueue, IPlayListener listener) {
        super(context, surfaceView, videoQueue, audioQueue, listener);
        // The video decoder gets the SurfaceView, the audio decoder gets none, and both share
        // decodeListener.
        videoDecoder = new HwH264Decode(context, mSurfaceView, videoQueue, decodeListener);
        audioDecoder = new SwAacDecode(context, audioQueue, decodeListener);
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
        LogUtil.D("J LivePlayer Start");
        mState.setState(1);
        if (mListener != null) {
            mListener.onStateChanged(mState);
        }
        videoDecoder.start();
        audioDecoder.start();
    }

    public void startRecord() {
        LogUtil.D("J LivePlayer startRecord begin " + mRecorder);
        super.startRecord();
        // mRecorder is read after the base call and handed to the video decoder; only the video
        // decoder is told to record here.
        videoDecoder.startRecord(mRecorder);
        LogUtil.D("J LivePlayer startRecord end " + mRecorder);
    }

    public void stop() {
        LogUtil.D("J LivePlayer stop begin");
        if (mState.getState() == 1 || mState.getState() == 2) {
            videoDecoder.stop();
            audioDecoder.stop();

            // The track is released and nulled so that the first PCM after a restart makes
            // writePcm build a fresh one.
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
        LogUtil.D("J LivePlayer stop end");
    }

    public void stopRecord() {
        LogUtil.D("J LivePlayer stopRecord ");
        super.stopRecord();
        videoDecoder.stopRecord();
        if (mListener != null) {
            // The listener hears onRecord only when a file exists at mRecordPath after recording
            // stops.
            if (FileUtil.isFileExists(mRecordPath)) {
                mListener.onRecord(mRecordPath);
            }
        }
    }
}
