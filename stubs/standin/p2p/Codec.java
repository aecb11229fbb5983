/*
 * Stand-in for the native codec libraries behind H264Util, AaceUtil and YuvUtil (an H.264 decoder,
 * an AAC decoder and encoder, a YUV converter; none can be had here). It reads and writes the
 * stand-in stream of the P2P device stand-in (com.tutk.IOTC.AVAPIs):
 * - video: a key frame is three Annex-B NAL units: SPS (type 7) with width and height (16-bit
 *   big-endian), PPS (type 8), IDR slice (type 5) with the picture as plain I420 (samples within
 *   16..240, so no start code appears inside);
 * - audio: an ADTS header (7 bytes: sampling-frequency index, channel configuration, frame length)
 *   followed by 16-bit little-endian PCM.
 */
package standin.p2p;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class Codec {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
            12000, 11025, 8000, 7350};
    /** handle to {width, height} for a decoder (from the last SPS), {rate, channels} for an encoder */
    private static final Map<Long, int[]> handles = new HashMap<>();
    private static long nextHandle = 1;

    public static synchronized long open(int a, int b) {
        handles.put(nextHandle, new int[]{a, b});
        return nextHandle++;
    }

    public static synchronized void close(long handle) {
        handles.remove(handle);
    }

    private static synchronized int[] of(long handle) {
        return handles.get(handle);
    }

    /** the device's encoder: one key frame of an I420 picture */
    public static byte[] encodePicture(byte[] i420, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] sps = {(byte) (width >> 8), (byte) width, (byte) (height >> 8), (byte) height};
        nal(out, 0x67, sps, sps.length);
        nal(out, 0x68, new byte[]{(byte) 0xCE}, 1);
        nal(out, 0x65, i420, width * height * 3 / 2);
        return out.toByteArray();
    }

    private static void nal(ByteArrayOutputStream out, int header, byte[] payload, int size) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        out.write(payload, 0, size);
    }

    /** @return 0 with the picture, or -1 when the data holds no picture of a known size */
    public static int decodePicture(long handle, byte[] data, int size, byte[] yuv, int[] frameSize,
                                    int[] width, int[] height, int[] used) {
        int[] dim = of(handle);
        if (dim == null) {
            return -1;
        }
        int found = -1;
        for (int p = startCode(data, 0, size); p < size; ) {
            int h = p + 4;
            int next = startCode(data, h, size);
            int type = h < size ? data[h] & 0x1F : 0;
            if (type == 7 && next - h >= 5) {
                dim[0] = (data[h + 1] & 0xFF) << 8 | data[h + 2] & 0xFF;
                dim[1] = (data[h + 3] & 0xFF) << 8 | data[h + 4] & 0xFF;
            } else if (type == 5 && dim[0] > 0) {
                int n = dim[0] * dim[1] * 3 / 2;
                if (next - h - 1 >= n && n <= yuv.length) {
                    System.arraycopy(data, h + 1, yuv, 0, n);
                    frameSize[0] = n;
                    width[0] = dim[0];
                    height[0] = dim[1];
                    found = 0;
                }
            }
            p = next;
        }
        used[0] = size;
        return found;
    }

    private static int startCode(byte[] d, int from, int size) {
        for (int i = from; i + 3 < size; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 0 && d[i + 3] == 1) {
                return i;
            }
        }
        return size;
    }

    public static byte[] encodeAudio(long handle, short[] pcm, int count) {
        int[] cfg = of(handle);
        return cfg == null ? null : adts(cfg[0], cfg[1], pcm, count);
    }

    /** one ADTS frame (AAC LC) holding the samples */
    public static byte[] adts(int rate, int channels, short[] pcm, int count) {
        int sf = 0;
        while (sf < RATES.length - 1 && RATES[sf] != rate) {
            sf++;
        }
        int len = 7 + count * 2;
        byte[] f = new byte[len];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xF1;
        f[2] = (byte) (1 << 6 | sf << 2 | channels >> 2 & 1);
        f[3] = (byte) ((channels & 3) << 6 | len >> 11 & 3);
        f[4] = (byte) (len >> 3);
        f[5] = (byte) ((len & 7) << 5 | 0x1F);
        f[6] = (byte) 0xFC;
        for (int i = 0; i < count; i++) {
            f[7 + 2 * i] = (byte) pcm[i];
            f[8 + 2 * i] = (byte) (pcm[i] >> 8);
        }
        return f;
    }

    public static int decodeAudio(byte[] d, int size, byte[] pcm, int[] params) {
        if (size < 7 || (d[0] & 0xFF) != 0xFF || (d[1] & 0xF0) != 0xF0) {
            return -1;
        }
        int sf = d[2] >> 2 & 0xF;
        int channels = (d[2] & 1) << 2 | (d[3] & 0xFF) >> 6;
        int len = (d[3] & 3) << 11 | (d[4] & 0xFF) << 3 | (d[5] & 0xFF) >> 5;
        if (len > size || sf >= RATES.length || len - 7 > pcm.length) {
            return -1;
        }
        System.arraycopy(d, 7, pcm, 0, len - 7);
        params[0] = len - 7;
        params[1] = RATES[sf];
        params[2] = channels;
        return 0;
    }

    /** BT.601 video range to opaque ARGB */
    public static void i420ToArgb(byte[] yuv, int width, int height, int[] argb) {
        int uBase = width * height;
        int vBase = uBase + uBase / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * width + x] & 0xFF) - 16;
                int chroma = (y / 2) * (width / 2) + x / 2;
                int d = (yuv[uBase + chroma] & 0xFF) - 128;
                int e = (yuv[vBase + chroma] & 0xFF) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                argb[y * width + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
