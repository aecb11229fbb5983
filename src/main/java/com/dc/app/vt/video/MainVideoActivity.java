/*
 * Lists the device's videos from the MediaStore once the read permission is held, and hands a
 * tapped entry to whichever app plays video. rows and uris are parallel lists filled in the same
 * loop, so the position of a tapped row is also the index of its content URI. The SimpleAdapter
 * reads rows directly, so loadVideos refills that list in place and then notifies. The permission
 * is checked at creation; when it is missing, a later grant reported to onRequestPermissionsResult
 * loads the list then.
 */
package com.dc.app.vt.video;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;

import com.dc.app.vt.video.utils.ByteToMbUtils;
import com.dc.app.vt.video.utils.TimeUtils;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.base.VtBaseActivity;
import com.dc.lib.litepermissions.LitePermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home page's video tile: the phone's videos, newest first, with their length and size. A tap
 * plays one in the phone's video player.
 */
public class MainVideoActivity extends VtBaseActivity {
    private static final String TAG = "MainVideoActivity";
    /**
     * Request code under which the video permission is checked and its result is processed.
     */
    private static final int REQUEST_READ_VIDEO = 1;

    /**
     * Each row map is keyed by "name" and "info", which are bound to the two text lines of the
     * list item. The rows are in the same order as uris.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.tvNoContent));
        // The adapter keeps a reference to rows itself, so clearing and refilling that list and
        // then notifying is enough to update the screen.
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "info"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The read-grant flag lets the player open this content URI with this app's
                // access.
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uris.get(position), "video/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        // Without the permission nothing loads here, and the empty view stays until a grant
        // arrives.
        if (LitePermissions.hasPermissions(this, REQUEST_READ_VIDEO, videoPermission())) {
            loadVideos();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> deniedList, boolean isRejected) {
                // isRejected means the user refused. Any other outcome loads the list.
                if (!isRejected) {
                    loadVideos();
                }
            }
        });
    }

    private static String videoPermission() {
        // From Android 13 (TIRAMISU), media reads use a permission per media type. Older versions
        // use the general storage read permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private void loadVideos() {
        // Cleared first, so a second load, such as the one after a grant, does not list every
        // video twice.
        rows.clear();
        uris.clear();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                row.put("name", cursor.getString(1));
                // Duration and size are formatted by TimeUtils and ByteToMbUtils and joined by
                // four spaces on the second line.
                row.put("info", TimeUtils.formatHourTime(cursor.getLong(2)) + "    " + ByteToMbUtils.getMb(cursor.getLong(3)));
                rows.add(row);
                // The content URI is the collection URI with the row id appended; id 42, for
                // example, gives .../video/media/42. It is added in step with its row, so the
                // indexes keep matching.
                uris.add(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(0)));
            }
        } catch (Exception e) {
            // A failed query is logged and keeps whatever rows were read before the failure.
            Log.e(TAG, "loadVideos: " + e);
        }
        // Runs after a failure too, so the list and the empty view show the cleared or partial
        // data.
        adapter.notifyDataSetChanged();
    }
}
