/*
 * Stand-in for the TUTK RDT SDK (not served; a device's reliable data channel): channels open on a
 * connected IOTC session. Nothing answers on the device side here, so a read waits out its timeout
 * (RDT_ER_TIMEOUT) and ends early when its channel is destroyed or RDT is deinitialized.
 */
package com.tutk.IOTC;

import java.util.HashMap;
import java.util.Map;

public class RDTAPIs {
    public static final int RDT_ER_NOT_INITIALIZED = -10000;
    public static final int RDT_ER_TIMEOUT = -10007;
    public static final int RDT_ER_INVALID_RDT_ID = -10008;

    /** RDT id to its IOTC session id */
    private static final Map<Integer, Integer> channels = new HashMap<>();
    private static boolean initialized;
    private static int nextId;

    public static synchronized int RDT_InitializeWithVersion() {
        initialized = true;
        return 1;
    }

    public static synchronized int RDT_DeInitialize() {
        initialized = false;
        channels.clear();
        RDTAPIs.class.notifyAll();
        return 0;
    }

    /**
     * Returns at once and ignores timeoutMs and channel; the TUTK SDK's RDT_Create waits, up to
     * the timeout, for the device to open the same channel.
     */
    public static synchronized int RDT_Create(int sid, int timeoutMs, int channel) {
        if (!initialized) {
            return RDT_ER_NOT_INITIALIZED;
        }
        if (IOTCAPIs.credentialsOf(sid) == null) {
            return IOTCAPIs.IOTC_ER_INVALID_SID;
        }
        channels.put(nextId, sid);
        return nextId++;
    }

    public static synchronized int RDT_Destroy(int rdtId) {
        if (channels.remove(rdtId) == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        RDTAPIs.class.notifyAll();
        return 0;
    }

    /**
     * Drops the data and reports all size bytes as written; the SDK sends them over the channel to
     * the device.
     */
    public static synchronized int RDT_Write(int rdtId, byte[] data, int size) {
        return channels.containsKey(rdtId) ? size : RDT_ER_INVALID_RDT_ID;
    }

    public static synchronized int RDT_Read(int rdtId, byte[] buf, int size, int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (channels.containsKey(rdtId)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return RDT_ER_TIMEOUT;
            }
            try {
                RDTAPIs.class.wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return RDT_ER_TIMEOUT;
            }
        }
        return RDT_ER_INVALID_RDT_ID;
    }
}
