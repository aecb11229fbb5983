/*
 * Callback contract through which a decoder delivers video pictures and audio samples.
 */
package com.dc.heijian.p2p.m;

/**
 * Receives decoded output: an I420 picture (or, from the hardware decoder, null with the new size,
 * then a marker for the first shown frame) and PCM blocks.
 */
public interface IDecodeListener {
    void onFrame(byte[] yuv, int width, int height);

    void onPcm(byte[] pcm, int size, int sampleRate, int channel);
}
