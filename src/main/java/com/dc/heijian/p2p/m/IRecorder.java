/*
 * Start and stop of a microphone recorder.
 */
package com.dc.heijian.p2p.m;

/**
 * Records from the microphone on its own thread until stopped.
 */
public interface IRecorder {
    void start();

    void stop();
}
