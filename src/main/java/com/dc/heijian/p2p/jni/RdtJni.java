/*
 * Holds the IOTC session id and passes the native handle mP to every Rdt call. Calls must follow
 * the order create, start, sendFrame and stop, since each one after create relies on the handle it
 * sets.
 */
package com.dc.heijian.p2p.jni;

import com.dc.heijian.p2p.m.IP2PListener;

import standin.p2p.Rdt;

/**
 * Wrapper of the native RDT library: start opens the command and audio channels on the IOTC
 * session sid, sendFrame sends one frame on the channel that arg[1] names, with arg[0] as its frame
 * number. The native side (standin.p2p.Rdt here) keeps the channels under the handle mP.
 */
public class RdtJni {
    /**
     * 0 until create runs.
     */
    public long mP;
    private final int sid;
    /** what the device sends on RDT would reach it; the device here sends nothing on RDT */
    private final IP2PListener listener;

    public RdtJni(int sid, IP2PListener listener) {
        this.sid = sid;
        this.listener = listener;
    }

    /**
     * Must run before start, sendFrame or stop, all of which pass mP.
     */
    public void create() {
        mP = Rdt.create(sid);
    }

    /**
     * @return 0, or a negative RDT/IOTC error when a channel could not be opened
     */
    public int start() {
        return Rdt.start(mP);
    }

    public void stop() {
        Rdt.stop(mP);
    }

    /**
     * arg needs at least two entries: the frame number in arg[0] and the channel in arg[1].
     */
    public int sendFrame(byte[] data, int len, int[] arg) {
        return Rdt.sendFrame(mP, data, len, arg);
    }
}
