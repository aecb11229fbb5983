/*
 * Drives the playlist player activity through its static entry points under Robolectric. play is
 * called from a plain screen, and the intent it starts builds the player. The first test then
 * checks the shown title after next and previous taps, after updatePlayList and after stop. The
 * second test feeds clips of set lengths and runs the main looper up to each clip's end, checking
 * that auto-next moves the title on.
 */
package com.dc.lib.ijkplayer;

import static com.dc.app.common.dr.medialist.AlbumJobsTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dc.lib.main.common.R;

import com.dc.heijian.m.main.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The playlist player has no caller in the app: its public call, as any screen would make it,
 * plays a list, steps through it, takes a new list and is stopped from outside; with auto-next on
 * (the default), it goes on to the next clip when one ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPlayerTest {

    @Test
    public void playsAList() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TimaPlayerActivity.PlayList list = new TimaPlayerActivity.PlayList();
        list.add("/sdcard/a.mp4", "A");
        list.add("/sdcard/b.mp4", "B");
        TimaPlayerActivity.Config config = TimaPlayerActivity.newConfig();
        // Auto-next is off, so the title changes only on the taps below. The wrap from B back to A
        // shows that next cycles past the list's end.
        config.enableAutoNext = false;
        TimaPlayerActivity.play(screen, config, list);

        // The player is built from the intent play started, as the system would launch it.
        TimaPlayerActivity player = Robolectric.buildActivity(TimaPlayerActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView title = player.findViewById(R.id.app_video_title);
        assertEquals("A", title.getText().toString());
        player.findViewById(R.id.app_video_next).performClick();
        assertEquals("B", title.getText().toString());
        player.findViewById(R.id.app_video_next).performClick();
        assertEquals("A", title.getText().toString());

        TimaPlayerActivity.PlayList other = new TimaPlayerActivity.PlayList();
        other.add("/sdcard/c.mp4", "C");
        TimaPlayerActivity.updatePlayList(player, other);
        // Idling the main looper lets any work that updatePlayList queues on the main thread run
        // before the next tap reads the title.
        ShadowLooper.idleMainLooper();
        // With a one-item list, previous lands on that single item, so seeing C shows the new list
        // replaced the old one.
        player.findViewById(R.id.app_video_previous).performClick();
        assertEquals("C", title.getText().toString());

        TimaPlayerActivity.stop(player);
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
    }

    @Test
    public void autoNextWhenAClipEnds() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TimaPlayerActivity.PlayList list = new TimaPlayerActivity.PlayList();
        // The 2 and 3 passed to video line up with the 2000 and 3000 ms clip lengths the loop
        // below expects.
        list.add(video(new File(screen.getCacheDir(), "a.mp4"), 2).getPath(), "A");
        list.add(video(new File(screen.getCacheDir(), "b.mp4"), 3).getPath(), "B");
        TimaPlayerActivity.play(screen, TimaPlayerActivity.newConfig(), list);

        TimaPlayerActivity player = Robolectric.buildActivity(TimaPlayerActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView title = player.findViewById(R.id.app_video_title);
        IjkVideoView video = player.findViewById(R.id.video_view);
        String[] titles = {"A", "B", "A"};
        int[] lengths = {2000, 3000};
        for (int i = 0; i < 2; i++) {
            // Waits until the view reports a duration, so the clip is open before the clock is
            // moved.
            Screens.waitFor("the clip's length", () -> video.getDuration() > 0);
            // Runs the clock to 100 ms short of the clip's end. For clip A that is 2000 - 100 =
            // 1900 ms, so the title is still A; the next 100 ms reach the end and the title
            // becomes B. On the second pass, B's 3000 ms end wraps back to A, the third entry in
            // titles.
            ShadowLooper.idleMainLooper(lengths[i] - 100, TimeUnit.MILLISECONDS);
            assertEquals(titles[i], title.getText().toString());
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(titles[i + 1], title.getText().toString());
        }
    }
}
