package standin;

import java.io.IOException;

import standin.cloud.CloudServer;
import standin.dashcam.DashcamServer;

/**
 * The stand-ins the tests run against, one of each per test JVM on the ports the app expects
 * (carnet.json's 18080, the dash-cam's own). Robolectric loads this class again in each sandbox, so
 * a server started from another class loader is stopped through the stopper it left in the system
 * properties before this one starts its own.
 */
public final class Servers {

    private static CloudServer cloud;
    private static DashcamServer dashcam;
    /**
     * This is the protocol name the running dashcam was started with; a call with another name
     * replaces that server.
     */
    private static String variant;

    private Servers() {
    }

    /** The cloud stand-in on carnet.json's port. */
    public static synchronized CloudServer cloud() throws IOException {
        if (cloud == null) {
            stopOther("standin.cloud");
            cloud = CloudServer.start(18080);
            final CloudServer started = cloud;
            // The stopper holds this exact server, so a later loader can stop it without seeing
            // this class's fields.
            System.getProperties().put("standin.cloud", (Runnable) started::stop);
        }
        return cloud;
    }

    /** The dash-cam stand-in speaking the given variant's protocol on 127.0.0.1. */
    public static synchronized DashcamServer dashcam(String name) {
        if (dashcam != null && !name.equals(variant)) {
            dashcam.stop();
            dashcam = null;
        }
        if (dashcam == null) {
            stopOther("standin.dashcam");
            dashcam = DashcamServer.start(name, "127.0.0.1");
            variant = name;
            final DashcamServer started = dashcam;
            System.getProperties().put("standin.dashcam", (Runnable) started::stop);
        }
        return dashcam;
    }

    private static void stopOther(String key) {
        // Removing before running means each stopper runs at most once; a RuntimeException from it
        // is taken as already stopped.
        Object stopper = System.getProperties().remove(key);
        if (stopper instanceof Runnable) {
            try {
                ((Runnable) stopper).run();
            } catch (RuntimeException alreadyStopped) {
                // stopped by its own test
            }
        }
    }
}
