/*
 * Extends the shared frame with a public mDataSize count that callers set and read directly.
 */
package com.quarero.carnet.mr.wam;

/**
 * A mirror data packet: the shared frame with its byte count.
 */
public class Frame extends com.dc.heijian.p2p.b.Frame {
    public int mDataSize;
}
