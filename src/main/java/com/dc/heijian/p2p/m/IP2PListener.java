/*
 * Callbacks for incoming video frames, audio frames and streaming errors.
 */
package com.dc.heijian.p2p.m;

import com.dc.heijian.p2p.b.Frame;
import com.dc.heijian.p2p.b.P2PError;

/**
 * Receives what a P2P connection gets from the device, on its receive threads.
 */
public interface IP2PListener {
    void onRecvFrame(Frame frame);

    void onRecvAudio(Frame frame);

    void onError(P2PError error);
}
