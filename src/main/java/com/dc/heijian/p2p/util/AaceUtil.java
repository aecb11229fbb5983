/*
 * Static pass-throughs to the native Codec for AAC audio. Both create methods open a Codec handle:
 * the decoder passes 0 for sample rate and channels, and the encoder passes the caller's sample
 * rate and channel count. Each handle goes back to Codec.close through the matching delete method.
 */
package com.dc.heijian.p2p.util;

import standin.p2p.Codec;

/**
 * Wrapper of the native AAC decoder and encoder (standin.p2p.Codec here). decode writes the PCM
 * (16-bit) of one ADTS frame and sets params[0] to its byte count, params[1] to the sample rate and
 * params[2] to the channel count; it returns 0, or -1 for data that is no frame. encode returns one
 * ADTS frame for the given samples.
 */
public class AaceUtil {

    public static long createDecoder() {
        return Codec.open(0, 0);
    }

    public static int decode(long handle, byte[] data, int size, byte[] pcm, int[] params) {
        return Codec.decodeAudio(data, size, pcm, params);
    }

    public static void deleteDecoder(long handle) {
        Codec.close(handle);
    }

    public static long createEncoder(int sampleRate, int channels, int bitRate) {
        return Codec.open(sampleRate, channels);
    }

    /**
     * count is passed on unchanged as the number of samples to take from pcm.
     */
    public static byte[] encode(long handle, short[] pcm, int count) {
        return Codec.encodeAudio(handle, pcm, count);
    }

    public static void deleteEncoder(long handle) {
        Codec.close(handle);
    }
}
