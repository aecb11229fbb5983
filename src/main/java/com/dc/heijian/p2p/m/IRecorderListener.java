/*
 * Callback carrying each encoded block with its type.
 */
package com.dc.heijian.p2p.m;

/**
 * Receives each encoded block; type 1 is AAC audio.
 */
public interface IRecorderListener {
    void onFrame(int type, byte[] data);
}
