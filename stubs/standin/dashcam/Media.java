/*
 * Sample media of the dash-cam stand-in: solid-colour JPEG photos and thumbnails, and clips that
 * carry the recorder's GPS track in the layouts the app's track parsers read. The clips hold no
 * video stream, so a player cannot play them.
 */
package standin.dashcam;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

final class Media {

    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /** Start of the sample track, decimal degrees; each fix moves north-east at about 40 km/h. */
    private static final double LAT = 22.5431, LON = 114.0579, STEP = 0.0001;
    private static final float KNOTS = 21.6f, COURSE = 45f;
    /** Size of one GPS fix after its header: six int32, four bytes, four float32. */
    private static final int FIX = 44;

    private Media() {
    }

    /** Blue for normal clips, red for events, green for parking, grey for photos; darker for the rear camera. */
    static int colour(int kind, int cam) {
        int[] c = {0x1565C0, 0xC62828, 0x2E7D32, 0x616161};
        return cam == 1 ? (c[kind] >> 1) & 0x7F7F7F : c[kind];
    }

    /** A solid JPEG with a white mark: a square for the front camera, a disc for the rear. */
    static byte[] jpeg(int w, int h, int rgb, boolean rear) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        int d = h / 3;
        if (rear) g.fillOval((w - d) / 2, d, d, d);
        else g.fillRect((w - d) / 2, d, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /**
     * An MP4 box layout with one fix a second: ftyp, moov holding a "gps " box (big-endian: a
     * version int, the count, then absolute position and size of each fix chunk), and mdat with
     * the chunks (16-byte header, then the fix).
     */
    static byte[] mp4(long start, int seconds, boolean event) {
        int n = Math.max(1, seconds), chunk = 16 + FIX;
        int gpsBox = 8 + 8 + 8 * n, moov = 8 + gpsBox, ftyp = 24;
        ByteBuffer b = ByteBuffer.allocate(ftyp + moov + 8 + n * chunk);
        b.putInt(ftyp).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"));
        b.putInt(moov).put(ascii("moov")).putInt(gpsBox).put(ascii("gps ")).putInt(0x101).putInt(n);
        int base = ftyp + moov + 8;
        for (int i = 0; i < n; i++) b.putInt(base + i * chunk).putInt(chunk);
        b.putInt(8 + n * chunk).put(ascii("mdat"));
        for (int i = 0; i < n; i++) {
            b.order(ByteOrder.BIG_ENDIAN).putInt(chunk).put(ascii("freeGPS ")).putInt(0);
            fix(b, start, i, event);
        }
        return b.array();
    }

    /**
     * An MPEG-TS file of 188-byte packets: per second one null packet and one GPS packet, which
     * starts with 'G', 'C', 0 and holds the fix at offset 10.
     */
    static byte[] ts(long start, int seconds, boolean event) {
        int n = Math.max(1, seconds);
        ByteBuffer b = ByteBuffer.allocate(2 * n * 188);
        byte[] pad = new byte[188];
        for (int i = 0; i < n; i++) {
            Arrays.fill(pad, (byte) 0xFF);
            pad[0] = 0x47;
            pad[1] = 0x1F;
            pad[3] = 0x10;
            b.put(pad);
            int at = b.position();
            Arrays.fill(pad, (byte) 0xFF);
            b.put(pad);
            b.position(at);
            b.put((byte) 'G').put((byte) 'C').put((byte) 0).put(new byte[7]);
            fix(b, start, i, event);
            b.position(at + 188);
        }
        return b.array();
    }

    /**
     * One fix, little-endian: UTC hour, minute, second, year - 2000, month (1-12), day; status 'A',
     * 'N', 'E', event flag; latitude and longitude as NMEA ddmm.mmmm, speed in knots, course.
     */
    private static void fix(ByteBuffer b, long start, int i, boolean event) {
        Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        t.setTimeInMillis(start + i * 1000L);
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(t.get(Calendar.HOUR_OF_DAY)).putInt(t.get(Calendar.MINUTE)).putInt(t.get(Calendar.SECOND));
        b.putInt(t.get(Calendar.YEAR) - 2000).putInt(t.get(Calendar.MONTH) + 1).putInt(t.get(Calendar.DAY_OF_MONTH));
        b.put((byte) 'A').put((byte) 'N').put((byte) 'E').put((byte) (event ? 1 : 0));
        b.putFloat(nmea(LAT + i * STEP)).putFloat(nmea(LON + i * STEP)).putFloat(KNOTS).putFloat(COURSE);
        b.order(ByteOrder.BIG_ENDIAN);
    }

    private static float nmea(double deg) {
        int d = (int) deg;
        return (float) (d * 100 + (deg - d) * 60);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
