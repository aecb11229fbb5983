/*
 * Static pass-throughs to the native Codec for H.264 video. InitDecoder opens a handle with zeros
 * for both open arguments, Decode forwards every argument to Codec.decodePicture, and
 * UninitDecoder closes the handle.
 */
package com.dc.heijian.p2p.util;

import standin.p2p.Codec;

/**
 * Wrapper of the native H.264 decoder (standin.p2p.Codec here). Decode turns one frame into an I420
 * picture in yuv, with its byte count, width and height in the one-element arrays and the bytes
 * read in bufSizeUsed; it returns 0, or -1 when the frame held no picture.
 */
public class H264Util {

    public static long InitDecoder() {
        return Codec.open(0, 0);
    }

    /**
     * The one-element arrays are out-parameters; callers read index 0 after a return of 0.
     */
    public static int Decode(long handle, byte[] data, int size, byte[] yuv, int[] frameSize,
                             int[] width, int[] height, int[] bufSizeUsed) {
        return Codec.decodePicture(handle, data, size, yuv, frameSize, width, height, bufSizeUsed);
    }

    public static void UninitDecoder(long handle) {
        Codec.close(handle);
    }
}
