/*
 * Stand-in for the TUTK AV SDK (not served; a device's audio/video stream): an AV client starts on a
 * connected IOTC session when the account and password match the registered device. The device
 * makes its stream itself once asked to (IOCTRL 511 video, 768 audio; 767 and 769 stop them):
 * 15 key frames a second of a 160x120 picture whose colour steps and whose light square moves with
 * the frame number, and 8 kHz mono audio (a 440 Hz tone) in 1024-sample frames, both in the stand-in
 * codec format of standin.p2p.Codec. Each frame comes with a 16-byte FRAMEINFO header: codec id
 * (16-bit little-endian; 0x4E H.264, 0x88 AAC), flags, camera index, online count, 7 reserved
 * bytes, timestamp in ms since the stream started (32-bit little-endian).
 */
package com.tutk.IOTC;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import standin.p2p.Codec;

public class AVAPIs {
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    public static final int AV_ER_NOT_INITIALIZED = -20019;

    private static final int WIDTH = 160;
    private static final int HEIGHT = 120;
    private static final int VIDEO_MS = 66;
    private static final int AUDIO_SAMPLES = 1024;
    private static final int AUDIO_RATE = 8000;
    private static final int AUDIO_MS = AUDIO_SAMPLES * 1000 / AUDIO_RATE;

    /** one AV client and what the device has sent it */
    private static final class Client {
        final int sid;
        long videoStart = -1;
        long audioStart = -1;
        int videoSent;
        int audioSent;

        Client(int sid) {
            this.sid = sid;
        }
    }

    private static final Map<Integer, Client> clients = new HashMap<>();
    private static boolean initialized;
    private static int nextIndex;

    public static synchronized int avInitializeWithVersion(int maxChannels) {
        initialized = true;
        return maxChannels;
    }

    public static synchronized int avDeInitialize() {
        initialized = false;
        clients.clear();
        return 0;
    }

    public static synchronized int avClientStartEx(St_AVClientStartInConfig in, St_AVClientStartOutConfig out) {
        if (!initialized) {
            return AV_ER_NOT_INITIALIZED;
        }
        String[] device = IOTCAPIs.credentialsOf(in.iotc_session_id);
        if (device == null) {
            return AV_ER_INVALID_SID;
        }
        if (!Objects.equals(device[0], in.account_or_identity) || !Objects.equals(device[1], in.password_or_token)) {
            return AV_ER_WRONG_VIEWACCorPWD;
        }
        clients.put(nextIndex, new Client(in.iotc_session_id));
        return nextIndex++;
    }

    public static synchronized void avClientStop(int avIndex) {
        clients.remove(avIndex);
    }

    public static synchronized int avSendIOCtrl(int avIndex, int ioType, byte[] data, int size) {
        int status = status(avIndex);
        if (status != 0) {
            return status;
        }
        Client client = clients.get(avIndex);
        long now = System.currentTimeMillis();
        // Only these four IO types change the stream, because the device answers inside this
        // class; any other type is accepted and does nothing, whereas the SDK sends every control
        // message on to the device.
        if (ioType == 511 || ioType == 767) {
            client.videoStart = ioType == 511 ? now : -1;
            client.videoSent = 0;
        } else if (ioType == 768 || ioType == 769) {
            client.audioStart = ioType == 768 ? now : -1;
            client.audioSent = 0;
        }
        return 0;
    }

    /** the number of audio frames buffered */
    public int avCheckAudioBuf(int avIndex) {
        synchronized (AVAPIs.class) {
            int status = status(avIndex);
            return status != 0 ? status : audioReady(clients.get(avIndex));
        }
    }

    public int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] info, int infoSize, int[] frameIndex) {
        Client client;
        int n;
        synchronized (AVAPIs.class) {
            int status = status(avIndex);
            if (status != 0) {
                return status;
            }
            client = clients.get(avIndex);
            if (audioReady(client) <= 0) {
                return AV_ER_DATA_NOREADY;
            }
            n = client.audioSent++;
        }
        short[] pcm = new short[AUDIO_SAMPLES];
        for (int i = 0; i < AUDIO_SAMPLES; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * AUDIO_SAMPLES + i) / AUDIO_RATE));
        }
        byte[] frame = Codec.adts(AUDIO_RATE, 1, pcm, AUDIO_SAMPLES);
        frameInfo(info, 0x88, 2, n * AUDIO_MS);
        frameIndex[0] = n;
        return copy(frame, buf, bufSize);
    }

    public int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
                                byte[] info, int infoSize, int[] outInfoSize, int[] frameIndex) {
        int n;
        synchronized (AVAPIs.class) {
            int status = status(avIndex);
            if (status != 0) {
                return status;
            }
            Client client = clients.get(avIndex);
            // Frame n is due only once n*66 ms have passed since the start request, so frames are
            // made when read on that schedule, instead of being handed out as the device's stream
            // delivers them as in the SDK.
            if (client.videoStart < 0 || System.currentTimeMillis() < client.videoStart + (long) client.videoSent * VIDEO_MS) {
                return AV_ER_DATA_NOREADY;
            }
            n = client.videoSent++;
        }
        byte[] frame = Codec.encodePicture(picture(n), WIDTH, HEIGHT);
        frameInfo(info, 0x4E, 1, n * VIDEO_MS);
        outInfoSize[0] = 16;
        frameIndex[0] = n;
        outBufSize[0] = outFrameSize[0] = frame.length;
        return copy(frame, buf, bufSize);
    }

    /** picture n: background colour stepping with n, a 32x32 light square moving to the right */
    private static byte[] picture(int n) {
        byte[] p = new byte[WIDTH * HEIGHT * 3 / 2];
        int squareX = (n * 4) % (WIDTH - 32);
        int u = 16 + (n * 8) % 224;
        int v = 240 - (n * 8) % 224;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean square = x >= squareX && x < squareX + 32 && y >= 44 && y < 76;
                p[y * WIDTH + x] = (byte) (square ? 235 : 81);
                if (y % 2 == 0 && x % 2 == 0) {
                    int c = (y / 2) * (WIDTH / 2) + x / 2;
                    p[WIDTH * HEIGHT + c] = (byte) (square ? 128 : u);
                    p[WIDTH * HEIGHT * 5 / 4 + c] = (byte) (square ? 128 : v);
                }
            }
        }
        return p;
    }

    private static void frameInfo(byte[] info, int codec, int flags, int timestamp) {
        Arrays.fill(info, (byte) 0);
        info[0] = (byte) codec;
        info[1] = (byte) (codec >> 8);
        info[2] = (byte) flags;
        info[4] = 1;
        for (int i = 0; i < 4; i++) {
            info[12 + i] = (byte) (timestamp >> 8 * i);
        }
    }

    private static int copy(byte[] frame, byte[] buf, int bufSize) {
        if (frame.length > bufSize) {
            return AV_ER_INCOMPLETE_FRAME;
        }
        System.arraycopy(frame, 0, buf, 0, frame.length);
        return frame.length;
    }

    private static int audioReady(Client client) {
        if (client.audioStart < 0) {
            return 0;
        }
        return (int) ((System.currentTimeMillis() - client.audioStart) / AUDIO_MS) - client.audioSent;
    }

    private static int status(int avIndex) {
        Client client = clients.get(avIndex);
        if (client == null) {
            return AV_ER_INVALID_SID;
        }
        if (IOTCAPIs.isClosedByRemote(client.sid)) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        return IOTCAPIs.credentialsOf(client.sid) == null ? AV_ER_INVALID_SID : 0;
    }
}
