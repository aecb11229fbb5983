package com.dc.app.common.dr.medialist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.os.Environment;
import android.net.wifi.WifiManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dc.app.common.dr.DrKit;
import com.dc.app.common.dr.R;
import com.dc.app.common.dr.medialist.fragments.MediaListFragment;
import com.dc.app.common.dr.medialist.module.ListPopupItem;
import com.dc.app.common.dr.play.PlayActivity;
import com.dc.heijian.m.main.app.main.MainActivity;
import com.dc.heijian.m.main.lib.common.config.Config;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.lib.ijkplayer.IjkVideoView;
import com.flyco.tablayout.CommonTabLayout;
import com.dc.trace.core.TraceDBKit;
import com.dc.trace.core.TraceLoc;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.config.HotStatus;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.util.MediaUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.dashcam.DashcamServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

    /** Screens of a test stay registered with the app-wide local broadcasts; the next test starts clean. */
    @After
    public void dropReceivers() {
        // Clearing the static instance makes the next getInstance build a fresh manager, so
        // receivers of screens from earlier tests no longer get broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** The list fragments of an album screen, in group order. */
    static List<MediaListFragment> lists(FragmentActivity a) {
        List<MediaListFragment> l = new ArrayList<>();
        collect(a.getSupportFragmentManager().getFragments(), l);
        return l;
    }

    /**
     * A depth-first walk: a MediaListFragment is collected and not searched further, and any other
     * fragment's child fragments are searched, in fragment manager order.
     */
    private static void collect(List<Fragment> fs, List<MediaListFragment> out) {
        for (Fragment f : fs) {
            if (f instanceof MediaListFragment) out.add((MediaListFragment) f);
            else collect(f.getChildFragmentManager().getFragments(), out);
        }
    }

    static int count(MediaListFragment f) {
        // getCount counts media items only, not day headers: dayHeaders sees 4 here while the
        // adapter also holds 3 header rows.
        return MediaListFragment.getAdapter(f).getCount();
    }

    /** The row of the item at pos (day headers aside), once the list has laid it out. */
    static RecyclerView.ViewHolder row(MediaListFragment f, int pos) {
        RecyclerView list = f.getView().findViewById(R.id.media_list);
        int at = -1;
        // View type 0 is an item row and every other type is a header, so this walks adapter
        // positions until the pos-th item is reached. For example, with header, item, item,
        // header, item and pos 2, at ends at 4.
        for (int item = -1; item < pos; ) if (list.getAdapter().getItemViewType(++at) == 0) item++;
        int row = at;
        // Waits up to 2 s for the row to be laid out; if it never is, null is returned and the
        // caller fails on it.
        DrKit.await(() -> list.findViewHolderForAdapterPosition(row) != null, 2000);
        return list.findViewHolderForAdapterPosition(row);
    }

    static Intent nextStarted() {
        // peek waits without consuming; get then takes the intent, so each call hands back the
        // next started screen in order.
        DrKit.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }


    /** The recorder stand-in on a loopback address of these tests' own, as the phone's Wi-Fi gateway. */
    static DashcamServer device(String variant) {
        DrKit.wifi();
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm.getDhcpInfo();
        // The app finds the recorder through the Wi-Fi gateway, so this gateway and the address
        // passed to start below must name the same host.
        dhcp.gateway = 0x1B00007F;
        shadowOf(wm).setDhcpInfo(dhcp);
        // The app keeps its folder from the first test of the run; the file provider's root follows it.
        ShadowEnvironment.setExternalStorageDirectory(new File(Config.ROOTDIR).getParentFile().toPath());
        // Every test here uses variant "mstar" and connects with DrKit.connect(2).
        return DashcamServer.start(variant, "127.0.0.27");
    }

    /** A recorder file of the stand-in: the first one under dir whose name ends with ext. */
    static File sample(File dir, String ext) {
        File[] kids = dir.listFiles();
        // listFiles gives null for a path that is not a readable directory, which is treated as
        // empty; subfolders are searched before later siblings, in listing order.
        for (File f : kids == null ? new File[0] : kids) {
            File found = f.isDirectory() ? sample(f, ext) : f.getName().endsWith(ext) ? f : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Puts a file into the local album the way a download names it: "<time>_tima_<name>". */
    public static File local(File file, String folder, long time) throws IOException {
        // For example, time t and a file A.MP4 become "t_tima_A.MP4"; tests later cut the name
        // after "_tima_" (6 characters) to get the title the player shows. A copy with the same
        // time and name replaces the older one.
        File to = new File(folder, time + "_tima_" + file.getName());
        Files.copy(file.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /** A real video (ffmpeg's test pattern), which players and ffprobe can read. */
    public static File video(File to, int seconds) throws Exception {
        to.getParentFile().mkdirs();
        // ffmpeg must be on the PATH; lavfi's testsrc gives a 160x90, 10 fps clip of the given
        // length, and -y overwrites an earlier file.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=160x90:rate=10", "-pix_fmt", "yuv420p", to.getPath())
                .redirectErrorStream(true).start();
        // A non-zero exit fails the test here, before a missing or broken video can mislead a
        // later check.
        assertEquals(0, p.waitFor());
        return to;
    }

    /** Taps the entry of a "more" menu (a list in a popup window or a dialog) that has this title. */
    static void menu(ListView list, String title) {
        // Toasts are cleared first, so toasted() only matches a toast caused by this tap.
        ShadowToast.reset();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((ListPopupItem) list.getAdapter().getItem(i)).getTitle())) {
                // No view is passed; only the position and id reach the list's item click
                // handling.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // A missing title fails at once instead of leaving a later wait to time out.
        throw new AssertionError("no menu entry " + title);
    }

    static ListView popupMenu() {
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a group whose first child is the list.
        return v instanceof ListView ? (ListView) v : (ListView) ((ViewGroup) v).getChildAt(0);
    }

    static ListView dialogMenu() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.popup_list);
    }

    /** The time filter screen of a list answers with this range, or with none (null). */
    static void filterResult(MediaListActivity album, MediaListFragment list, Intent range) {
        list.getView().findViewById(R.id.media_time_filter).performClick();
        // The filter screen is started for a result and is never built; its answer is faked below.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        // With no range, the list gets RESULT_CANCELED and no data.
        shadowOf(album).receiveResult(pick, range == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, range);
    }

    static boolean toasted(String text) {
        // Polls the latest toast's text for up to 20 s, since downloads and deletes finish in the
        // background.
        return DrKit.await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    /** The live screen's device album button, on the recorder stand-in (mstar: paged lists, playback mode). */
    @Test
    public void deviceAlbum() {
        DashcamServer dc = device("mstar");
        try {
            // DrKit.connect returns the intent for the live screen, which is built here by hand.
            PlayActivity play = Robolectric.buildActivity(PlayActivity.class, DrKit.connect(2)).setup().get();
            play.findViewById(R.id.btn_dr_gallery).performClick();
            MediaListActivity album = Robolectric.buildActivity(MediaListActivity.class, nextStarted()).setup().visible().get();
            // Opening the device album has already switched the recorder into playback mode.
            assertEquals("PLAYBACK", dc.mode());
            List<MediaListFragment> lists = lists(album);
            // The device album has three lists, against two for the local album; index 2 is
            // photos.
            assertEquals(3, lists.size());
            MediaListFragment normal = lists.get(0);
            // the recorder's front-camera clips (this variant's codes list no rear camera)
            int clips = (int) dc.files().stream().filter(f -> f.contains("/Normal/") && f.endsWith("F.MOV")).count();
            assertTrue(DrKit.await(() -> count(normal) == clips, 10000));
            // thumbnails come from the recorder (160x90 JPEGs)
            assertTrue(DrKit.await(() -> {
                // A 160 pixel wide bitmap shows the thumbnail was loaded from the recorder and is
                // not a placeholder.
                ImageView thumb = row(normal, 0).itemView.findViewById(R.id.media_item_thumb);
                return thumb.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 160;
            }, 10000));

            // a recorder video opens in the player, whose menu downloads it
            row(normal, 0).itemView.performClick();
            PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, nextStarted()).setup().visible().get();
            // The title view stands in for the anchor of the player's more menu.
            player.clickMore(player.findViewById(R.id.tv_title));
            menu(dialogMenu(), "下载");
            assertTrue(toasted("下载成功"));
            player.onBackPressed();
            assertTrue(DrKit.await(player::isFinishing, 5000));

            // selection: long press enters it, "select all" takes every item, download saves them
            row(normal, 0).itemView.performLongClick();
            // 0 is View.VISIBLE: the select-all button only appears in selection mode.
            DrKit.await(() -> album.findViewById(R.id.btn_checking_all).getVisibility() == 0, 2000);
            album.clickCheckingAll(null);
            // The button's text switches to "取消全选" once every item is selected.
            assertTrue(DrKit.await(() -> "取消全选".equals(((TextView) album.findViewById(R.id.btn_checking_all)).getText().toString()), 2000));
            ShadowToast.reset();
            normal.getView().findViewById(R.id.media_action_download).performClick();
            File videos = new File(MediaConfig.getInstance().getVideoPath());
            assertTrue(DrKit.await(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
            // Every front clip ends up once in the video folder under the download naming.
            assertEquals(clips, videos.list((d, n) -> n.contains("_tima_")).length);

            // delete one from the recorder
            int before = dc.files().size();
            // A long press on the second item selects it for the delete action.
            row(normal, 1).itemView.performLongClick();
            normal.getView().findViewById(R.id.media_action_delete).performClick();
            ShadowToast.reset();
            ((TimaMsgDialog) ShadowDialog.getLatestDialog()).getPositiveView().performClick();
            assertTrue(DrKit.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals(before - 1, dc.files().size());
            assertEquals(clips - 1, count(normal));

            // back: the recorder leaves playback, then the screen closes
            album.onBackPressed();
            assertTrue(DrKit.await(album::isFinishing, 10000));
            // Playback mode ended before the album finished.
            assertTrue(!"PLAYBACK".equals(dc.mode()));
        } finally {
            dc.stop();
        }
    }

    /**
     * The live screen's local album: a downloaded clip with the recorder's GPS track offers the
     * track, which opens the map player (dials from the clip's fixes), then full screen.
     */
    @Test
    public void localAlbumTrackAndMap() throws Exception {
        DashcamServer dc = device("mstar");
        try {
            PlayActivity play = Robolectric.buildActivity(PlayActivity.class, DrKit.connect(2)).setup().get();
            // Clearing the local album root makes the counts below start from zero.
            MediaUtils.deleteFolder(new File(MediaConfig.getRootPath()));
            File clip = sample(new File(dc.mediaDir(), "SD/Normal"), "F.MOV");
            local(clip, MediaConfig.getInstance().getVideoPath(), System.currentTimeMillis());
            local(sample(new File(dc.mediaDir(), "SD/Photo"), "F.JPG"), MediaConfig.getInstance().getPhotoPath(), System.currentTimeMillis());
            play.findViewById(R.id.btn_local_gallery).performClick();
            MediaListActivity album = Robolectric.buildActivity(MediaListActivity.class, nextStarted()).setup().visible().get();
            List<MediaListFragment> lists = lists(album);
            assertEquals(2, lists.size());
            // One clip in the video list and one photo in the photo list.
            assertTrue(DrKit.await(() -> count(lists.get(0)) == 1 && count(lists.get(1)) == 1, 5000));

            row(lists.get(0), 0).itemView.performClick();
            // Tapping a local clip opens the trace choice panel before any player.
            assertTrue(DrKit.await(() -> album.findViewById(R.id.video_trace_panel).getVisibility() == View.VISIBLE, 10000));
            // No phone trace is recorded in this test, so the phone's trace option stays hidden;
            // videoPlayer records one and sees it.
            assertEquals(View.GONE, album.findViewById(R.id.video_trace_mobile).getVisibility());
            album.findViewById(R.id.video_trace_device).performClick();
            PlayVideoWithMapActivity map = Robolectric.buildActivity(PlayVideoWithMapActivity.class, nextStarted()).setup().visible().get();
            // The map player reads the clip's fixes into HotStatus; this clip has 10.
            assertEquals(10, HotStatus.getPoisStart().size());
            // the car's heading along the north-east track: its true bearing, 42.7°
            assertEquals(42.7, HotStatus.getPoisStart().stream().mapToDouble(p -> p.angle).average().getAsDouble(), 1);
            // the first fix is the clip's start: FILEyyMMdd-HHmmss in the stand-in's names
            String n = clip.getName();
            // Characters 4–9 of the name are yyMMdd and 11–16 are HHmmss (10 is the dash), which
            // are rebuilt as "20yy/MM/dd HH:mm:ss".
            String start = "20" + n.substring(4, 6) + "/" + n.substring(6, 8) + "/" + n.substring(8, 10) + " "
                    + n.substring(11, 13) + ":" + n.substring(13, 15) + ":" + n.substring(15, 17);
            TextView time = map.findViewById(R.id.map_time_label);
            assertTrue(time.getText().toString(), DrKit.await(() -> start.equals(time.getText().toString()), 5000));

            // The dials' visibility is noted before full screen, so the toggle made there can be
            // checked on return.
            int dials = map.findViewById(R.id.speed_dashboard).getVisibility();
            map.clickFullscreen(null);
            Intent landIntent = shadowOf(map).getNextStartedActivityForResult().intent;
            PlayVideoLandActivity land = Robolectric.buildActivity(PlayVideoLandActivity.class, landIntent).setup().visible().get();
            IjkVideoView landVideo = land.findViewById(R.id.video_view);
            // A duration of 0 or more shows the full-screen player has loaded the clip.
            assertTrue(DrKit.await(() -> landVideo.getDuration() >= 0, 5000));
            // the dials shown or hidden in full screen come back to the map screen
            land.clickDashboard(null);
            land.onBackPressed();
            // Robolectric does not pass a result between built activities, so the land screen's
            // result is handed to the map screen here.
            shadowOf(map).receiveResult(landIntent, Activity.RESULT_OK, shadowOf(land).getResultIntent());
            // One tap of the dashboard button in full screen flips the dials on the map screen.
            assertEquals(dials == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, map.findViewById(R.id.speed_dashboard).getVisibility());
        } finally {
            dc.stop();
        }
    }

    /** A recorder photo from the device album: swipe, download, share, delete; a video frame saved to the album. */
    @Test
    public void photoViewer() throws Exception {
        DashcamServer dc = device("mstar");
        try {
            PlayActivity play = Robolectric.buildActivity(PlayActivity.class, DrKit.connect(2)).setup().get();
            play.findViewById(R.id.btn_dr_gallery).performClick();
            MediaListActivity album = Robolectric.buildActivity(MediaListActivity.class, nextStarted()).setup().visible().get();
            ((ViewPager) album.findViewById(R.id.view_pager)).setCurrentItem(2);
            MediaListFragment photos = lists(album).get(2);
            assertTrue(DrKit.await(() -> count(photos) == 2, 10000));
            row(photos, 0).itemView.performClick();
            PlayPhotoActivity viewer = Robolectric.buildActivity(PlayPhotoActivity.class, nextStarted()).setup().visible().get();
            TextView name = viewer.findViewById(R.id.tvPhotoName);
            String first = name.getText().toString();
            ((ViewPager) viewer.findViewById(R.id.photo_view_pager)).setCurrentItem(1);
            // Swiping to the second photo changes the name shown.
            assertTrue(!first.equals(name.getText().toString()));

            View more = viewer.findViewById(R.id.photo_view_top_bar);
            viewer.clickMore(more);
            menu(popupMenu(), "下载");
            assertTrue(toasted("下载成功"));
            viewer.clickMore(more);
            menu(popupMenu(), "分享");
            // Share starts the system chooser.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
            int files = dc.files().size();
            viewer.clickMore(more);
            menu(popupMenu(), "删除");
            ShadowToast.reset();
            ((TimaMsgDialog) ShadowDialog.getLatestDialog()).getPositiveView().performClick();
            assertTrue(toasted("删除成功"));
            assertEquals(files - 1, dc.files().size());
            // After the delete the viewer's pager holds only the remaining photo.
            assertEquals(1, ((ViewPager) viewer.findViewById(R.id.photo_view_pager)).getAdapter().getCount());

            // a frame of a video (as the GIF tools hand it over) is cut by Flide and saved to the album
            File video = video(new File(viewer.getCacheDir(), "v.mp4"), 2);
            MediaItem frame = new MediaItem();
            frame.name = "frame.jpg";
            // The path carries the frame's size and time as a query, which the viewer reads when
            // cutting the frame.
            frame.remotePath = video.getPath() + "?w=160&h=90&time=1000";
            HotStatus.setVideo2Gif(true);
            // The viewer built below gets no intent and reads its single item from HotStatus, with
            // GIF mode turned on just before.
            HotStatus.setSwapData(new ArrayList<>(Collections.singletonList(frame)), 0, false);
            PlayPhotoActivity gif = Robolectric.buildActivity(PlayPhotoActivity.class).setup().visible().get();
            // url is filled in once the frame has been cut.
            assertTrue(DrKit.await(() -> frame.url != null, 10000));
            gif.clickMore(gif.findViewById(R.id.photo_view_top_bar));
            menu(popupMenu(), "保存到本地相册");
            assertTrue(toasted("保存成功"));
            // A file that is there and not empty shows the frame was saved.
            assertTrue(new File(MediaConfig.getInstance().getPhotoPath(), "frame.jpg").length() > 0);
        } finally {
            dc.stop();
        }
    }

    /**
     * A local video with the phone's trace over it: the trace notice, the VIP speed gate, snapshot,
     * next, share of the clip now playing, the VIP frame and GIF gates, delete.
     */
    @Test
    public void videoPlayer() throws Exception {
        DashcamServer dc = device("mstar");
        try {
            PlayActivity play = Robolectric.buildActivity(PlayActivity.class, DrKit.connect(2)).setup().get();
            MediaUtils.deleteFolder(new File(MediaConfig.getRootPath()));
            // A minute in the past; the MOV is 10 s older again, so the MP4 is the newer clip and
            // sorts first.
            long t = System.currentTimeMillis() - 60_000;
            String videos = MediaConfig.getInstance().getVideoPath();
            File mp4 = local(video(new File(play.getCacheDir(), "A.MP4"), 2), videos, t);
            File mov = local(video(new File(play.getCacheDir(), "B.MOV"), 2), videos, t - 10_000);
            long trace = TraceDBKit.startTrace();
            // Five phone fixes 0.5 s apart starting at t cover the start of the MP4, which makes
            // the phone's trace option appear.
            for (int i = 0; i <= 4; i++) {
                TraceLoc loc = new TraceLoc();
                loc.time = t + i * 500;
                loc.lat = 22.54 + i * 0.0001;
                loc.lng = 114.05 + i * 0.0001;
                TraceDBKit.addLoc(trace, loc);
            }
            play.findViewById(R.id.btn_local_gallery).performClick();
            MediaListActivity album = Robolectric.buildActivity(MediaListActivity.class, nextStarted()).setup().visible().get();
            MediaListFragment list = lists(album).get(0);
            assertTrue(DrKit.await(() -> count(list) == 2, 5000));
            row(list, 0).itemView.performClick();
            assertTrue(DrKit.await(() -> album.findViewById(R.id.video_trace_panel).getVisibility() == View.VISIBLE, 10000));
            assertEquals(View.VISIBLE, album.findViewById(R.id.video_trace_mobile).getVisibility());
            // Playing without a trace opens the plain video player, which shows the trace notice.
            album.findViewById(R.id.video_trace_none).performClick();
            PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, nextStarted()).setup().visible().get();
            assertTrue(DrKit.await(() -> player.findViewById(R.id.video_trace_notice).getVisibility() == View.VISIBLE, 10000));

            TextView speed = player.findViewById(R.id.app_video_speed);
            speed.performClick();
            // The speed stays at 1x: the tap is gated and opens the multiple_playback rights
            // screen instead.
            assertEquals("1倍速", speed.getText().toString());
            assertEquals("multiple_playback", shadowOf(player).getNextStartedActivity().getStringExtra("right"));
            // the snapshot is written to DCIM (registering it with the media store fails here:
            // Robolectric's media provider refuses the file path SaveImageUtil inserts)
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            player.findViewById(R.id.btn_snapshot).performClick();
            // list returns null while DCIM does not exist yet, so the null check comes first.
            assertTrue(DrKit.await(() -> dcim.list((d, n) -> n.startsWith("Tima_")) != null
                    && dcim.list((d, n) -> n.startsWith("Tima_")).length > 0, 10000));

            // Next moves to the older clip, the MOV.
            player.findViewById(R.id.app_video_next).performClick();
            TextView title = player.findViewById(R.id.tv_title);
            assertEquals(mov.getName().substring(mov.getName().indexOf("_tima_") + 6), title.getText().toString());
            View more = player.findViewById(R.id.tv_title);
            player.clickMore(more);
            menu(dialogMenu(), "分享");
            // Up to 20 s, as the clip is remuxed before the share starts.
            assertTrue(DrKit.await(() -> shadowOf(player).peekNextStartedActivity() != null, 20000));
            Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // the clip now playing, remuxed to mp4
            String stream = share.getParcelableExtra(Intent.EXTRA_STREAM).toString();
            // The shared stream is the MOV's name with an .mp4 ending.
            assertTrue(stream, stream.endsWith(mov.getName().replace(".MOV", ".mp4")));
            // Each pair is a menu title and the "right" extra of the rights screen its gate opens.
            String[][] gates = {{"逐帧播放", "frame_play"}, {"视频转GIF", "video_to_gif"}};
            for (String[] gate : gates) {
                player.clickMore(more);
                menu(dialogMenu(), gate[0]);
                assertEquals(gate[1], shadowOf(player).getNextStartedActivity().getStringExtra("right"));
            }

            player.clickMore(more);
            menu(dialogMenu(), "删除");
            ShadowToast.reset();
            ((TimaMsgDialog) ShadowDialog.getLatestDialog()).getPositiveView().performClick();
            assertTrue(toasted("删除成功"));
            assertTrue(!mov.exists());
            // Deleting the MOV leaves the player on the remaining MP4.
            assertEquals(mp4.getName().substring(mp4.getName().indexOf("_tima_") + 6), title.getText().toString());
        } finally {
            dc.stop();
        }
    }

    /**
     * The time filter of the local album: one day entry per day of the items, the default range
     * (the last day) returned to the list, and the bounds: from the start to the end of the end minute.
     */
    @Test
    public void timeFilter() throws Exception {
        DashcamServer dc = device("mstar");
        try {
            PlayActivity play = Robolectric.buildActivity(PlayActivity.class, DrKit.connect(2)).setup().get();
            MediaUtils.deleteFolder(new File(MediaConfig.getRootPath()));
            File photo = sample(new File(dc.mediaDir(), "SD/Photo"), "F.JPG");
            String photos = MediaConfig.getInstance().getPhotoPath();
            // start is rounded down to a whole minute, which with this value leaves it at
            // 1,800,000,000,000; end is 2 minutes later.
            long start = 1_800_000_000_000L - 1_800_000_000_000L % 60_000, end = start + 120_000;
            // Two days before, 1 ms before start, start, the last millisecond of the end minute
            // and the first millisecond after it: only start and end + 59,999 lie inside the
            // range.
            long[] times = {start - 2 * 86_400_000L, start - 1, start, end + 59_999, end + 60_000};
            for (long t : times) local(photo, photos, t);
            play.findViewById(R.id.btn_local_gallery).performClick();
            MediaListActivity album = Robolectric.buildActivity(MediaListActivity.class, nextStarted()).setup().visible().get();
            ((ViewPager) album.findViewById(R.id.view_pager)).setCurrentItem(1);
            MediaListFragment list = lists(album).get(1);
            assertTrue(DrKit.await(() -> count(list) == 5, 5000));

            list.getView().findViewById(R.id.media_time_filter).performClick();
            Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
            TimeFilterActivity filter = Robolectric.buildActivity(TimeFilterActivity.class, pick).setup().get();
            // The items fall on two days, so the start day wheel has two entries.
            assertEquals(2, ((WheelPicker) filter.findViewById(R.id.day_start)).getData().size());
            filter.clickFilter(null);
            shadowOf(album).receiveResult(pick, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
            // The default range is the last day, which drops only the item from two days before.
            assertEquals(4, count(list));

            filterResult(album, list, new Intent().putExtra("start", start).putExtra("end", end));
            // The range keeps start through the end of the end minute: 2 of the 5 items.
            assertEquals(2, count(list));
            filterResult(album, list, null);
            // A cancelled filter clears the range and all 5 items are back.
            assertEquals(5, count(list));
        } finally {
            dc.stop();
        }
    }

    /** The local album over three days: a header over each day's items; select all takes the items only. */
    @Test
    public void dayHeaders() throws Exception {
        DashcamServer dc = device("mstar");
        try {
            PlayActivity play = Robolectric.buildActivity(PlayActivity.class, DrKit.connect(2)).setup().get();
            MediaUtils.deleteFolder(new File(MediaConfig.getRootPath()));
            File photo = sample(new File(dc.mediaDir(), "SD/Photo"), "F.JPG");
            long t = 1_800_000_000_000L, day = 86_400_000L;
            // t and t minus one minute share a day header; the other two make a day each.
            for (long time : new long[]{t, t - 60_000, t - day, t - 2 * day}) local(photo, MediaConfig.getInstance().getPhotoPath(), time);
            play.findViewById(R.id.btn_local_gallery).performClick();
            MediaListActivity album = Robolectric.buildActivity(MediaListActivity.class, nextStarted()).setup().visible().get();
            ((ViewPager) album.findViewById(R.id.view_pager)).setCurrentItem(1);
            MediaListFragment list = lists(album).get(1);
            assertTrue(DrKit.await(() -> count(list) == 4, 5000));
            MediaListFragment.MediaAdapter rows = MediaListFragment.getAdapter(list);
            List<String> headers = new ArrayList<>();
            for (int p = 0; p < rows.getItemCount(); p++) {
                // Item rows are skipped; only header rows are bound.
                if (rows.getItemViewType(p) == 0) continue;
                // Header holders are created and bound directly, so headers not yet laid out on
                // screen are read too.
                RecyclerView.ViewHolder h = rows.createViewHolder(list.getView().findViewById(R.id.media_list), rows.getItemViewType(p));
                rows.bindViewHolder(h, p);
                headers.add(((TextView) h.itemView.findViewById(R.id.header_name)).getText().toString());
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            // The headers run newest day first, one per day.
            assertEquals(Arrays.asList(f.format(t), f.format(t - day), f.format(t - 2 * day)), headers);

            row(list, 0).itemView.performLongClick();
            album.clickCheckingAll(null);
            // "已选择4项" counts the 4 items only, not the 3 headers.
            assertTrue(DrKit.await(() -> "已选择4项".equals(((TextView) album.findViewById(R.id.base_title)).getText().toString()), 2000));
        } finally {
            dc.stop();
        }
    }

    /** The main screen's album tab: the local album, filled although the plugin was set up before it existed. */
    @Test
    public void mainScreenAlbum() throws Exception {
        DashcamServer dc = device("mstar");
        try {
            // The connect comes before the main screen, so the plugin is set up before the album
            // files exist.
            DrKit.connect(2);
            MediaUtils.deleteFolder(new File(MediaConfig.getRootPath()));
            local(sample(new File(dc.mediaDir(), "SD/Normal"), "F.MOV"), MediaConfig.getInstance().getVideoPath(), System.currentTimeMillis());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            ((CommonTabLayout) main.findViewById(com.dc.heijian.m.main.R.id.main_tabs)).setCurrentTab(1);
            // The tab's album finds the file added after the plugin was set up: two lists, with
            // one clip in the video list.
            assertTrue(DrKit.await(() -> lists(main).size() == 2 && count(lists(main).get(0)) == 1, 5000));
        } finally {
            dc.stop();
        }
    }
}
