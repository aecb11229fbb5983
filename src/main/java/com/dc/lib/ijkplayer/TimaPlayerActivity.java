/*
 * Plays a list of media items full-screen through TimaPlayerNew. Callers start it with the static
 * play helpers, which pack a Config and a PlayList into the Intent as Parcelables. onCreate reads
 * both extras, configures the player from the Config, registers a local broadcast receiver, then
 * plays the list's current item. The next and previous buttons, and completion when enableAutoNext
 * is set, move the shared PlayList cursor and call playItem again. Other in-process components can
 * close the screen or replace its playlist by broadcast through stop and updatePlayList.
 */
package com.dc.lib.ijkplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.kit.Toast;
import com.dc.lib.main.common.R;

import java.util.ArrayList;
import java.util.List;

public class TimaPlayerActivity extends Activity implements PlayerActionListener {
    public static final String EXT_CONFIG = "config";
    /**
     * Sent and received only through LocalBroadcastManager, so it is delivered within this app's
     * process; receiving it finishes the activity.
     */
    private static final String stopAction = "com.dc.carnet.ijkplayer.TimaPlayerActivity.ACTION_STOP_PLAYER";
    public static final String EXT_PLAY_LIST = "play_list";
    /**
     * Its broadcast carries a whole PlayList under EXT_PLAY_LIST, which replaces the running
     * activity's list.
     */
    private static final String updatePlayListAction = "com.dc.carnet.ijkplayer.TimaPlayerActivity.ACTION_UPDATE_PLAYLIST";

    private TimaPlayerNew player;
    private Config config;
    private PlayList playList;
    private BroadcastReceiver receiver;

