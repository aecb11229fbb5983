/*
 * Stand-in for the QPlayAuto SDK (not served; the link from a car device to the QQ Music phone app).
 * No phone is reachable here: Start reports a failed connection through the Handler given to
 * SetHandler (message 4, arg1 1) and stays started until Stop, and every request to the phone is
 * refused with NOT_CONNECTED. The PCM queue and package index that the player reads are kept here.
 */
package com.tencent.qplayauto.device;

import android.os.Handler;

import java.util.concurrent.ConcurrentLinkedQueue;

public class QPlayAutoJNI {
    public static final int NOT_CONNECTED = -1;
    public static final int ALREADY_STARTED = -2;
    private static final int MESSAGE_CONNECT_STATE = 4;
    private static final int CONNECT_STATE_FAIL = 1;

    /** PCM packages of the current song; an empty package marks its end */
    public static final ConcurrentLinkedQueue<byte[]> PcmQueue = new ConcurrentLinkedQueue<>();
    /** index of the last PCM package received, -1 before the first */
    public static int PCMPackageIndex = -1;

    private static Handler handler;
    private static boolean started;

    public static void SetHandler(Handler messageHandler) {
        handler = messageHandler;
    }

    public static synchronized int Start(int deviceType, int connectType, String deviceId, String brand, String name) {
        if (started) {
            return ALREADY_STARTED;
        }
        started = true;
        Handler target = handler;
        if (target != null) {
            target.obtainMessage(MESSAGE_CONNECT_STATE, CONNECT_STATE_FAIL, 0).sendToTarget();
        }
        return 0;
    }

    public static synchronized int Stop() {
        started = false;
        PcmQueue.clear();
        PCMPackageIndex = -1;
        return 0;
    }

    public static int InitPCMData(String songId) {
        PcmQueue.clear();
        PCMPackageIndex = -1;
        return 0;
    }

    public static int RequestPlayList(String parentId, int pageIndex, int pageSize) {
        return NOT_CONNECTED;
    }

    public static int RequestMediaInfo(String songId) {
        return NOT_CONNECTED;
    }

    public static int RequestPCMData(String songId, int packageIndex) {
        return NOT_CONNECTED;
    }

    public static int RequestAlbumData(String songId, int pageIndex) {
        return NOT_CONNECTED;
    }

    public static int RequestLyricData(String songId, int pageIndex, int lyricType) {
        return NOT_CONNECTED;
    }

    public static int RequestMobileDeviceInfos() {
        return NOT_CONNECTED;
    }

    public static int RequestRegisterPlayState(int type) {
        return NOT_CONNECTED;
    }

    public static int RequestDisconnect() {
        return NOT_CONNECTED;
    }

    public static int ResponseDeviceInfos(int requestId, QPlayAutoDeviceInfos infos) {
        return NOT_CONNECTED;
    }

    public static int SendInfo(int type, String tag, String message) {
        return NOT_CONNECTED;
    }
}
