/*
 * A single static pass-through to the native Codec conversion; the caller supplies both arrays and
 * keeps them.
 */
package com.dc.heijian.p2p.util;

import standin.p2p.Codec;

/**
 * Wrapper of the native YUV conversion (standin.p2p.Codec here): fills argb with the I420 picture.
 */
public class YuvUtil {

    public static void I420ToARGB(byte[] yuv, int width, int height, int[] argb) {
        Codec.i420ToArgb(yuv, width, height, argb);
    }
}
