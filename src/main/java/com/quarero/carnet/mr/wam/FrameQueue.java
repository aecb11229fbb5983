/*
 * Narrows removeHead's return type to this package's Frame. Every queued frame must be one, or the
 * cast throws ClassCastException.
 */
package com.quarero.carnet.mr.wam;

/**
 * The shared frame queue, handing back mirror packets.
 */
public class FrameQueue extends com.dc.heijian.p2p.b.FrameQueue {

    @Override
    public synchronized Frame removeHead() {
        return (Frame) super.removeHead();
    }
}
