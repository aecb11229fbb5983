/*
 * Holds playback state shared across screens in one eagerly created instance, and turns play,
 * pause, next and previous requests into calls on a PlayerService. playData is the active queue
 * and playIndex points into it. localData, topData and radioData hold the source lists, and
 * fragments read and write the public index and tab fields directly. play, pre and next(Context)
 * first open AgencyActivity when not connected or QQMusicMainActivity when there is no queue.
 * Otherwise they step playIndex by Constant.playModeEnum and call playSong, which requests album
 * and lyrics data and, once setPlayerService has run, starts the song.
 */
package com.dc.app.vt.qqmusic.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ImageView;

import com.dc.app.vt.qqmusic.AgencyActivity;
import com.dc.app.vt.qqmusic.QQMusicMainActivity;
import com.dc.app.vt.qqmusic.connect.QQConnectManager;
import com.dc.app.vt.qqmusic.constant.Constant;
import com.dc.lib.main.common.R;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.List;
import java.util.Random;

public class Player {

    private static final Player ourInstance = new Player();

    public static Player getInstance() {
        return ourInstance;
    }

    private Player() {
    }

    /**
     * The active queue; it may be the same list object as localData once a fallback assigns it.
     */
    private List<QPlayAutoSongListItem> playData;
    private List<QPlayAutoSongListItem> localData;
    private List<QPlayAutoSongListItem> topData;
    private List<QPlayAutoSongListItem> radioData;
    private PlayerService playerService;
    public final String LOCAL_MUSIC = "LOCAL_MUSIC";
    /**
     * Passed as a list ID to QPlayAutoJNI.RequestPlayList to load the chart list.
     */
    public final String RANK = "RANK";
    public final String ONLINE_RADIO = "ONLINE_RADIO";
    public int playIndex = -1;//当前播放歌曲的下标
    public int localCount = 0;//当前本地列表总数
    public int playCount = 0;//当前播放列表总数
    public int radioIndex = -1;//当前播放电台的下标
    public int topIndex = -1;//当前播放排行榜的下标
    public int currentPlayTab = 0;//当前播放界面 本地音乐0 排行榜1 在线电台2
    public int localPageIndex = 0;//本地音乐下标
    public int playPageIndex = 0;//播放列表下标
    /**
     * ID of the chart whose list was last requested, set by the chart screen.
     */
    public String playId = "";
    public boolean isMusicPage = true;

    /**
     * Restores every index, count and tab to the same defaults as the field initializers and drops
     * all four lists, so later play calls see no queue.
     */
    public void cleanData() {
        playIndex = -1;//当前播放歌曲的下标
        localCount = 0;//当前本地列表总数
        playCount = 0;//当前播放列表总数
        radioIndex = -1;//当前播放电台的下标
        topIndex = -1;//当前播放排行榜的下标
        currentPlayTab = 0;//当前播放界面 本地音乐0 排行榜1 在线电台2
        localPageIndex = 0;//本地音乐下标
        playPageIndex = 0;//播放列表下标
        playId = "";
        setLocalData(null);
        setPlayData(null);
        setTopData(null);
        setRadioData(null);
    }

    /**
     * Returns the current song name, or the no-music string when the index is outside the queue.
     * For example, with 3 songs, playIndex 3 fails because 3 + 1 > 3.
     */
    public String getCurrentPlayName(Context context) {
        if (playData == null || playIndex + 1 > playData.size() || playIndex == -1) {
            return context.getResources().getString(R.string.no_music2);
        } else {
            return playData.get(playIndex).Name;
        }
    }

    public void setLocalData(List<QPlayAutoSongListItem> localData) {
        this.localData = localData;
    }

    public void setTopData(List<QPlayAutoSongListItem> topData) {
        this.topData = topData;
    }

    public void setRadioData(List<QPlayAutoSongListItem> radioData) {
        this.radioData = radioData;
    }

    public void setPlayData(List<QPlayAutoSongListItem> data) {
        this.playData = data;
    }

    public List<QPlayAutoSongListItem> getLocalData() {
        return localData;
    }

    public List<QPlayAutoSongListItem> getTopData() {
        return topData;
    }

    public List<QPlayAutoSongListItem> getRadioData() {
        return radioData;
    }

    public List<QPlayAutoSongListItem> getPlayData() {
        return playData;
    }

    public void setPlayerService(PlayerService service) {
        this.playerService = service;
    }

    public void setMessageHandler(Handler handler) {
        if (playerService != null)
            playerService.setMessageHandler(handler);
    }

    /**
     * 播放当前
     */
    public void play(Context context, ImageView playImg, int playResource, int pauseResource) {
        if (QQConnectManager.getInstance().isConnect) {
            if (Player.getInstance().getPlayData() == null) {
                Intent intent = new Intent();
                intent.setClass(context, QQMusicMainActivity.class);
                context.startActivity(intent);
            } else {
                playPause(context, playImg, playResource, pauseResource);
            }
        } else {
            context.startActivity(new Intent(context, AgencyActivity.class));
        }
    }

    /**
     * 播放当前
     */
    public void playPause(Context context, ImageView playImg, int playResource, int pauseResource) {
        // Returns without changing the icon when no service is set.
        if (playerService == null) {
            return;
        }
        // Falls back to the local list when no queue is set.
        if (playData == null && localData != null && localData.size() > 0) {
            setPlayData(localData);
        }
        // Starts the first song when nothing has been chosen yet (playIndex -1) and broadcasts
        // this with the values 13 and 1002. The play/stop toggle below still runs afterwards.
        if (playData != null && playIndex == -1 && playData.size() > 0) {
            playIndex++;
            QPlayAutoSongListItem si = playData.get(0);
            playSong(si, 0);
            sendPlayState(context, 13, 1002, 0, "");
        }
        if (playData == null || playData.size() == 0) {
            return;
        }
        // 3 = playing
        if (playerService.getPlayState() == 3) {
            playerService.stop();
            playImg.setImageResource(playResource);
        } else {
            playerService.play();
            playImg.setImageResource(pauseResource);
        }
    }

