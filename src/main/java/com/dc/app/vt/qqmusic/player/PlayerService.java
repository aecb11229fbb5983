/*
 * Runs a foreground service that plays a song's PCM audio, delivered through the QPlayAuto JNI
 * layer, on an AudioTrack. A background thread watches songId. When play(String) sets it, the
 * thread releases the previous track, asks the native layer to prepare PCM data and media info,
 * and waits for currentPlaySongInfo. It then builds a track and feeds it buffers polled from
 * QPlayAutoJNI.PcmQueue, requesting more packages as the queue drains. Progress and state changes
 * go out as broadcasts on ACTION. QQHandler receives native events and reacts to connection
 * changes, and StopReceiver tears everything down; songId, stopPlayFlag, exitWaitMediaInfo and
 * currentPlaySongInfo are shared between the main thread and the play thread.
 */
package com.dc.app.vt.qqmusic.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dc.app.vt.qqmusic.DisconnectActivity;
import com.dc.app.vt.qqmusic.QQMusicMainActivity;
import com.dc.app.vt.qqmusic.connect.QQConnectManager;
import com.dc.app.vt.qqmusic.constant.Constant;
import com.dc.app.vt.qqmusic.enums.PlayStateEnum;
import com.dc.app.vt.qqmusic.util.LogUtil;
import com.dc.lib.main.common.R;
import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoJNI;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PlayerService extends Service {
    private static final String TAG = "PlayerServiceTag";
    private AudioTrack audioTrack;
    public PlayerBinder playerBinder = new PlayerBinder();
    public Handler messageHandler;
    private Thread playThread;
    /**
     * Song the play thread should start or is playing; null or empty keeps the outer loop idling.
     * Set by play(String), cleared by playExit.
     */
    private String songId;
    /**
     * Once true, the play thread's outer loop returns at its next check; only exitPlay() sets it,
     * and nothing in this class sets it back to false.
     */
    public boolean exitPlay = false;

    //停止播放标志位
    private volatile boolean stopPlayFlag = true;
    //退出请求歌曲信息的等待
    private boolean exitWaitMediaInfo = false;

    public final static String ACTION = "com.dc.heijian.m.vt.qqmusic.PlayReceiver";
    public final static String STOP_PLAY_ACTION = "com.dc.heijian.m.vt.qqmusic.STOP_PLAY_ACTION";

    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }
    public QQHandler qqHandler = new QQHandler();
    private AudioManager audioManager;
    public NotificationManager notificationManager = null;
    /**
     * Audio format of the song being prepared. In this class it is assigned only from the
     * "MediaInfos" extra in onStartCommand (main thread) and read or cleared by the play thread,
     * hence volatile.
     */
    private volatile QPlayAutoArguments.ResponseMediaInfos currentPlaySongInfo;

    /**
     * Kept so the play thread can change the content text and re-notify id 1 when a new song
     * starts.
     */
    public Notification.Builder builder;
    public Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        return playerBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        //开启播放线程
        startPlayer();
        // Native events such as connection state and communication messages are delivered to
        // qqHandler from here on.
        QPlayAutoJNI.SetHandler(qqHandler);
        //注册停止播放广播
        registerStopReceiver();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this);
        builder.setContentText(Player.getInstance().getCurrentPlayName(this));
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_head));
        builder.setSmallIcon(R.drawable.ic_head);
        builder.setTicker("");
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Tapping the notification opens an activity in another package, passing an extra that
        // names the screen to open; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with
        // request code 1.
        String FLAG_ACTIVITY_CLSS = "com.dc.heijian.m.main";
        String FLAG_ACTION_CLASS = "com.dc.heijian.m.main.MessageActivity";
        ComponentName componentName = new ComponentName(FLAG_ACTIVITY_CLSS,FLAG_ACTION_CLASS);
        Intent nfIntent = new Intent();
        nfIntent.putExtra("NOTIFICATION_OPEN_URI","main/qqmusic");
        nfIntent.setComponent(componentName);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, nfIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        // Notification channels are required from Android O; IMPORTANCE_LOW with lights and
        // vibration off keeps song changes silent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("com.dc.app.vt.qqmusic", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("com.dc.app.vt.qqmusic");
        }
        notification = builder.build();
        notification.tickerText=Player.getInstance().getCurrentPlayName(this);
        // Both notify and startForeground use id 1, so the later notify(1, ...) in the play thread
        // updates this same foreground notification.
        notificationManager.notify(1,notification);
        startForeground(1,notification);
        requestAudioFocus();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log(TAG,"onDestroy()");
        // exitPlay stops the play thread and releases the track. Clearing qqHandler also cancels a
        // pending onConnected and the delayed device-info request.
        exitPlay();
        audioManager.abandonAudioFocus(onAudioFocusChangeListener);
        qqHandler.removeCallbacksAndMessages(null);
        if(stopReceiver!=null) {
            unregisterReceiver(stopReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log(TAG,"onStartCommand()");
        // On a sticky restart the intent is null, so the last media info is kept rather than
        // cleared.
        if(intent!=null){
            currentPlaySongInfo=intent.getParcelableExtra("MediaInfos");
        }
        return Service.START_STICKY;
    }
    //回到桌面
    private void home() {
        Intent intent= new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
    //通知界面断开连接
    private void startDisconnectActivityDialog() {
        Intent intent=new Intent(this, DisconnectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startMusicActivity() {
        Intent intent=new Intent(this, QQMusicMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initPlayer(QPlayAutoArguments.ResponseMediaInfos mediaInfos){
        LogUtil.log(TAG,"initPlayer():Frequency:"+mediaInfos.Frequency+",Channel:"+mediaInfos.Channel+",Bit:"+mediaInfos.Bit);
        // The track is sized from the song's own frequency, channel mask and encoding, so every
        // song gets a freshly built track after stopPlay released the old one.
        int minBufferSize = AudioTrack.getMinBufferSize(mediaInfos.Frequency, mediaInfos.Channel, mediaInfos.Bit);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mediaInfos.Frequency, mediaInfos.Channel, mediaInfos.Bit, minBufferSize, AudioTrack.MODE_STREAM);
        /*播放位置标记*/
        audioTrack.setNotificationMarkerPosition(mediaInfos.Frequency / 2);
        audioTrack.play();

    }

    /**
     * The thread runs until exitPlay. Each pass of the outer loop plays one songId, and the inner
     * loop runs while stopPlayFlag is false.
     */
    private void startPlayer(){
        playThread = new Thread(new Runnable() {
            byte[] binData=null;
            @Override
            public void run() {
                while(true) {
                    // Idle polling: with no song selected the thread checks again every 100 ms.
                    if(exitPlay)return;
                    if(TextUtils.isEmpty(songId)){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    Log.d(TAG, "Start play ID:"+songId);
                    // stopPlay sets stopPlayFlag to true and clears the media info, so the flag
                    // must be reset afterwards or the inner loop would never run.
                    stopPlay();
                    stopPlayFlag = false;
                    //初始化播放数据
                    QPlayAutoJNI.InitPCMData(songId);
                    //请求该歌曲的音频参数
                    QPlayAutoJNI.RequestMediaInfo(songId);
                    Log.d(TAG, "playHandler start");
                    sendPlayState(13, 1002, 0,"");
                    // Waits in 1 s steps until media info arrives or play(String) sets
                    // exitWaitMediaInfo to abandon the wait. The flag is reset so the next song's
                    // wait is not skipped.
                    while(currentPlaySongInfo==null&&!exitWaitMediaInfo){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    exitWaitMediaInfo=false;
                    Log.d(TAG, "playHandler end");
                    // If the wait was abandoned without info, the pass ends and the outer loop
                    // immediately starts whatever songId is current.
                    if(currentPlaySongInfo!=null&&currentPlaySongInfo.SongID!=null) {
                        //初始化播放参数
                        initPlayer(currentPlaySongInfo);
                        sendPlayState(13, 1001, 0,"");
                        //更新通知栏状态
                        builder.setContentText(Player.getInstance().getCurrentPlayName(PlayerService.this));
                        notification = builder.build();
                        notificationManager.notify(1,notification);
                        // -1 matches no AudioTrack play state, so the first state seen is always
                        // broadcast.
                        int lastPlayState=-1;
                        while(!stopPlayFlag) {
                            if(TextUtils.isEmpty(songId)){
                                continue;
                            }
                            // The next package requested is one past PCMPackageIndex; after
                            // playExit resets the index to -1, that is package 0.
                            if (requestData(QPlayAutoJNI.PcmQueue)) {
                                LogUtil.log(TAG,"Request PCM data:"+(QPlayAutoJNI.PCMPackageIndex+1));
                                QPlayAutoJNI.RequestPCMData(songId, (QPlayAutoJNI.PCMPackageIndex + 1));
                            }
                            int playState = audioTrack.getPlayState();
                            if(playState!=lastPlayState) {
                                sendPlayState(13, playState, 0,"");
                                lastPlayState=playState;
                            }
                            // While the track is paused or stopped (for example after a focus
                            // loss), the loop sleeps 500 ms and keeps requesting data; an
                            // interrupt from exitPlay ends the song with status 1.
                            if (playState != AudioTrack.PLAYSTATE_PLAYING) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    playExit(1,1,songId);
                                    break;
                                }
                                continue;
                            }
                            binData = QPlayAutoJNI.PcmQueue.poll();
                            // An empty queue is reported as operation 12 and retried after 1 s; an
                            // interrupt during that wait ends the song with status 1.
                            if(binData==null){
                                LogUtil.log(TAG,"binData==null");
                                sendPlayState(12, 0, 0,songId);
                                try {
                                    //等待数据
                                    Thread.sleep(1000);
                                    continue;
                                } catch (InterruptedException e){
                                    playExit(1,1,songId);
                                    e.printStackTrace();
                                }
                                break;
                            }
                            // A zero-length buffer in the queue is the end-of-song marker; status
                            // 0 makes playExit advance to the next song.
                            if (binData.length == 0) {//空数据表示播放结束
                                LogUtil.log(TAG,"播放完成");
                                playExit(1,0,songId);
                                break;
                            }
                            playAudioTrack(binData, 0, binData.length);
                            // After each write, the current queue size is broadcast as arg2.
                            sendPlayState(5, 2, QPlayAutoJNI.PcmQueue.size(),songId);
                        }
                    }


                }
            }
        });
        playThread.start();

    }


    /**
     * The field songId is cleared first, so the outer loop goes idle, while the parameter still
     * carries the finished song into the broadcast. Status 0 means normal completion:
     * Player.next() runs and another playlist page may be fetched. Any other status only stops.
     */
    private void playExit(int playOperation_stop, int status_stop,String songId) {
        this.songId="";
        if(currentPlaySongInfo!=null){
            currentPlaySongInfo.SongDuration=0;
        }
        currentPlaySongInfo=null;
        stopPlayFlag=true;
        // Resetting to -1 makes the next song's first request ask for package 0.
        QPlayAutoJNI.PCMPackageIndex=-1;
        if(status_stop==0){
            Player.getInstance().next();
            requestNextPage();
        }
        sendPlayState(11, playOperation_stop, status_stop, songId);
    }

    /**
     * pause, play and stop all ignore a missing or uninitialized track. play and stop also record
     * PLAY or PAUSE in Constant.playStateEnum, which AUDIOFOCUS_GAIN checks.
     */
    public void pause(){
        if (audioTrack != null&&audioTrack.getState()!= AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.pause();
        }
    }

    public void play(){
        if (audioTrack != null&&audioTrack.getState()!= AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.play();
            Constant.playStateEnum = PlayStateEnum.PLAY;
        }
    }

    /**
     * In MODE_STREAM, write blocks until the data is queued to the track, which paces the play
     * loop to the playback rate.
     */
    public void playAudioTrack(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        if(audioData !=null&&audioData.length>0)
        	audioTrack.write(audioData, offsetInBytes, sizeInBytes);
    }

    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void stop(){
        if (audioTrack != null&&audioTrack.getState()!= AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.stop();
            Constant.playStateEnum = PlayStateEnum.PAUSE;
        }
    }
    /**
     * Does nothing before the first track exists. It ends the inner loop via stopPlayFlag, stops
     * and flushes the track, drops one queued buffer, and releases the track; initPlayer must
     * build a new one before the next write.
     */
    public void stopPlay(){
        if(audioTrack==null)return;
        if(currentPlaySongInfo!=null){
            currentPlaySongInfo.SongDuration=0;
        }
        stopPlayFlag = true;
        currentPlaySongInfo=null;
        if(audioTrack.getState()!= AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.stop();
            audioTrack.flush();
        }
        QPlayAutoJNI.PcmQueue.poll();
        audioTrack.release();
        LogUtil.log(TAG,"stopPlay() audio stopPlay!!!");
    }

    /**
     * Breaks both the media-info wait and the inner loop, so the outer loop's next pass picks up
     * mediaId and restarts from InitPCMData.
     */
    public void play(String mediaId) {
        exitWaitMediaInfo=true;
        stopPlayFlag = true;
        LogUtil.log(TAG,"play(String songId) exitPlay:"+exitPlay);
        this.songId= mediaId;
        //重新开始
        sendPlayState(13, 1003, 0,"");
    }

    public class QQHandler extends Handler{
        /**
         * The private constructor limits creation to code inside this file; the service creates
         * the one instance used with SetHandler.
         */
        private QQHandler() {}

        /** Connect-success steps, run 3 s after success; a failure, an interrupt or onDestroy cancels them. */
        private final Runnable onConnected = new Runnable() {
            @Override
            public void run() {
                QQConnectManager.getInstance().isConnect=true;
                QQConnectManager.getInstance().isAutoDisconnect=true;
                home();
                startMusicActivity();
                // Requests the phone's device info 4 s after the connect steps, 7 s after the
                // success message. removeCallbacks(onConnected) does not cancel this; only
                // onDestroy's removeCallbacksAndMessages does.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 请求手机设备信息
                        QPlayAutoJNI.RequestMobileDeviceInfos();
                    }
                },4000);
            }
        };

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Of the native message codes, only 4 (connection state) and 1 (forwarded) cause any
            // action; the rest are logged or ignored.
            switch (msg.what) {
                case 3://MESSAGE_RECEIVE_SONG_ITEMS
                    LogUtil.log(TAG,"PlayerServiceTag,MESSAGE_RECEIVE_SONG_ITEMS");
                    break;

                case 2://MESSAGE_RECEIVE_DATA
                    LogUtil.log(TAG,"PlayerServiceTag,MESSAGE_RECEIVE_DATA");
                    break;
                case 4://连接状态
                    int connectState = msg.arg1;
                    if(connectState==0){
                        LogUtil.log(TAG,"PlayerServiceTag,CONNECT_STATE_SUCCESS");
                        // Removing before posting means repeated success messages restart the 3 s
                        // delay instead of queueing several runs.
                        removeCallbacks(onConnected);
                        postDelayed(onConnected,3000);
                    }else if(connectState==1){
                        removeCallbacks(onConnected);
                        QQConnectManager.getInstance().isConnect=false;
                        stopPlayFlag = true;
                        LogUtil.log(TAG,"PlayerServiceTag,CONNECT_STATE_FAIL");
                        QPlayAutoJNI.Stop();
                        Player.getInstance().cleanData();
                        if(QQConnectManager.getInstance().isAutoDisconnect) {
                            startDisconnectActivityDialog();
                        }

                    }else if(connectState==2){
                        removeCallbacks(onConnected);
                        QQConnectManager.getInstance().isConnect=false;
                        stopPlayFlag = true;
                        LogUtil.log(TAG,"PlayerServiceTag,CONNECT_STATE_INTERRUPT");
                        QPlayAutoJNI.Stop();
                        Player.getInstance().cleanData();
                        if(QQConnectManager.getInstance().isAutoDisconnect) {
                            startDisconnectActivityDialog();
                        }
                    }
                    break;
                case 1://MESSAGE_RECEIVE_COMM
                    if(messageHandler!=null){
                        // A copy of the message is posted to messageHandler, so it is handled on
                        // that handler's thread; without a handler it is dropped.
                        messageHandler.obtainMessage(msg.what,msg.arg1,msg.arg2,msg.obj).sendToTarget();
                    }
                    LogUtil.log(TAG,messageHandler+",MESSAGE_RECEIVE_COMM");
                    break;
                case 5:
                    break;
                case 7://MESSAGE_RECEIVE_SEARCH_ITEMS
                    LogUtil.log(TAG,"PlayerServiceTag,MESSAGE_RECEIVE_SEARCH_ITEMS");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true only when the queue holds exactly 0, 30 or 60 buffers and none of them is the
     * zero-length end marker. For example, 30 data buffers give true, 45 or 90 give false, and 30
     * buffers ending with the marker give false, because no more packages should follow.
     */
    private boolean requestData(ConcurrentLinkedQueue<byte[]> pcmQueue){
        if(pcmQueue.size()>60||((pcmQueue.size()%30)!=0))return false;
        Object[] binDatas=pcmQueue.toArray();
        if(binDatas.length==0)return true;//空的可以请求数据

        for(int i=0;i<binDatas.length;i++){
            if(((byte[])binDatas[i]).length==0)return false;
        }
        return true;
    }

    public StopReceiver stopReceiver;
    //注册广播
    private void registerStopReceiver() {
        stopReceiver = new StopReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(STOP_PLAY_ACTION);
        registerReceiver(stopReceiver, intentFilter);
    }
    // 发送广播
    private void sendPlayState(int operation, int playState,int datasize,String songId) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        intent.putExtra("what", operation);
        intent.putExtra("arg1", playState);
        intent.putExtra("arg2", datasize);
        intent.putExtra("arg3",songId);
        sendBroadcast(intent);
    }


    /**
     * Both transient losses pause. A full loss stops the track and records PAUSE, so a later
     * AUDIOFOCUS_GAIN does not resume it. Gain resumes only if the recorded state is still PLAY,
     * as after a transient pause.
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener=new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://短暂失去焦点,可降低音量
                    LogUtil.log(TAG,"AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    sendPlayState(13, 1002, 0,"");
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://较短暂的失去焦点
                    LogUtil.log(TAG,"AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                    sendPlayState(13, 1002, 0,"");
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS://失去焦点
                    LogUtil.log(TAG,"AudioManager.AUDIOFOCUS_LOSS");
                    sendPlayState(13, 1002, 0,"");
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtil.log(TAG,"AudioManager.AUDIOFOCUS_GAIN");
                    if (Constant.playStateEnum == PlayStateEnum.PLAY){
                        play();
                        sendPlayState(13, 1001, 0,"");
                    }
                    break;
            }
        }
    };

    private void requestAudioFocus(){
        // Requested once, in onCreate; the result is only logged and playback proceeds either way.
        int result=audioManager.requestAudioFocus(onAudioFocusChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        LogUtil.log(TAG,"requestAudioFocus():"+result);
    }


    /**
     * The interrupt wakes the play thread from any sleep, and the InterruptedException branches
     * then end the song. exitPlay makes the outer loop return at its next check.
     */
    public void exitPlay(){
        exitPlay=true;
        stopPlay();
        if(playThread!=null){
            playThread.interrupt();
            playThread=null;
        }
    }

    /**
     * -1 means there is no usable track; other values are AudioTrack play states.
     */
    public int getPlayState() {
        if(audioTrack!=null&&audioTrack.getState()!= AudioTrack.STATE_UNINITIALIZED)
            return audioTrack.getPlayState();
        else return -1;
    }


    public class StopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 得到对应的action
            String action = intent.getAction();
            // Teardown order: stop playback and the thread, clear the connection flags so no
            // disconnect dialog appears, disconnect and stop the native side, clear player data,
            // then stop the service, which runs onDestroy.
            if (action.equals(STOP_PLAY_ACTION)) {
                stop();
                exitPlay();
                QQConnectManager.getInstance().isConnect=false;
                QQConnectManager.getInstance().isAutoDisconnect=false;
                Constant.FIRST_ASK_NETWORK=true;
                // Each native call has its own catch of Throwable, so a failure in
                // RequestDisconnect, including a native linkage error, still lets Stop, cleanData
                // and stopSelf run.
                try {
                    QPlayAutoJNI.RequestDisconnect();
                } catch (Throwable t) {
                    Log.e("PlayerService", "RequestDisconnect:" + t.getMessage());
                }
                try {
                    QPlayAutoJNI.Stop();
                } catch (Throwable t) {
                    Log.e("PlayerService", "QPlayAutoJNI.Stop():" + t.getMessage());
                }
                Player.getInstance().cleanData();
                stopSelf();
                LogUtil.log(TAG,"StopReceiver");
            }
        }

    }


    /**
     * Fetches the next page of 20 only when fewer items are loaded than the known total. The page
     * index is incremented before the request, so the stored index always names the last page
     * asked for. Tabs 1 and 2 use the same play list state, and other tab values request nothing.
     */
    private void requestNextPage(){
        switch (Player.getInstance().currentPlayTab) {
            case 0://本地音乐
                if (Player.getInstance().getLocalData().size() < Player.getInstance().localCount) {
                    QPlayAutoJNI.RequestPlayList("LOCAL_MUSIC", ++Player.getInstance().localPageIndex, 20);
                }
                break;
            case 1:
                if (Player.getInstance().getPlayData().size() < Player.getInstance().playCount) {
                    QPlayAutoJNI.RequestPlayList(Player.getInstance().playId, ++Player.getInstance().playPageIndex, 20);
                }
                break;
            case 2:
                if (Player.getInstance().getPlayData().size() < Player.getInstance().playCount) {
                    QPlayAutoJNI.RequestPlayList(Player.getInstance().playId, ++Player.getInstance().playPageIndex, 20);
                }
                break;
        }
    }

}
