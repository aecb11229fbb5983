/*
 * Contract for a threaded decoder with start, stop and recording calls.
 */
package com.dc.heijian.p2p.m;

/**
 * A decoder that takes frames from its queue on its own thread.
 */
public interface IDecode {
    void start();

    void stop();

    void startRecord(int recorder);

    void stopRecord();
}
