/*
 * Start and stop of a live player, plus a picture capture.
 */
package com.dc.heijian.p2p.m;

/**
 * A live player. snapshot returns the path of the picture file, or null when no frame is kept.
 */
public interface IPlayer {
    void start();

    void stop();

    String snapshot();
}
