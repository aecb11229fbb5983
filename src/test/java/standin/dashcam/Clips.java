package standin.dashcam;

import java.io.IOException;

/** Test access to the stand-in's files: more clips on the device, and its sample clip layouts. */
public final class Clips {

    private Clips() {
    }

    /** Adds n front-camera normal clips, a minute apart, older than the ones the device starts with. */
    public static void addNormal(DashcamServer dc, int n) throws IOException {
        // Start times count back from a day ago, one minute apart: n=3 gives now-24h, now-24h1m
        // and now-24h2m.
        long t = System.currentTimeMillis() - 86_400_000L;
        for (int i = 0; i < n; i++) dc.addClip(DashcamServer.NORMAL, 0, t - i * 60_000L, 0, 2);
    }

    /** A clip in the TS layout (GPS packets), one fix a second from start. */
    public static byte[] ts(long start, int seconds) {
        return Media.ts(start, seconds, false);
    }

    /** A clip in the MP4 box layout ("gps " box in moov), one fix a second from start. */
    public static byte[] mp4(long start, int seconds) {
        return Media.mp4(start, seconds, false);
    }
}
