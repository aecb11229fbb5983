/*
 * Drives PlayVideoActivity, the album's player, under Robolectric on generated clips. It checks
 * seeking by drag, escaping of spaces in remote clip URLs on next, and the frame player opened
 * from the more menu after buying VIP through VIPPayActivity. albumPlayer boots DrKit and hands
 * the clip over with HotStatus.setSwapData before the activity is built, and leave closes
 * everything after each test. The frame test compares the saved snapshot with a frame ffmpeg
 * extracts at the same position, using the mean channel difference.
 */
package com.dc.lib.ijkplayer;

import static com.dc.app.common.dr.medialist.AlbumJobsTest.local;
import static com.dc.app.common.dr.medialist.AlbumJobsTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dc.app.common.dr.DrKit;
import com.dc.app.common.dr.medialist.PlayVideoActivity;
import com.dc.app.common.dr.medialist.module.ListPopupItem;
import com.dc.app.main.login.Flow;
import com.dc.app.main.sns.activity.VideoFrameActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.Screens;
import com.dc.heijian.m.main.app.main.VIPIntroActivity;
import com.dc.heijian.m.main.app.main.VIPPayActivity;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.config.HotStatus;
import com.dc.lib.dr.res.medialist.config.MediaConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Servers;

/** The album's player on a 2 s clip at 10 fps: seeking by drag, and its frame player (a VIP feature). */
@RunWith(RobolectricTestRunner.class)
public class AlbumPlayerTest {

    /** Leaves the main screen a boot opened while its application is still there. */
    @After
    public void leave() {
        DrKit.closeAll();
    }

    /** The album's player on the clip, handed over as the album hands it. */
    private static PlayVideoActivity albumPlayer(File clip) throws Exception {
        DrKit.boot(2);
        // The clip goes through AlbumJobsTest.local with MediaConfig's video path and the current
        // time, then becomes the only item, at index 0.
        File local = local(clip, MediaConfig.getInstance().getVideoPath(), System.currentTimeMillis());
        HotStatus.setSwapData(new ArrayList<>(Collections.singletonList(MediaItem.fromLocal(local))), 0, true);
        return Robolectric.buildActivity(PlayVideoActivity.class).setup().visible().get();
    }

