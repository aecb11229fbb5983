/*
 * Stand-in for the TUTK IOTC SDK (not served; a device's P2P transport): sessions live in this
 * process. A UID connects only after registerDevice has named it; any other UID is offline.
 * unregisterDevice takes the device away: its open sessions count as closed by the remote side.
 */
package com.tutk.IOTC;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;

    /** UID to {account, password} of the devices reachable in this process */
    private static final Map<String, String[]> devices = new HashMap<>();
    /** session id to the UID it is connected to, null until connected */
    private static final Map<Integer, String> sessions = new HashMap<>();
    /** sessions whose device went away */
    private static final Set<Integer> closedByRemote = new HashSet<>();
    private static boolean initialized;
    private static int nextSessionId;

    public static synchronized void registerDevice(String uid, String account, String password) {
        devices.put(uid, new String[]{account, password});
    }

    public static synchronized void unregisterDevice(String uid) {
        devices.remove(uid);
        for (Map.Entry<Integer, String> session : sessions.entrySet()) {
            if (uid.equals(session.getValue())) {
                closedByRemote.add(session.getKey());
            }
        }
    }

    static synchronized boolean isClosedByRemote(int sid) {
        return closedByRemote.contains(sid);
    }

    public static synchronized int IOTC_Initialize2WithVersion(int udpPort) {
        if (initialized) {
            return IOTC_ER_ALREADY_INITIALIZED;
        }
        initialized = true;
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_DeInitialize() {
        initialized = false;
        sessions.clear();
        closedByRemote.clear();
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_Get_SessionID() {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        sessions.put(nextSessionId, null);
        return nextSessionId++;
    }

    public static synchronized int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        if (!sessions.containsKey(sid)) {
            return IOTC_ER_INVALID_SID;
        }
        if (!devices.containsKey(uid)) {
            return IOTC_ER_DEVICE_OFFLINE;
        }
        sessions.put(sid, uid);
        return sid;
    }

    public static synchronized int IOTC_Connect_Stop_BySID(int sid) {
        // Only checks that the session id exists: a connect returns at once here, so there is
        // never an attempt in progress to stop, as there is in the SDK.
        return sessions.containsKey(sid) ? IOTC_ER_NoERROR : IOTC_ER_INVALID_SID;
    }

    public static synchronized void IOTC_Session_Close(int sid) {
        sessions.remove(sid);
        closedByRemote.remove(sid);
    }

    public static synchronized int IOTC_Session_Channel_ON(int sid, int channel) {
        // The channel number is ignored; this only reports whether the session is connected to a
        // registered device.
        return credentialsOf(sid) != null ? IOTC_ER_NoERROR : IOTC_ER_INVALID_SID;
    }

    public static synchronized int IOTC_Session_Channel_OFF(int sid, int channel) {
        return credentialsOf(sid) != null ? IOTC_ER_NoERROR : IOTC_ER_INVALID_SID;
    }

    /** {account, password} of the device that the session is connected to, or null */
    static synchronized String[] credentialsOf(int sid) {
        String uid = sessions.get(sid);
        return uid == null ? null : devices.get(uid);
    }
}
