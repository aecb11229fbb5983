/*
 * Stand-in for the TUTK AV SDK (not served; a device's audio/video stream): an AV client starts on a
 * connected IOTC session when the account and password match the registered device. No frames are
 * produced here, so the receive calls answer AV_ER_DATA_NOREADY until the client stops.
 */
package com.tutk.IOTC;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AVAPIs {
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    public static final int AV_ER_NOT_INITIALIZED = -20019;

    /** AV index to its IOTC session id */
    private static final Map<Integer, Integer> clients = new HashMap<>();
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
        clients.put(nextIndex, in.iotc_session_id);
        return nextIndex++;
    }

    public static synchronized void avClientStop(int avIndex) {
        clients.remove(avIndex);
    }

    public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int size) {
        return isActive(avIndex) ? 0 : AV_ER_INVALID_SID;
    }

    /** the number of audio frames buffered */
    public int avCheckAudioBuf(int avIndex) {
        return isActive(avIndex) ? 0 : AV_ER_INVALID_SID;
    }

    public int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] info, int infoSize, int[] frameIndex) {
        return isActive(avIndex) ? AV_ER_DATA_NOREADY : AV_ER_INVALID_SID;
    }

    public int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
                                byte[] info, int infoSize, int[] outInfoSize, int[] frameIndex) {
        return isActive(avIndex) ? AV_ER_DATA_NOREADY : AV_ER_INVALID_SID;
    }

    private static synchronized boolean isActive(int avIndex) {
        Integer sid = clients.get(avIndex);
        return sid != null && IOTCAPIs.credentialsOf(sid) != null;
    }
}
