package com.dc.app.common.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dc.app.common.dr.play.PlayActivity;
import com.dc.lib.dr.res.DRApplication;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.ijkplayer.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.dashcam.DashcamServer;

@RunWith(RobolectricTestRunner.class)
public class DrJobsTest {

    /** Live screen: preview stop and start, record toggle, photo, camera switch, settings. */
    @Test
    public void liveViewControlsEachVariant() {
        DrKit.wifi();
        for (int v = 0; v < 4; v++) {
            DashcamServer dc = DrKit.start(v);
            try {
                Intent live = DrKit.connect(v);
                PlayActivity play = Robolectric.buildActivity(PlayActivity.class, live).setup().get();
                String name = DrKit.DEVICES[v];
                assertTrue(name + " records on entering", DrKit.await(dc::recording, 8000));
                IjkVideoView video = play.findViewById(R.id.video_view);
                assertTrue(name + " preview plays", DrKit.await(video::isPlaying, 8000));
                video.performLongClick();
                assertFalse(video.isPlaying());
                assertEquals(View.VISIBLE, play.findViewById(R.id.img_pre_live).getVisibility());
                DrKit.click(play, R.id.img_pre_live);
                assertTrue(name + " preview again", DrKit.await(video::isPlaying, 8000));

                DrKit.click(play, R.id.btn_record_trigger);
                assertTrue(name + " record stops", DrKit.await(() -> !dc.recording(), 8000));
                int files = dc.files().size();
                DrKit.click(play, R.id.btn_take_photo);
                assertTrue(name + " photo taken", DrKit.await(() -> dc.files().size() > files, 8000));
                if (DrHelper.get().isMultiCam()) {
                    String camera = dc.camera(), url = DrHelper.get().getLiveStreamURL();
                    DrKit.click(play, R.id.im_camera_switch);
                    // qz switches on the phone, by the stream it opens
                    assertTrue(name + " camera switched", DrKit.await(() -> !camera.equals(dc.camera())
                            || !url.equals(DrHelper.get().getLiveStreamURL()), 8000));
                }
                play.clickSettings(null);
                assertTrue(name + " settings open", DrKit.await(() -> shadowOf(play).peekNextStartedActivity() != null, 8000));
                assertTrue(shadowOf(play).getNextStartedActivity().getComponent().getClassName().contains("Settings"));
                DrHelper.get().disConnect();
            } finally {
                dc.stop();
            }
        }
    }

    @Test
    public void bootAndConnectEachVariant() {
        DrKit.wifi();
        for (int v = 0; v < 4; v++) {
            DashcamServer dc = DrKit.start(v);
            try {
                Intent live = DrKit.connect(v);
                assertEquals(DrKit.CODES[v], DRApplication.code());
                assertEquals(PlayActivity.class.getName(), live.getComponent().getClassName());
                DrHelper.get().disConnect();
                assertTrue(DrKit.await(() -> !DrHelper.isDVRConnected(), 5000));
            } finally {
                dc.stop();
            }
        }
    }
}
