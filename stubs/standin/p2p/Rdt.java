/*
 * Stand-in for the native side of com.dc.heijian.p2p.jni.RdtJni (the app's RDT library, which can't
 * be had): through the TUTK RDT stand-in it opens the command (101) and audio (103) channels on an
 * IOTC session and writes each frame behind an 8-byte header (frame number, length; little-endian).
 */
package standin.p2p;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;

import java.util.HashMap;
import java.util.Map;

public final class Rdt {
    private static final int[] CHANNELS = {101, 103};
    /** handle to {sid, RDT id of channel 101, RDT id of channel 103}; ids are -1 while closed */
    private static final Map<Long, int[]> handles = new HashMap<>();
    private static long nextHandle = 1;

    public static synchronized long create(int sid) {
        handles.put(nextHandle, new int[]{sid, -1, -1});
        return nextHandle++;
    }

    public static synchronized int start(long handle) {
        int[] h = handles.get(handle);
        RDTAPIs.RDT_InitializeWithVersion();
        for (int i = 0; i < CHANNELS.length; i++) {
            IOTCAPIs.IOTC_Session_Channel_ON(h[0], CHANNELS[i]);
            int id = RDTAPIs.RDT_Create(h[0], 30000, CHANNELS[i]);
            if (id < 0) {
                stop(handle);
                return id;
            }
            h[1 + i] = id;
        }
        return 0;
    }

    public static synchronized void stop(long handle) {
        int[] h = handles.get(handle);
        for (int i = 0; i < CHANNELS.length; i++) {
            if (h[1 + i] >= 0) {
                RDTAPIs.RDT_Destroy(h[1 + i]);
                IOTCAPIs.IOTC_Session_Channel_OFF(h[0], CHANNELS[i]);
                h[1 + i] = -1;
            }
        }
        RDTAPIs.RDT_DeInitialize();
    }

    public static int sendFrame(long handle, byte[] data, int len, int[] arg) {
        int id;
        synchronized (Rdt.class) {
            int[] h = handles.get(handle);
            id = h[arg[1] == CHANNELS[0] ? 1 : 2];
        }
        byte[] frame = new byte[8 + len];
        for (int i = 0; i < 4; i++) {
            frame[i] = (byte) (arg[0] >> 8 * i);
            frame[4 + i] = (byte) (len >> 8 * i);
        }
        System.arraycopy(data, 0, frame, 8, len);
        return id < 0 ? RDTAPIs.RDT_ER_INVALID_RDT_ID : RDTAPIs.RDT_Write(id, frame, frame.length);
    }
}
