/*
 * Wires the connection, the player and the recorder together through two frame queues and a
 * main-thread handler. Tutk's receive threads append frames that the player consumes, and the
 * recorder's encoded blocks are sent back over RDT with a running frame number. startAV and
 * startRdt start their consumer only after the connection part returns 0; the stop calls shut down
 * in the reverse order.
 */
package com.dc.heijian.p2p.p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.dc.heijian.p2p.b.Frame;
import com.dc.heijian.p2p.b.FrameQueue;
import com.dc.heijian.p2p.b.P2PError;
import com.dc.heijian.p2p.b.PlayState;
import com.dc.heijian.p2p.m.IP2P;
import com.dc.heijian.p2p.m.IP2PListener;
import com.dc.heijian.p2p.m.IPlayListener;
import com.dc.heijian.p2p.m.IPlayer;
import com.dc.heijian.p2p.m.IRecorder;
import com.dc.heijian.p2p.m.IRecorderListener;
import com.dc.heijian.p2p.m.player.HwLivePlayer;
import com.dc.heijian.p2p.m.player.LivePlayer;
import com.dc.heijian.p2p.m.recorder.SwAacRecorder;
import com.dc.heijian.p2p.m.tutk.Tutk;
import com.dc.heijian.p2p.util.LogUtil;
import com.dc.heijian.p2p.v.IP2PView;

/**
 * Joins Tutk, a player and the talk-back recorder: Tutk puts the device's video and audio frames
 * into two queues, the player (HwLivePlayer on a SurfaceView, else LivePlayer on a GLFrameSurface)
 * decodes and shows them, and while RDT is up the recorder's AAC frames go to the device. The calls
 * block while Tutk connects; every listener call is posted to the main thread, so a failure of
 * start is heard after the caller's start has returned. A start error code n of Tutk is reported as
 * state -n, a streaming error code n as -n too (see IP2PPresenterListener).
 */
public class P2PPresenter implements IP2PPresenter {
    /**
     * The video queue is written by Tutk's receive thread and read by the player's thread, and
     * FrameQueue's locking makes that sharing safe.
     */
    private final FrameQueue videoQueue = new FrameQueue();
    private final FrameQueue audioQueue = new FrameQueue();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final IP2P p2p;
    private final IPlayer player;
    private final IRecorder recorder;
    private final boolean useRdt;
    private final IP2PPresenterListener listener;
    /**
     * A running number for talk-back frames. It is never reset, so numbering continues across
     * stopRdt and a later startRdt.
     */
    private int audioFrameNum;

    public P2PPresenter(IP2PView view, String uid, String user, String password,
                        boolean useHwDecoder, boolean useRdt, IP2PPresenterListener listener) {
        this.useRdt = useRdt;
        this.listener = listener;
        SurfaceView surfaceView = view.getSurfaceView();
        Context context = surfaceView.getContext();
        IPlayListener playListener = new IPlayListener() {
            @Override
            public void onStateChanged(PlayState state) {
                // Player states 1 to 3 pass through as they are, since report only forwards the
                // number.
                report(state.getState());
            }

            @Override
            public void onSnapshot(String filepath) {
                main.post(() -> listener.onSnapshot(filepath));
            }

            @Override
            public void onRecord(String filepath) {
                main.post(() -> listener.onRecord(filepath));
            }
        };
        // The hardware player draws on the SurfaceView directly; the chosen player is fixed for
        // this presenter's life.
        player = useHwDecoder
                ? new HwLivePlayer(context, surfaceView, videoQueue, audioQueue, playListener)
                : new LivePlayer(context, surfaceView, videoQueue, audioQueue, playListener);
        p2p = new Tutk(uid, user, password, new IP2PListener() {
            @Override
            public void onRecvFrame(Frame frame) {
                videoQueue.addLast(frame);
            }

            @Override
            public void onRecvAudio(Frame frame) {
                audioQueue.addLast(frame);
            }

            @Override
            public void onError(P2PError error) {
                // A streaming error is negated, so code 1, closed by the device, becomes state -1.
                report(-error.mCode);
            }
        });
        recorder = new SwAacRecorder(context, new IRecorderListener() {
            @Override
            public void onFrame(int type, byte[] data) {
                // The block type is ignored and every block is sent as talk-back audio; the
                // counter increments once per block.
                p2p.sendRdtAudio(audioFrameNum++, data, data.length);
            }
        });
    }

    private void report(int state) {
        LogUtil.D("J P2PPresenter state " + state);
        // Posting means the listener runs on the main thread, after the calling thread has moved
        // on.
        main.post(() -> listener.onStateChanged(state));
    }

    @Override
    public void startAV() {
        // Blocks until the connection answers. A returned 4 is reported as -4, wrong account or
        // password, and the player is not started.
        int ret = p2p.startAV();
        if (ret != 0) {
            report(-ret);
            return;
        }
        player.start();
    }

    @Override
    public void stopAV() {
        // The connection stops first so no new frames enter the queues, then the player stops.
        p2p.stopAV();
        player.stop();
    }

    @Override
    public void startRdt() {
        // Blocks like startAV; on failure the recorder stays off, so no blocks are sent to a
        // channel that did not open.
        int ret = p2p.startRdt();
        if (ret != 0) {
            report(-ret);
            return;
        }
        recorder.start();
    }

    @Override
    public void stopRdt() {
        // The recorder stops before the channel closes, so no encoded block is sent on a closed
        // RDT channel.
        recorder.stop();
        p2p.stopRdt();
    }

    @Override
    public boolean useRdt() {
        return useRdt;
    }

    @Override
    public String snapshot() {
        // The player decides the file and returns null when it holds no frame.
        return player.snapshot();
    }
}
