/*
 * Holds the state shared by both live players: the surface, listener, play state, frame size,
 * latest YUV frame, renderer and a lazily created AudioTrack. The subclasses' decoder callbacks
 * feed writePcm, which builds the AudioTrack from the first PCM buffer's rate and channel count
 * and then streams into it. snapshot turns the stored I420 frame into a JPEG under the carnet
 * folder. The control methods here only log; the subclasses call snapshot, startRecord and
 * stopRecord through super.
 */
package com.dc.heijian.p2p.m.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;

import com.dc.heijian.p2p.b.FrameQueue;
import com.dc.heijian.p2p.b.PlayState;
import com.dc.heijian.p2p.m.IPlayListener;
import com.dc.heijian.p2p.m.IPlayer;
import com.dc.heijian.p2p.util.YuvUtil;
import com.dc.heijian.p2p.v.gl.GLFrameRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Player implements IPlayer {

    private static final String TAG = "wcs";

    public SurfaceView mSurfaceView;
    public IPlayListener mListener;
    public Context mContext;

    public PlayState mState;
    public String mPath;

    public AudioTrack mAudioTrack;
    public int mRecorder;
    public String mRecordPath;

    public int mFrameWidth;
    public int mFrameHeight;
    public byte[] mFrameYuv;
    public GLFrameRenderer mRenderer;

    public Player(Context context, SurfaceView surfaceView, FrameQueue videoQueue, FrameQueue audioQueue, IPlayListener listener) {
        // The queue and listener arguments are not stored here; subclasses keep their own decoders
        // and set mListener themselves.
        mContext = context;
        mSurfaceView = surfaceView;
        // Snapshots go into the carnet folder on external storage; snapshot creates it when
        // missing.
        mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet";
    }

    public void initAudio(int sampleRate, int channel) {
        // A channel count of 2 gives stereo; any other count, including 1, gives mono.
        int audioChannel = channel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // The buffer is twice the platform minimum for 16-bit PCM; for example, a minimum of 4096
        // bytes gives 8192.
        int size = 2 * AudioTrack.getMinBufferSize(sampleRate, audioChannel, AudioFormat.ENCODING_PCM_16BIT);

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                audioChannel,
                AudioFormat.ENCODING_PCM_16BIT,
                size,
                AudioTrack.MODE_STREAM);

        // Playback starts at once, so later stream-mode writes are played as they arrive.
        mAudioTrack.play();
    }

    public String snapshot() {
        Log.d(TAG, "J Player snapshot " + mFrameWidth + " " + mFrameHeight);

        if (mFrameYuv != null) {
            if (mFrameWidth > 0 && mFrameHeight > 0) {
                //YUV数据转rgb bitmap
                int[] argb = new int[mFrameWidth * mFrameHeight];
                // I420ToARGB fills one int per pixel, so a 640x480 frame needs 307200 values.
                YuvUtil.I420ToARGB(mFrameYuv, mFrameWidth, mFrameHeight, argb);
                Bitmap bitmap = Bitmap.createBitmap(argb, mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);

                //保存bitmap到sd卡
                String fileName = System.currentTimeMillis() + ".jpg";
                // The name is the current time in milliseconds, so each snapshot lands at
                // mPath/<millis>.jpg.
                fileName = mPath + "/" + fileName;

                File file = new File(fileName);
                file.getParentFile().mkdirs();
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                    Log.d(TAG, "J Player snapshot error " + e.getMessage());
                }
                return fileName;
            }
        }
        // Null means no frame has been stored or the size is not positive; the subclasses pass
        // this null on to onSnapshot.
        return null;
    }

    public void start() {
        Log.d(TAG, "J Player Start");
    }

    public void startRecord() {
        Log.d(TAG, "J Player startRecord begin " + mRecorder + " " + mFrameWidth + " " + mFrameHeight);
        Log.d(TAG, "J Player startRecord end " + mRecorder);
    }

    public void stop() {
        Log.d(TAG, "J Player stop");
    }

    public void stopRecord() {
        Log.d(TAG, "J Player stopRecord ");
    }


    public void writePcm(byte[] pcm, int size, int sampleRate, int channel) {
        // Only the first call's sampleRate and channel count shape the track; later values are
        // ignored until stop nulls the track.
        if (mAudioTrack == null) {
            initAudio(sampleRate, channel);
        }

        // Write errors are printed and dropped, so a bad buffer does not end the decoder callback.
        try {
            if (mAudioTrack != null) {
                mAudioTrack.write(pcm, 0, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