    /**
     * A null item comes from an empty playlist, because getCurrent returns null when size is 0; in
     * that case, or with no player, the user sees a toast and the activity closes.
     */
    private void playItem(PlayItem item) {
        if (player == null || item == null) {
            Toast.makeText(this, R.string.player_url_empty, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            player.setTitle(item.title);
            player.play(item.url);
        }
    }

    /**
     * The KitKat check is needed because SYSTEM_UI_FLAG_IMMERSIVE exists only from API 19; the
     * combined flags hide both the status bar and the navigation bar.
     */
    private void enterImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void exitImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Zero clears every system UI flag set above, bringing the bars back.
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    public static Config newConfig() {
        return new Config();
    }

    public static void play(Activity context, PlayItem item) {
        play(context, newConfig(), item);
    }

    /**
     * Wraps the single item in a new list whose currentIdx is 0, so that item plays first.
     */
    public static void play(Activity context, Config config, PlayItem item) {
        PlayList list = new PlayList();
        list.add(item);
        play(context, config, list);
    }

    /**
     * Both extras must be present; onCreate finishes immediately if either one is missing.
     */
    public static void play(Activity context, Config config, PlayList playList) {
        Intent intent = new Intent(context, TimaPlayerActivity.class);
        intent.putExtra(EXT_CONFIG, config);
        intent.putExtra(EXT_PLAY_LIST, playList);
        context.startActivity(intent);
    }

    /**
     * Only the list is swapped; the item now playing keeps playing, and the new list's own
     * currentIdx becomes the base for the next next, previous or auto-next step.
     */
    public static void updatePlayList(Context context, PlayList playList) {
        Intent intent = new Intent(updatePlayListAction);
        intent.putExtra(EXT_PLAY_LIST, playList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void stop(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(stopAction));
    }

    @Override
    public void onBackPressed() {
        // When the player reports that it handled the press, the activity stays open.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null)
            player.onConfigurationChanged(newConfig);
        // Landscape switches to immersive mode and any other orientation leaves it, after the
        // player has been told of the change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterImmersiveMode();
        } else {
            exitImmersiveMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tima_player);
        Intent intent = getIntent();
        config = intent.getParcelableExtra(EXT_CONFIG);
        playList = intent.getParcelableExtra(EXT_PLAY_LIST);

        if (config == null || playList == null) {
            Toast.makeText(this, R.string.player_url_empty, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A failure while building the player is reported as unsupported, and the activity closes
        // before any listener or receiver is set up.
        try {
            player = new TimaPlayerNew(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.not_support, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        player.setActionListener(this);
        player.volumeAndBrightness(config.enableMore);
        player.setRetryTime(config.defaultRetryTime);
        player.gesture(config.enableGesture);
        player.setFullScreenOnly(config.fullScreenOnly);
        player.setShowNavIcon(config.enableNavIcon);
        player.preNext(config.enablePreNext);
        // An empty or null scaleType, which a parcelled Config can carry, falls back to the same
        // "fitParent" value Config uses by default.
        player.setScaleType(TextUtils.isEmpty(config.scaleType) ? "fitParent" : config.scaleType);
        player.onComplete(new Runnable() {
            @Override
            public void run() {
                // config and playList are read when playback completes, not when the callback is
                // created, so a list replaced by broadcast is the one advanced here.
                if (config.enableAutoNext && player != null) {
                    player.refresh();
                    playItem(PlayList.nextItem(playList));
                }
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();
                // The filter below admits only these two actions, so one of the cases always
                // matches.
                switch (act) {
                    case stopAction:
                        finish();
                        break;
                    case updatePlayListAction:
                        playList = intent.getParcelableExtra(EXT_PLAY_LIST);
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter(stopAction);
        filter.addAction(updatePlayListAction);

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // getCurrent clamps the incoming index, so a list of 3 items with currentIdx 7 starts at
        // index 2.
        playItem(PlayList.currentItem(playList));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    public void onNextClicked() {
        if (player != null) {
            player.refresh();
            playItem(PlayList.nextItem(playList));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    public void onPreviousClicked() {
        if (player != null) {
            player.refresh();
            playItem(PlayList.previousItem(playList));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    /**
     * Playback options carried in the launch Intent; the field defaults apply when a caller uses
     * newConfig without changing anything.
     */
    public static class Config implements Parcelable {
        public boolean enableLive = false;  // 是否为直播(默认false)
        public boolean enableAudio = true;  // 是否为纯音频(默认true)
        public boolean enableGesture = true;    // 是否启用手势控制
        public boolean enableAutoNext = true;   // 是否自动连播
        public boolean enableNavIcon = true;    // 是否启用返回按钮
        public boolean enablePreNext = true;    // 是否启用播放列表相关按钮
        public boolean enableMore = true;   // 是否启用更多按钮（亮度和音量）
        public long defaultRetryTime = 5000;    // 重试间隔时间
        public String scaleType = "fitParent";   // 缩放类型
        public boolean fullScreenOnly = false;  // 是否只能全屏播放

        public Config() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (enableLive ? 1 : 0));
            dest.writeByte((byte) (enableAudio ? 1 : 0));
            dest.writeByte((byte) (enableGesture ? 1 : 0));
            dest.writeByte((byte) (enableAutoNext ? 1 : 0));
            dest.writeByte((byte) (enableNavIcon ? 1 : 0));
            dest.writeByte((byte) (enablePreNext ? 1 : 0));
            dest.writeByte((byte) (enableMore ? 1 : 0));
            dest.writeLong(defaultRetryTime);
            dest.writeString(scaleType);
            dest.writeByte((byte) (fullScreenOnly ? 1 : 0));
        }

        public Config(Parcel in) {
            enableLive = in.readByte() != 0;
            enableAudio = in.readByte() != 0;
            enableGesture = in.readByte() != 0;
            enableAutoNext = in.readByte() != 0;
            enableNavIcon = in.readByte() != 0;
            enablePreNext = in.readByte() != 0;
            enableMore = in.readByte() != 0;
            defaultRetryTime = in.readLong();
            scaleType = in.readString();
            fullScreenOnly = in.readByte() != 0;
        }

        public static final Creator<Config> CREATOR = new Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel in) {
                return new Config(in);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };
    }

    /**
     * Holds the items and a cursor into them. The cursor may lie out of range after setCurrentIdx
     * or clear and is clamped whenever an item is read. Cursor access is synchronized on the list
     * instance.
     */
    public static class PlayList implements Parcelable {
        public List<PlayItem> items;
        public int currentIdx;

        public PlayList() {
            items = new ArrayList<>();
            currentIdx = 0;
        }

        public static PlayItem nextItem(PlayList list) {
            return list.advance();
        }

        public static PlayItem currentItem(PlayList list) {
            return list.getCurrent();
        }

        public static PlayItem previousItem(PlayList list) {
            return list.retreat();
        }

        /**
         * Clamps the cursor and stores the clamped value: with 3 items, -2 becomes 0 and 5 becomes
         * 2. An empty list returns null and leaves the cursor untouched.
         */
        private synchronized PlayItem getCurrent() {
            int size = items.size();
            if (size == 0) {
                return null;
            }
            if (currentIdx < 0) {
                currentIdx = 0;
            } else if (currentIdx > size - 1) {
                currentIdx = size - 1;
            }
            return items.get(currentIdx);
        }

        /**
         * Wraps from the last item to the first: with 3 items, index 2 goes to 0 and index 0 goes
         * to 1. On an empty list the cursor is set to 0 and null is returned.
         */
        private synchronized PlayItem advance() {
            int size = items.size();
            if (currentIdx >= size - 1) {
                currentIdx = 0;
            } else {
                currentIdx++;
            }
            return getCurrent();
        }

        /**
         * Wraps from the first item to the last: with 3 items, index 0 goes to 2. On an empty list
         * the cursor becomes -1, and after items are added the next read clamps it to 0.
         */
        private synchronized PlayItem retreat() {
            int size = items.size();
            if (currentIdx <= 0) {
                currentIdx = size - 1;
            } else {
                currentIdx--;
            }
            return getCurrent();
        }

        public synchronized void add(String url, String title) {
            items.add(new PlayItem(url, title));
        }

        public synchronized void add(PlayItem item) {
            items.add(item);
        }

        /**
         * Appends to the existing items without moving the cursor.
         */
        public synchronized void addAll(List<PlayItem> items) {
            this.items.addAll(items);
        }

        /**
         * The cursor keeps its old value; the next read clamps it against the new size.
         */
        public synchronized void clear() {
            items.clear();
        }

        /**
         * The index is not checked here; getCurrent clamps it on the next read.
         */
        public synchronized void setCurrentIdx(int index) {
            currentIdx = index;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The items are written before the index, matching the read order in PlayList(Parcel).
            dest.writeTypedList(this.items);
            dest.writeInt(this.currentIdx);
        }

        public PlayList(Parcel in) {
            // Items are rebuilt through PlayItem.CREATOR, so they arrive as copies in a new list
            // rather than the sender's instances.
            this.items = in.createTypedArrayList(PlayItem.CREATOR);
            this.currentIdx = in.readInt();
        }

        public static final Creator<PlayList> CREATOR = new Creator<PlayList>() {
            @Override
            public PlayList createFromParcel(Parcel source) {
                return new PlayList(source);
            }

            @Override
            public PlayList[] newArray(int size) {
                return new PlayList[size];
            }
        };
    }

    /**
     * A url and title pair; playItem passes both to the player as they are.
     */
    public static class PlayItem implements Parcelable {

        public String url;
        public String title;

        public PlayItem(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The url is written before the title, matching the read order in PlayItem(Parcel).
            dest.writeString(this.url);
            dest.writeString(this.title);
        }

        public PlayItem(Parcel in) {
            this.url = in.readString();
            this.title = in.readString();
        }

        public static final Creator<PlayItem> CREATOR = new Creator<PlayItem>() {
            @Override
            public PlayItem createFromParcel(Parcel source) {
                return new PlayItem(source);
            }

            @Override
            public PlayItem[] newArray(int size) {
                return new PlayItem[size];
            }
        };
    }
}