    private static void touch(IjkVideoView video, int action, int x) {
        // Down time and event time are the same instant, and y is the vertical middle, so only x
        // changes between events.
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, video.getHeight() / 2f, 0));
    }

    /** Played to the end, a drag back over half the video's width goes back half the clip, showing the time. */
    @Test
    public void dragSeeks() throws Exception {
        PlayVideoActivity player = albumPlayer(video(new File(Screens.app().getCacheDir(), "A.mp4"), 2));
        IjkVideoView video = player.findViewById(R.id.video_view);
        // video(…, 2) gives a 2 s clip, so the duration reads 2000 ms once the clip is prepared.
        Screens.waitFor("the clip", () -> video.getDuration() == 2000);
        // Idling the main looper for 2 s plays the clip to its end, position 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, video.getCurrentPosition());
        int width = video.getWidth();
        // Moving from 9/10 to 4/10 of the width drags back half the width. Half the width maps to
        // half the clip, so 2000 ms becomes 1000 ms, shown as 00:01/00:02.
        touch(video, MotionEvent.ACTION_DOWN, width * 9 / 10);
        touch(video, MotionEvent.ACTION_MOVE, width * 4 / 10);
        TextView shown = null;
        // The time label is taken as the last TextView child of the video view.
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof TextView) shown = (TextView) video.getChildAt(i);
        }
        assertEquals("00:01/00:02", shown.getText().toString());
        touch(video, MotionEvent.ACTION_UP, width * 4 / 10);
        // After release, the position must be within 10 ms of 1000.
        assertEquals(1000, video.getCurrentPosition(), 10);
    }

    /** Next in a recorder's album plays the following clip with the space in its name escaped, as for the first. */
    @Test
    public void nextRemoteClipEscapesSpaces() throws Exception {
        DrKit.boot(2);
        List<MediaItem> clips = new ArrayList<>();
        for (String name : new String[]{"A 1.MOV", "B 2.MOV"}) {
            MediaItem clip = new MediaItem();
            clip.name = name;
            // The names contain spaces, which are kept unescaped in url.
            clip.url = "http://" + DrKit.HOST + "/DCIM/" + name;
            clips.add(clip);
        }
        HotStatus.setSwapData(clips, 0, false);
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class).setup().visible().get();
        player.findViewById(R.id.app_video_next).performClick();
        IjkVideoView video = player.findViewById(R.id.video_view);
        // The space in "B 2.MOV" must reach the player as %20.
        assertEquals("http://" + DrKit.HOST + "/DCIM/B%202.MOV", video.getmUri().toString());
    }

    /**
     * 更多 → 逐帧播放, once VIP is paid: the strip shows ten different frames; played to the end,
     * previous frame moves the time shown back, next ×3 on, and the snapshot is the frame there.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void framePlayer() throws Exception {
        Servers.cloud();
        // Builds a fresh number on each run: 138 followed by 10000000 plus nanoTime mod 89999999,
        // always eight digits, so a new account is created.
        Flow.smsLogin(Flow.loginScreen(), "138" + (10000000 + System.nanoTime() % 89999999));
        File clip = video(new File(Screens.app().getCacheDir(), "A.mp4"), 2);
        PlayVideoActivity player = albumPlayer(clip);
        // Without VIP, choosing the frame player opens VIPIntroActivity, whose button leads on to
        // payment.
        frameMenu(player);
        Screens.next(VIPIntroActivity.class).findViewById(R.id.button_vip).performClick();
        VIPPayActivity pay = Screens.next(VIPPayActivity.class);
        ListView packages = pay.findViewById(R.id.vip_package_list);
        Screens.waitFor("the VIP packages", () -> packages.getAdapter() != null && packages.getAdapter().getCount() > 0);
        pay.clickPay(null);
        // clickPay creates an order, and its merchantTradeNo field is read by reflection once it
        // is set.
        Screens.waitFor("the order", () -> ReflectionHelpers.getField(pay, "merchantTradeNo") != null);
        HttpURLConnection paid = (HttpURLConnection) new URL("http://127.0.0.1:18080/standin/orders/paid?orderNo="
                + ReflectionHelpers.getField(pay, "merchantTradeNo")).openConnection();
        paid.setRequestMethod("POST");
        assertEquals(200, paid.getResponseCode());
        pay.clickPaid(null);
        Screens.waitFor("the paid order", pay::isFinishing);
        // Now a member, the same menu item starts VideoFrameActivity, which is built from that
        // started intent.
        frameMenu(player);

        VideoFrameActivity frames = Robolectric.buildActivity(VideoFrameActivity.class, Screens.started()).setup().visible().get();
        RecyclerView strip = frames.findViewById(R.id.frame_recyclerView);
        Screens.waitFor("the strip", () -> strip.getAdapter().getItemCount() == 10);
        Set<String> pictures = new HashSet<>();
        for (String frame : ReflectionHelpers.<List<String>>getField(strip.getAdapter(), "frames")) {
            // Each frame file is read as an ISO-8859-1 string, one char per byte, so equal files
            // collapse in the set. Ten distinct entries mean no frame repeats.
            pictures.add(new String(Files.readAllBytes(Paths.get(frame)), StandardCharsets.ISO_8859_1));
        }
        assertEquals(10, pictures.size());

        TextView time = frames.findViewById(R.id.app_video_currentTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", time.getText().toString());
        // From 00:02, one previous frame shows 00:01, three next frames return to 00:02, and one
        // previous frame goes back to 00:01, where the snapshot is taken.
        step(frames, time, R.id.btn_pre_frame, 1, "00:01");
        step(frames, time, R.id.btn_next_frame, 3, "00:02");
        step(frames, time, R.id.btn_pre_frame, 1, "00:01");

        frames.findViewById(R.id.btn_snapshot).performClick();
        assertEquals("截图已保存到相册", ShadowToast.getTextOfLatestToast());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        Bitmap shot = BitmapFactory.decodeFile(dcim.listFiles((d, n) -> n.startsWith("Tima_"))[0].getPath());
        // Position in tenths of a second: for example, 1300 ms gives at = 13, passed to ffmpeg as
        // -ss 1.3.
        int at = ((IjkVideoView) frames.findViewById(R.id.video_view)).getCurrentPosition() / 100;
        File frame = new File(clip.getParentFile(), "frame.png");
        // ffmpeg must be on the path; exit code 0 means the frame was written.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-ss", at / 10 + "." + at % 10, "-i", clip.getPath(),
                "-frames:v", "1", frame.getPath()).redirectErrorStream(true).start().waitFor());
        // The extracted frame is scaled to the snapshot's size so difference can compare them
        // pixel by pixel.
        Bitmap shown = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(frame.getPath()), shot.getWidth(), shot.getHeight(), true);
        // A mean channel difference under 5 out of 255 counts as the same picture.
        assertTrue(difference(shot, shown) < 5);
    }

    private static void step(VideoFrameActivity frames, TextView time, int button, int times, String shown) {
        // The clicks run back to back and the looper is idled once afterwards, so the label shows
        // the result of all the steps.
        for (int i = 0; i < times; i++) frames.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, time.getText().toString());
    }

    private static void frameMenu(PlayVideoActivity player) {
        // Opens the more popup from the title view and clicks the item titled 逐帧播放; if no item has
        // that title, nothing is clicked.
        player.clickMore(player.findViewById(R.id.tv_title));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.popup_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("逐帧播放".equals(((ListPopupItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
            }
        }
    }

    /** The mean difference of the colour channels (0..255) of two pictures of one size. */
    private static double difference(Bitmap a, Bitmap b) {
        double sum = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        // The sum over all pixels of the three absolute channel differences, divided by 3 × pixel
        // count. b must be at least as large as a.
        return sum / (3.0 * a.getWidth() * a.getHeight());
    }
}
