/*
 * Stand-in for libwam, the native side of com.quarero.carnet.mr.wam.WamJni (the screen-cast link to
 * the car unit; neither the library nor a car unit can be had here). Each handle is one link: at
 * start it asks WamJni for the data file it hands the car unit (onFetchData 1: mr.dat, or 7: mrw.dat
 * for a type-2 link) and checks it was copied; it keeps what the phone sends (commands, encoded
 * frames) and passes the car unit's commands to the phone through WamJni.onReceiveCmd, as the
 * library calls back. The car unit's side is played by a test or a run through command(); every
 * state change is printed as "wam: ...".
 */
package standin.wam;

import com.quarero.carnet.mr.wam.WamJni;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Wam {
    private static final class Link {
        final WamJni jni;
        final int type;
        boolean started;
        final List<String> fromPhone = new ArrayList<>();
        int frames;
        long bytes;

        Link(WamJni jni, int type) {
            this.jni = jni;
            this.type = type;
        }
    }

    private static final Map<Long, Link> links = new HashMap<>();
    private static long nextHandle = 1;
    private static long last;

    private Wam() {
    }

    public static synchronized long create(WamJni jni, int type) {
        links.put(nextHandle, new Link(jni, type));
        last = nextHandle;
        log("created link " + last + ", type " + type);
        return nextHandle++;
    }

    public static void start(long handle) {
        Link link = link(handle);
        if (link == null) {
            return;
        }
        String name = link.type == 2 ? "mrw.dat" : "mr.dat";
        String dir = link.jni.onFetchData(link.type == 2 ? 7 : 1, 0, 0);
        File file = new File(dir, name);
        synchronized (Wam.class) {
            link.started = true;
        }
        log("started link " + handle + ", " + name + (file.isFile() ? " " + file.length() + " bytes" : " missing"));
    }

    public static void stop(long handle) {
        Link link = link(handle);
        if (link != null) {
            synchronized (Wam.class) {
                link.started = false;
                Wam.class.notifyAll();
            }
            log("stopped link " + handle + " after " + link.frames + " frames, " + link.bytes + " bytes");
        }
    }

    public static synchronized void destroy(long handle) {
        links.remove(handle);
        log("destroyed link " + handle);
    }

    /**
     * Nothing comes from the car unit on these channels here: waits up to 100 ms, then 0.
     */
    public static int getCmd(long handle, byte[] buffer) {
        return idle(handle);
    }

    public static int getData(long handle, byte[] buffer) {
        return idle(handle);
    }

    private static synchronized int idle(long handle) {
        Link link = links.get(handle);
        if (link == null || !link.started) {
            return -1;
        }
        try {
            Wam.class.wait(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    public static void sendCtrl(long handle, byte[] msg, int size) {
        sendCmd(handle, msg, size);
    }

    public static void sendCmd(long handle, byte[] msg, int size) {
        Link link = link(handle);
        if (link != null) {
            String cmd = new String(msg, 0, Math.min(size, msg.length));
            synchronized (Wam.class) {
                link.fromPhone.add(cmd);
            }
            log("phone -> car " + cmd);
        }
    }

    public static synchronized void sendData(long handle, byte[] data, int size, long timeNs, int flag) {
        Link link = links.get(handle);
        if (link != null && link.started) {
            link.frames++;
            link.bytes += size;
        }
    }

    // The car unit's side.

    /** The newest link, 0 before any. */
    public static synchronized long last() {
        return last;
    }

    /** The car unit sends a command ("action:CODE;key:value;...") to the phone. */
    public static void command(long handle, String msg) {
        Link link = link(handle);
        if (link != null) {
            log("car -> phone " + msg);
            link.jni.onReceiveCmd(msg);
        }
    }

    /** The commands the phone has sent to the car unit, oldest first. */
    public static synchronized List<String> received(long handle) {
        Link link = links.get(handle);
        return link == null ? new ArrayList<String>() : new ArrayList<>(link.fromPhone);
    }

    /** The encoded frames the car unit has received while started. */
    public static synchronized int frames(long handle) {
        Link link = links.get(handle);
        return link == null ? 0 : link.frames;
    }

    public static synchronized boolean started(long handle) {
        Link link = links.get(handle);
        return link != null && link.started;
    }

    private static synchronized Link link(long handle) {
        return links.get(handle);
    }

    private static void log(String msg) {
        System.out.println("wam: " + msg);
    }
}
