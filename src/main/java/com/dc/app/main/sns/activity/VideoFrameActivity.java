/*
 * Opens a video in a frame player for viewing frame by frame, and saves the snapshots the player
 * delivers as JPEG files in DCIM. onCreate checks the path, sets up the player and hands it the
 * path. The player calls back with a bitmap, which saveSnapshot writes and adds to the media
 * store. The lifecycle methods pass pause, resume and destroy on to the player.
 */
package com.dc.app.main.sns.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.ijkplayer.TimaFramePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Looks at a video frame by frame (CHECK_FRAME_VIDEO: its path): the frame player opens it paused,
 * with the frame strip and the previous/next frame buttons; a snapshot of the frame on screen is
 * saved to DCIM.
 */
public class VideoFrameActivity extends BaseActivity {

    public static final String EXT_CHECK_FRAME_VIDEO = "CHECK_FRAME_VIDEO";

    private TimaFramePlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoPath = getIntent().getStringExtra(EXT_CHECK_FRAME_VIDEO);
        // Only emptiness is checked here, not whether the file exists.
        if (TextUtils.isEmpty(videoPath)) {
            Toast.makeText(this, "无效的视频文件", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.sns_activity_video_frame);
        // Stays null when onCreate returns early, hence the null checks in the lifecycle methods.
        player = new TimaFramePlayer(this);
        player.setSnapshotListener(new TimaFramePlayer.SnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                saveSnapshot(bitmap);
            }
        });
        player.gesture(true);
        player.show(0);
        player.player(videoPath);
    }

    private void saveSnapshot(Bitmap bitmap) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Tima_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date()) + ".jpg");
        boolean saved = false;
        if (bitmap != null) {
            // DCIM may not exist yet.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // saved follows compress's result, and an IOException leaves it false.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only a file that was written is added to the media store, so the gallery can list it.
        if (saved) {
            MediaUtils.updateMediaStorage(this, file);
        }
        Toast.makeText(this, saved ? "截图已保存到相册" : "截图失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
    }
}