    /**
     * Requests album and lyrics data for the song before playing it. playIndex is only updated
     * when a service is set.
     */
    public void playSong(QPlayAutoSongListItem si, int index) {
        QPlayAutoJNI.RequestAlbumData(si.ID, 0);
        QPlayAutoJNI.RequestLyricData(si.ID, 0, 0);
        if (playerService != null) {
            playerService.play(si.ID);
            playIndex = index;
        }
    }

    public void stop() {
        // Does nothing when no player service is set, like pause and playPause.
        if (playerService != null && playerService.getPlayState() == 3) {
            playerService.stop();
        }
    }

    /**
     * Shows the pause icon only when the service is playing and the connection is up; every other
     * case shows the play icon.
     */
    public void playStateView(ImageView playImg, int playResource, int pauseResource) {
        if (playerService == null) {
            return;
        }
        if (playerService.getPlayState() == 3) {
            if (QQConnectManager.getInstance().isConnect) {
                playImg.setImageResource(pauseResource);
            } else {
                playImg.setImageResource(playResource);
            }
        } else {
            playImg.setImageResource(playResource);
        }
    }

    /**
     * Broadcasts playback changes to a receiver under a fixed action string, passing the values as
     * the extras what, arg1, arg2 and arg3.
     */
    private void sendPlayState(Context context, int playStatus, int val, int playType, String headType) {
        Intent intent = new Intent();
        intent.setAction("com.dc.heijian.m.vt.qqmusic.PlayReceiver");
        intent.putExtra("what", playStatus);
        intent.putExtra("arg1", val);
        intent.putExtra("arg2", playType);
        intent.putExtra("arg3", headType);
        context.sendBroadcast(intent);
    }

    public void pre(Context context) {
        if (QQConnectManager.getInstance().isConnect) {
            if (Player.getInstance().getPlayData() == null) {
                Intent intent = new Intent();
                intent.setClass(context, QQMusicMainActivity.class);
                context.startActivity(intent);
            } else {
                previous(context);
            }
        } else {
            context.startActivity(new Intent(context, AgencyActivity.class));
        }
    }

    public void next(Context context) {

        if (QQConnectManager.getInstance().isConnect) {
            if (Player.getInstance().getPlayData() == null) {
                Intent intent = new Intent();
                intent.setClass(context, QQMusicMainActivity.class);
                context.startActivity(intent);
            } else {
                nextPlay(context);
            }
        } else {
            context.startActivity(new Intent(context, AgencyActivity.class));
        }
    }

    /**
     * 下一首
     */
    public void nextPlay(Context context) {
        // Falls back to the local list only while the local tab (0) owns playback.
        if (playData == null && localData != null && currentPlayTab == 0) {
            setPlayData(localData);
        }
        if (playData != null && playData.size() > 0) {
            switch (Constant.playModeEnum) {
                case ORDER:
                case SINGLE_CYCLE:
                    // Wraps from the last song to the first, in SINGLE_CYCLE mode too. For
                    // example, with 5 songs, index 4 becomes 0 and index 2 becomes 3.
                    if (playIndex == playData.size() - 1) {
                        playIndex = 0;
                    } else {
                        playIndex++;
                    }
                    break;
                case SHUFFLE:
                    playIndex = randomMusic();
                    break;
            }
            // A null context skips the broadcast but still plays the song.
            if (context != null) {
                sendPlayState(context, 13, 1003, 0, "");
            }
            QPlayAutoSongListItem si = playData.get(playIndex);
            playSong(si, playIndex);
        }
    }

    /**
     * 上一首
     */
    public void previous(Context context) {
        if (playData == null && localData != null && currentPlayTab == 0) {
            setPlayData(localData);
        }
        if (playData != null && playData.size() > 0) {
            switch (Constant.playModeEnum) {
                case ORDER:
                case SINGLE_CYCLE:
                    // Wraps backwards. For example, with 5 songs, index 0 becomes 4, index -1
                    // becomes 0, and index 3 becomes 2.
                    if (playIndex == 0) {
                        playIndex = playData.size() - 1;
                    } else if (playIndex == -1) {
                        playIndex = 0;
                    } else {
                        playIndex--;
                    }
                    break;
                case SHUFFLE:
                    playIndex = randomMusic();
                    break;
            }
            sendPlayState(context, 13, 1003, 0, "");
            QPlayAutoSongListItem si = playData.get(playIndex);
            playSong(si, playIndex);
        }
    }

    /**
     * Advances without a context, broadcast or tab fallback. SINGLE_CYCLE has no case here, so the
     * same index is played again.
     */
    public void next() {
        if (playData != null && playData.size() > 0) {
            switch (Constant.playModeEnum) {
                case ORDER:
                    if (playIndex == playData.size() - 1) {
                        playIndex = 0;
                    } else {
                        playIndex++;
                    }
                    break;
                case SHUFFLE:
                    playIndex = randomMusic();
                    break;
            }
            QPlayAutoSongListItem si = playData.get(playIndex);
            playSong(si, playIndex);
        }
    }

    /**
     * 随机播放
     */
    private int randomMusic() {
        int index = 0;
        int range = playData.size();
        if (range > 1) {
            Random r = new Random();
            index = r.nextInt(range);
        }
        return index;
    }

    /**
     * Does nothing when no service is set.
     */
    public void pause() {
        if (playerService != null) {
            playerService.pause();
        }
    }
}
