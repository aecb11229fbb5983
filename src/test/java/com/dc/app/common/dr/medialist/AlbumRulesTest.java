package com.dc.app.common.dr.medialist;

import static com.dc.app.common.dr.medialist.AlbumJobsTest.count;
import static com.dc.app.common.dr.medialist.AlbumJobsTest.device;
import static com.dc.app.common.dr.medialist.AlbumJobsTest.lists;
import static com.dc.app.common.dr.medialist.AlbumJobsTest.nextStarted;
import static com.dc.app.common.dr.medialist.AlbumJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.app.common.dr.DrKit;
import com.dc.app.common.dr.R;
import com.dc.app.common.dr.medialist.fragments.MediaListFragment;
import com.dc.app.common.dr.play.PlayActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.map.Poi;
import com.dc.lib.dr.res.medialist.map.PoiParserMOVx1;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.DrHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import standin.dashcam.Clips;
import standin.dashcam.DashcamServer;
import standin.dashcam.Http;

@RunWith(RobolectricTestRunner.class)
public class AlbumRulesTest {

    /** Screens of a test stay registered with the app-wide local broadcasts; the next test starts clean. */
    @After
    public void dropReceivers() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    static MediaListActivity deviceAlbum(int variant) {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, DrKit.connect(variant)).setup().get();
        play.findViewById(R.id.btn_dr_gallery).performClick();
        return Robolectric.buildActivity(MediaListActivity.class, nextStarted()).setup().visible().get();
    }

    /** A paged list (mstar: 16 a page) asks for the next page only once its end is shown. */
    @Test
    public void pagingLoadsTheNextPageAtTheEnd() throws Exception {
        DashcamServer dc = device("mstar");
        try {
            Clips.addNormal(dc, 20);
            MediaListFragment normal = lists(deviceAlbum(2)).get(0);
            int clips = (int) dc.files().stream().filter(f -> f.contains("/Normal/") && f.endsWith("F.MOV")).count();
            assertTrue(DrKit.await(() -> count(normal) == 16, 10000));
            RecyclerView list = normal.getView().findViewById(R.id.media_list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            assertTrue(DrKit.await(() -> count(normal) == clips, 10000));
        } finally {
            dc.stop();
        }
    }

    /**
     * Select all takes every item and then none; a delete or download with a file the recorder no
     * longer has reports both counts and keeps the failed item.
     */
    @Test
    public void partialDeleteAndDownload() throws Exception {
        DashcamServer dc = device("hisilicon");
        try {
            MediaListActivity album = deviceAlbum(0);
            MediaUtils.deleteFolder(new File(MediaConfig.getRootPath()));
            MediaListFragment normal = lists(album).get(0);
            assertTrue(DrKit.await(() -> count(normal) > 2, 10000));
            row(normal, 0).itemView.performLongClick();
            album.clickCheckingAll(null);
            DrKit.await(() -> false, 300);
            album.clickCheckingAll(null);
            DrKit.await(() -> false, 300);
            assertEquals("已选择0项", ((TextView) album.findViewById(R.id.base_title)).getText().toString());

            // the first item goes from the recorder behind the app's back
            String name = ((TextView) row(normal, 0).itemView.findViewById(R.id.media_item_name)).getText().toString();
            String gone = dc.files().stream().filter(f -> f.endsWith("/" + name)).findFirst().get();
            Http.get("http://127.0.0.27/cgi-bin/hisnet/deletefile.cgi?&-name=" + gone);
            int items = count(normal);
            row(normal, 0).itemView.performClick();
            row(normal, 1).itemView.performClick();
            ShadowToast.reset();
            normal.getView().findViewById(R.id.media_action_download).performClick();
            assertTrue(DrKit.await(() -> "已下载1个文件".equals(ShadowToast.getTextOfLatestToast()), 20000));
            assertEquals(1, new File(MediaConfig.getInstance().getVideoPath()).list((d, n) -> n.contains("_tima_")).length);

            // the failed download stays selected; the downloaded one is selected again
            row(normal, 1).itemView.performClick();
            normal.getView().findViewById(R.id.media_action_delete).performClick();
            ShadowToast.reset();
            ((TimaMsgDialog) ShadowDialog.getLatestDialog()).getPositiveView().performClick();
            assertTrue(DrKit.await(() -> "已删除1个文件，失败1个文件".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals(items - 1, count(normal));
        } finally {
            dc.stop();
        }
    }

    /**
     * Each track layout a variant reaches, read through the app's parser chain: the TS packets
     * (qz) and the MP4 "gps " box (the stand-in's clips), then the gps0 box and the meta track.
     */
    @Test
    public void eachPoiParserOnItsSample() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        long start = 1_765_000_000_000L;
        String first = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(start));
        DrHelper.DrCallback dr = DrHelper.get();

        List<Poi> ts = dr.parseVideoFile(write(new File(dir, "a.TS"), Clips.ts(start, 5)).getPath());
        List<Poi> mp4 = dr.parseVideoFile(write(new File(dir, "a.MOV"), Clips.mp4(start, 5)).getPath());
        for (List<Poi> pois : new List[]{ts, mp4}) {
            assertEquals(5, pois.size());
            assertEquals(first, pois.get(0).date);
            assertEquals(22.5431, pois.get(0).latitude, 1e-4);
            assertEquals(114.0579, pois.get(0).longitude, 1e-4);
            assertEquals(40.0, pois.get(0).speed, 0.1);
            assertTrue(pois.get(0).active);
        }

        List<Poi> gps0 = dr.parseVideoFile(write(new File(dir, "b.mp4"), gps0Layout(4)).getPath());
        List<Poi> meta = dr.parseVideoFile(write(new File(dir, "c.mp4"), metaTrackLayout(4)).getPath());
        for (List<Poi> pois : new List[]{gps0, meta}) {
            assertEquals(4, pois.size());
            assertEquals(22.5, pois.get(3).latitude, 1e-4);
            assertEquals(114.0 + 3 * 0.0015, pois.get(3).longitude, 1e-4);
            assertEquals(30, pois.get(3).speed, 0.01);
            assertTrue(pois.get(3).active);
        }
        assertEquals(90, meta.get(0).angle, 0.01);
    }

    /** A fix dated 6 Nov 2025 (month byte 11) comes out as that day in the gps0 box, the meta track and a MOV sound track. */
    @Test
    public void poiDatesKeepTheFixMonth() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2025, Calendar.NOVEMBER, 6, 5, 30, 0);
        String nov6 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(utc.getTime());
        DrHelper.DrCallback dr = DrHelper.get();
        assertEquals(nov6, dr.parseVideoFile(write(new File(dir, "d.mp4"), gps0Layout(1)).getPath()).get(0).date);
        assertEquals(nov6, dr.parseVideoFile(write(new File(dir, "e.mp4"), metaTrackLayout(1)).getPath()).get(0).date);
        assertEquals(nov6, PoiParserMOVx1.parseFile(write(new File(dir, "f.MOV"), movLayout()).getPath()).get(0).date);
    }

    /** A fix flagged west and south comes out with both signs turned in the gps0 box and the meta track. */
    @Test
    public void poiHemisphereFlagsTurnTheSign() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        DrHelper.DrCallback dr = DrHelper.get();
        for (byte[] layout : new byte[][]{gps0Layout(1), metaTrackLayout(1)}) {
            // The one fix ends the file: its east/west and north/south bytes are the last two.
            layout[layout.length - 2] = 'W';
            layout[layout.length - 1] = 'S';
            Poi poi = dr.parseVideoFile(write(new File(dir, "sw.mp4"), layout).getPath()).get(0);
            assertEquals(-22.5f, poi.latitude, 1e-4f);
            assertEquals(-114f, poi.longitude, 1e-4f);
        }
    }

    /** A "soun" track (all-zero audio description) whose one chunk holds "GPS" at byte 8, then a 44-byte fix as in Media.fix. */
    static byte[] movLayout() {
        byte[] ftyp = box("ftyp", ascii("qt  "));
        int at = ftyp.length + movMoov(0).length + 8;
        ByteBuffer chunk = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN).put(new byte[8]).put(ascii("GPS")).put(new byte[5]);
        chunk.putInt(5).putInt(30).putInt(0).putInt(25).putInt(11).putInt(6).put(ascii("ANE")).put((byte) 0)
                .putFloat(2230f).putFloat(11400f).putFloat(0f).putFloat(0f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : new byte[][]{ftyp, movMoov(at), box("mdat", chunk.array())}) out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static byte[] movMoov(int chunk) {
        byte[] stbl = box("stbl", box("stsd", new byte[8 + 36]), box("stco", ByteBuffer.allocate(12).putInt(0).putInt(1).putInt(chunk).array()));
        byte[] hdlr = box("hdlr", new byte[8], ascii("soun"), new byte[12]);
        return box("moov", box("trak", box("mdia", hdlr, box("minf", stbl))));
    }

    static File write(File f, byte[] data) throws IOException {
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] p : parts) size += p.length;
        out.write(ByteBuffer.allocate(4).putInt(size).array(), 0, 4);
        out.write(ascii(type), 0, 4);
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /**
     * One 32-byte fix (little-endian): latitude and longitude (NMEA ddmm.mmmm) as doubles, an
     * int, speed (short, km/h), year - 2000, month, day, hour, minute, second, angle / 2, fix flag,
     * two flags. Fix i sits at 2230.0000N, 11400.0000E plus i * 0.09' east, at 30 km/h.
     */
    static byte[] fix(int i) {
        return ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).putDouble(2230.0).putDouble(11400.0 + i * 0.09)
                .putInt(0).putShort((short) 30).put(new byte[]{25, 11, 6, 5, 30, (byte) i, 45, 1, 'E', 'N'}).array();
    }

    /** The layout of a "gpsa" attribute box (one fix a second) and a "gps0" box of fixes. */
    static byte[] gps0Layout(int n) {
        ByteArrayOutputStream fixes = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) fixes.write(fix(i), 0, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : new byte[][]{box("ftyp", ascii("isom")), box("gpsa", new byte[]{1, 0, 0, 0}), box("gps0", fixes.toByteArray())}) {
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /**
     * The layout of a "meta" track: moov > trak > mdia > hdlr ("meta") and minf > stbl > stsd,
     * stco; each chunk the stco points at holds "GPS" in a 16-byte tag, then a fix.
     */
    static byte[] metaTrackLayout(int n) {
        byte[] ftyp = box("ftyp", ascii("isom"));
        byte[] moov = metaMoov(new int[n]);
        int mdat = ftyp.length + moov.length + 8;
        int[] offsets = new int[n];
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            offsets[i] = mdat + i * 48;
            byte[] tag = new byte[16];
            System.arraycopy(ascii("GPS"), 0, tag, 0, 3);
            chunks.write(tag, 0, 16);
            chunks.write(fix(i), 0, 32);
        }
        moov = metaMoov(offsets);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : new byte[][]{ftyp, moov, box("mdat", chunks.toByteArray())}) out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static byte[] metaMoov(int[] offsets) {
        ByteBuffer stco = ByteBuffer.allocate(8 + 4 * offsets.length).putInt(0).putInt(offsets.length);
        for (int o : offsets) stco.putInt(o);
        // the sample description is read past stsd, over the chunk offsets: no audio there
        byte[] stbl = box("stbl", box("stsd", new byte[8]), box("stco", stco.array()), new byte[36]);
        byte[] hdlr = box("hdlr", new byte[8], ascii("meta"), new byte[12]);
        return box("moov", box("trak", box("mdia", hdlr, box("minf", stbl))));
    }
}
