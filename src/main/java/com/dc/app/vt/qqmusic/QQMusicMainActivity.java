/*
 * Main playback screen: three pages in a ViewPager with tabs, the previous, next, play and mode
 * controls, and the glue between the QPlayAuto JNI layer, the Player singleton and PlayerService.
 * Once the bound service connects, Player is handed this activity's Handler. Messages with what 1
 * on that handler carry a command code, a request ID and a payload, and parserMobileCommand
 * dispatches them. A device-info request is answered and followed by a request for local music.
 * Playlist replies are merged into Player's lists by setMusicData, which then refreshes the
 * matching fragment. PlayReceiver turns the service's broadcasts into icon changes, list redraws
 * and SendInfo texts. onCreate takes the WiFi locks, the binding and the receiver, and onDestroy
 * gives all of them back.
 */
package com.dc.app.vt.qqmusic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.dc.app.vt.qqmusic.adapter.ViewPagerAdapter;
import com.dc.app.vt.qqmusic.constant.Constant;
import com.dc.app.vt.qqmusic.enums.PlayModeEnum;
import com.dc.app.vt.qqmusic.player.Player;
import com.dc.app.vt.qqmusic.player.PlayerService;
import com.dc.app.vt.qqmusic.util.LogUtil;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.VtBaseActivity;
import com.dc.lib.main.common.R;
import com.google.android.material.tabs.TabLayout;
import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoDeviceInfos;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoMobileDeviceInfos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主页
 */
public class QQMusicMainActivity extends VtBaseActivity implements
        TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener,
        View.OnClickListener {
    private final String TAG = "QQMusicMainActivity";
    /**
     * Same tag value that AgencyActivity and PlayReceiver log under, so all playback logs can be
     * filtered together.
     */
    private final String PLAYER_TAG = "PlayerServiceTag";
    /**
     * WIFI锁
     */
    private WifiManager.MulticastLock multicastLock;
    /**
     * Both locks are created and acquired in allowMulticast during onCreate and released
     * unconditionally in onDestroy, which assumes neither is null.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * 广播接收
     */
    private PlayReceiver playReceiver;
    /**
     * 主发界面viewpager
     */
    private ViewPager viewPager;
    /**
     * 主页tablayout
     */
    private TabLayout tabLayout;
    /**
     * 上一首按钮
     */
    private Button prevBtn;
    /**
     * 下一首按钮
     */
    private Button nextBtn;
    /**
     * 播放:播放/暂停
     */
    private ImageView playImg;
    /**
     * 播放模式
     */
    private ImageView playMode;
    /**
     * 返回
     */
    private RelativeLayout backRl;

    /**
     * Page index kept in step by onPageSelected and onTabReselected; it is read only to pick which
     * fragment to refresh after error 103 (1 rank, 2 radio).
     */
    private int currentTab = 0;

    /**
     * The handler code and PlayReceiver call refreshData, notifyItem and notifyListView directly
     * on the adapter's localFragment, topFragment and radioFragment.
     */
    public ViewPagerAdapter viewPagerAdapter;
    /**
     * Binding completes asynchronously. Until onServiceConnected runs, playerService is null and
     * Player has not been given this activity's handler, so no commands reach parserMobileCommand
     * before then.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            PlayerService.PlayerBinder playerBinder = (PlayerService.PlayerBinder) service;
            playerService = playerBinder.getService();
            Player.getInstance().setPlayerService(playerService);
            Player.getInstance().setMessageHandler(handler);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only this field is cleared; nothing on Player is reset here.
            playerService = null;
        }
    };

    /**
     * 播放服务
     */
    private PlayerService playerService;

    /**
     * 处理DC播放指令
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // Only what 1 is handled: arg1 is the command code, arg2 the request ID and obj the
        // payload. Any other message code is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1: 收到命令
            if (msg.what == 1) {
                LogUtil.log(PLAYER_TAG, "QQMusicMainActivity" + "MESSAGE_RECEIVE_COMM");
                parserMobileCommand(msg.arg1, msg.arg2, msg.obj);
            }
        }
    };


    // 允许接收组播并保持WiFi
    private void allowMulticast() {
        // The WifiManager is taken from the application context rather than the activity, so the
        // system service does not keep a reference to this activity.
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("QPlayAutoDevice.Multicast");
        wifiLock = wifiManager.createWifiLock("QPlayAutoDevice");
        // The multicast lock lets the WiFi stack deliver multicast packets it would otherwise
        // filter. Each lock must be acquired exactly once per onCreate, because onDestroy releases
        // each one exactly once.
        multicastLock.acquire();
        wifiLock.acquire();
    }

    /**
     * 获取应用版本
     *
     * @return
     */
    private String getAppVersion() {
        // Reads this package's versionName; any exception, such as NameNotFoundException, yields
        // an empty string, which is then sent as AppVer.
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 初始化控件
     */
    private void init() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        prevBtn = findViewById(R.id.prev_btn);
        nextBtn = findViewById(R.id.next_btn);
        playImg = findViewById(R.id.play_img);
        playMode = findViewById(R.id.play_mode_img);
        backRl = findViewById(R.id.back_rl);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                getApplicationContext());
        viewPager.setAdapter(viewPagerAdapter);
        // Keeps up to two pages on either side of the current one alive, so the fragments reached
        // through viewPagerAdapter remain created while another tab is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
        setListener();
    }

    /**
     * 处理DC端发送过来的数据
     *
     * @param what   消息发送类型
     * @param reqID  请求ID
     * @param objVal 请求附加数据
     */
    private void parserMobileCommand(int what, int reqID, Object objVal) {
        // Every branch runs inside one try block. A wrong payload type (ClassCastException) or a
        // null field (NullPointerException) is printed and swallowed, so one bad command cannot
        // stop the handler.
        try {
            // Command 1 answers a device-info request using the same reqID. Of the sizes sent, the
            // picture buffer of 500 * 1024 = 512000 bytes falls inside the 50K to 5M range in the
            // comment.
            if (what == 1) {
                QPlayAutoDeviceInfos devInfo = new QPlayAutoDeviceInfos();
                // 版本号
                devInfo.AppVer = getAppVersion();
                // API级别
                devInfo.Ver = "1.3";
                // 网络类型
                devInfo.Network = 1;
                // 品牌
                devInfo.Brand = "车机品牌";
                // 车机型号
                devInfo.Models = "车机型号";
                // 系统类型
                devInfo.OS = "Android";
                // 系统版本
                devInfo.OSVer = Build.VERSION.RELEASE;
                // 车机设置的图片缓冲区大小，范围是50K~5M
                devInfo.PICBufSize = 500 * 1024;
                // 车机设置的歌词缓冲区大小，范围是10K~200K
                devInfo.LRCBufSize = 200 * 1024;
                // 车机设置的音频数据缓冲区大小，范围是500K~5M
                devInfo.PCMBufSize = 1024 * 1024;
                // 返回车机信息和注册命令
                QPlayAutoJNI.ResponseDeviceInfos(reqID, devInfo);
                // The registration result is only logged; local music is requested whether or not
                // registration succeeded.
                int ret = QPlayAutoJNI.RequestRegisterPlayState(0);
                LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,RegisterPlayState:" + ret);

                // 请求本地音乐
                requestMusicData();
            } else if (what == 21) {
                // Command 21 only logs the mobile device's brand, model and MAC.
                QPlayAutoMobileDeviceInfos mobileInfos = (QPlayAutoMobileDeviceInfos) objVal;
                LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,MobileInfo: Brand" + mobileInfos.Brand + ",model:" + mobileInfos.Models + ", mac:" + mobileInfos.Mac);

            } else if (what == 2) {
                // Command 2 is a playlist reply. ParentID is matched case-insensitively by
                // substring in the order LOCAL_MUSIC, RANK, ONLINE_RADIO, so the first match wins.
                // Local replies set localCount; rank and radio replies both set playCount.
                QPlayAutoArguments.ResponsePlayList responsePlayList = (QPlayAutoArguments.ResponsePlayList) objVal;
                // A null ParentID throws on toLowerCase, and the outer catch then drops the whole
                // reply.
                String str_local = ((QPlayAutoArguments.ResponsePlayList) objVal).ParentID;
                if (str_local.toLowerCase().contains(Player.getInstance().LOCAL_MUSIC.toLowerCase())) {
                    Player.getInstance().localCount = responsePlayList.Count;
                } else if (str_local.toLowerCase().contains(Player.getInstance().RANK.toLowerCase())) {
                    Player.getInstance().playCount = responsePlayList.Count;
                } else if (str_local.toLowerCase().contains(Player.getInstance().ONLINE_RADIO.toLowerCase())) {
                    Player.getInstance().playCount = responsePlayList.Count;
                }
                LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,count:" + responsePlayList.Count);

                setMusicData(responsePlayList, str_local);

                // 请求断开连接
            } else if (what == 15) {
                // Commands 15, 12, 10, 11, 8 and 9 are only logged here; this method takes no
                // playback action for them.
                LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DISCONNECT");
                // 请求停止播放
            } else if (what == 12) {
                LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DEVICE_PLAY_STOP");
                // 请求上一首
            } else if (what == 10) {
                LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DEVICE_PLAY_PRE");
                // 请求下一首
            } else if (what == 11) {
                LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DEVICE_PLAY_NEXT");
                // 请求播放
            } else if (what == 8) {
                LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DEVICE_PLAY_PLAY");
                // 请求暂停
            } else if (what == 9) {
                LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,REQUEST_DEVICE_PLAY_PAUSE");
                // 错误
            } else if (what == 23 || what == 22) {
                // Codes 22 and 23 carry a CommandError. Error 110 shows a long toast asking the
                // user to log in. Every other error is logged.
                QPlayAutoArguments.CommandError errorInfo = (QPlayAutoArguments.CommandError) objVal;
                if (errorInfo.ErrorNo == 110) {  //QQ音乐没有登录
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity,QQ音乐没有登录，请到QQ音乐登录!");
                    Toast.makeText(QQMusicMainActivity.this, "QQ音乐没有登录，请到QQ音乐登录!", Toast.LENGTH_LONG).show();
                } else {
                    LogUtil.log(PLAYER_TAG, "QQMusicMainActivity出现错误,命令:" + errorInfo.Command + " 错误号:" + errorInfo.ErrorNo);
                    // For error 103, refreshData runs on the fragment of the page currently shown.
                    // On page 0 nothing beyond the log happens.
                    if (errorInfo.ErrorNo == 103) {
                        if (currentTab == 1) {
                            //排行榜
                            viewPagerAdapter.topFragment.refreshData();
                        } else if (currentTab == 2) {
                            viewPagerAdapter.radioFragment.refreshData();
                            //电台
                        }
                    }
                }
                // 媒体信息，交给播放服务处理
            } else if (what == 5) {
                // Command 5 hands the media info to PlayerService as the MediaInfos extra. Because
                // it goes through startService instead of the binder, it is delivered even if
                // binding has not completed.
                QPlayAutoArguments.ResponseMediaInfos mediaInfos = (QPlayAutoArguments.ResponseMediaInfos) objVal;
                Intent intent = new Intent(QQMusicMainActivity.this, PlayerService.class);
                intent.putExtra("MediaInfos", mediaInfos);
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求音乐数据
     */
    private void requestMusicData() {
        // Sends a request only when Player holds no local songs, so a reconnect with a filled list
        // sends nothing; later pages are not requested from here.
        if (Player.getInstance().getLocalData() == null
                || Player.getInstance().getLocalData().size() <= 0) {
            QPlayAutoJNI.RequestPlayList(Player.getInstance().LOCAL_MUSIC, 0,
                    20);
        }

    }

    /**
     * 设置当前播放模式
     */
    private void setCurrentPlayMode() {
        // Makes the icon match the shared Constant.playModeEnum, which lives beyond this activity.
        // A null value would throw NullPointerException in the switch.
        switch (Constant.playModeEnum) {
            case ORDER:
                playMode.setImageResource(R.drawable.cycle);
                break;
            case SINGLE_CYCLE:
                playMode.setImageResource(R.drawable.single_cycle);
                break;
            case SHUFFLE:
                playMode.setImageResource(R.drawable.shuffle);
                break;
        }
    }

    /**
     * 设置当前播放导航，切换回之前页面
     */
    private void setCurrentPlayTab() {
        // Returns the pager to the page whose list is playing; a value outside 0 to 2 leaves the
        // pager where it is.
        int currentPlayTab = Player.getInstance().currentPlayTab;
        switch (currentPlayTab) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        prevBtn.setOnClickListener(this);
        playImg.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        playMode.setOnClickListener(this);
        backRl.setOnClickListener(this);
    }

    /**
     * 设置播放模式 <br>
     */
    private void setPlayMode() {
        // Cycles ORDER to SINGLE_CYCLE to SHUFFLE and back to ORDER, changing the global mode and
        // the icon together. For example, two taps starting from ORDER end at SHUFFLE.
        switch (Constant.playModeEnum) {
            case ORDER:
                Constant.playModeEnum = PlayModeEnum.SINGLE_CYCLE;
                playMode.setImageResource(R.drawable.single_cycle);
                break;
            case SINGLE_CYCLE:
                Constant.playModeEnum = PlayModeEnum.SHUFFLE;
                playMode.setImageResource(R.drawable.shuffle);
                break;
            case SHUFFLE:
                Constant.playModeEnum = PlayModeEnum.ORDER;
                playMode.setImageResource(R.drawable.cycle);
                break;
        }
    }

    /**
     * The no-argument name overloads Context.bindService; the inner call resolves to the
     * framework's three-argument method. BIND_AUTO_CREATE creates the service if it is not already
     * running.
     */
    public void bindService() {
        Intent intent = new Intent(this, PlayerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * From API 33 the receiver is registered as not exported, so only broadcasts from this app's
     * own UID reach it; older versions use the plain registration.
     */
    public void broadCastReceiverRegister() {
        playReceiver = new PlayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlayReceiver.ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playReceiver, intentFilter);
        }
    }

    /**
     * Previous and next move through Player, then redraw the list of the tab that is playing
     * (Player.currentPlayTab), which may differ from the page on screen.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.prev_btn) {
            Player.getInstance().previous(QQMusicMainActivity.this);
            switch (Player.getInstance().currentPlayTab) {
                case 0:
                    viewPagerAdapter.localFragment.notifyListView();
                    break;
                case 1:
                    viewPagerAdapter.topFragment.notifyListView();
                    break;
                case 2:
                    viewPagerAdapter.radioFragment.notifyListView();
                default:
                    break;
            }

        } else if (view.getId() == R.id.next_btn) {
            Player.getInstance().nextPlay(QQMusicMainActivity.this);
            switch (Player.getInstance().currentPlayTab) {
                case 0:
                    viewPagerAdapter.localFragment.notifyListView();
                    break;
                case 1:
                    viewPagerAdapter.topFragment.notifyListView();
                    break;
                case 2:
                    viewPagerAdapter.radioFragment.notifyListView();
                default:
                    break;
            }
        } else if (view.getId() == R.id.play_img) {
            // Player receives the image and both drawables, so it switches the icon itself.
            Player.getInstance().playPause(QQMusicMainActivity.this, playImg,
                    R.drawable.play, R.drawable.pause);
        } else if (view.getId() == R.id.play_mode_img) {
            setPlayMode();
        } else if (view.getId() == R.id.back_rl) {
            finish();
        }
    }

    /**
     * The order matters. init must run before setCurrentPlayTab and setCurrentPlayMode, which use
     * viewPager and playMode. isMusicPage is cleared before onResume runs, so that check does not
     * immediately close the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qqmusic_activity_main);
        init();
        bindService();
        allowMulticast();
        broadCastReceiverRegister();
        setCurrentPlayTab();
        setCurrentPlayMode();
        Player.getInstance().isMusicPage = false;
        Log.d(PLAYER_TAG, "QQMusicMainActivity onCreate");

    }

    /**
     * Releases everything onCreate took. Releasing a reference-counted WiFi lock that is not held
     * throws, so the release calls must stay paired with allowMulticast.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (playReceiver != null) {
            unregisterReceiver(playReceiver);
        }
        multicastLock.release();
        wifiLock.release();
        unbindService(serviceConnection);
        // Only our own handler is cleared; a newer instance may already have set its handler.
        if (playerService != null && playerService.messageHandler == handler) {
            playerService.setMessageHandler(null);
        }
        // Dropping queued messages keeps a pending command from running against the destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clearing the flag here keeps the onResume that follows a new intent from finishing the
     * activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Player.getInstance().isMusicPage = false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Swiping and programmatic setCurrentItem calls both end here, which keeps currentTab in step
     * for the error-103 handling.
     */
    @Override
    public void onPageSelected(int page) {
        currentTab = page;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Syncs the play/pause icon with Player every time the screen returns. If isMusicPage was set
     * while the screen was away, this screen closes itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        Player.getInstance().playStateView(playImg, R.drawable.play, R.drawable.pause);
        if (Player.getInstance().isMusicPage) {
            finish();
        }
    }

    /**
     * Reselecting a tab does not fire onPageSelected, so currentTab is set here directly.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        currentTab = tab.getPosition();
    }

    /**
     * currentTab is updated through the resulting onPageSelected call, not here.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * 设置音乐数据
     *
     * @param responsePlayList
     * @param ParentID
     */
    @SuppressLint("DefaultLocale")
    public void setMusicData(QPlayAutoArguments.ResponsePlayList responsePlayList,
                             String ParentID) {
        // A null reply or a null PlayList is ignored. The branch is chosen by the same
        // case-insensitive substring test as in parserMobileCommand.
        if (responsePlayList != null && responsePlayList.PlayList != null) {
            if (ParentID.toLowerCase().contains(
                    Player.getInstance().LOCAL_MUSIC.toLowerCase())) { // 本地音乐
                // Local pages accumulate. Page 0 clears the stored list and each later page is
                // appended; for example, page 0 with 20 songs followed by page 1 with 20 songs
                // leaves 40.
                if (responsePlayList.PageIndex == 0) {
                    Player.getInstance().setLocalData(null);
                }
                List localData = new ArrayList<>();
                if (Player.getInstance().getLocalData() != null) {
                    localData.addAll(Player.getInstance().getLocalData());
                }
                localData.addAll(Arrays.asList(responsePlayList.PlayList));
                Player.getInstance().setLocalData(localData);
                viewPagerAdapter.localFragment.refreshData();
            } else if (ParentID.toLowerCase().contains(
                    Player.getInstance().RANK.toLowerCase())) { // 排行榜
                // 获取根目录
                if (responsePlayList.ParentID.equals(Player.getInstance().RANK)) {
                    Player.getInstance().setTopData(Arrays.asList(responsePlayList.PlayList));
                    viewPagerAdapter.topFragment.refreshData();
                    // 获取正在播放界面的列表
                } else {
                    Player.getInstance().setPlayData(Arrays.asList(responsePlayList.PlayList));
                    viewPagerAdapter.topFragment.notifyItem();
                }

            } else if (ParentID.toLowerCase().contains(
                    Player.getInstance().ONLINE_RADIO.toLowerCase())) { // 电台
                // 获取根目录
                if (responsePlayList.ParentID.equals(Player.getInstance().ONLINE_RADIO)) {
                    // Radio follows the same root versus sub-list rule as rank, sharing playData
                    // with it.
                    Player.getInstance().setRadioData(Arrays.asList(responsePlayList.PlayList));
                    viewPagerAdapter.radioFragment.refreshData();
                    // 获取正在播放界面的列表
                } else {
                    Player.getInstance().setPlayData(Arrays.asList(responsePlayList.PlayList));
                    viewPagerAdapter.radioFragment.notifyItem();
                }

            }
        }
    }

    //设置播放按钮图标
    public void setPlay(boolean isPause) {
        // true shows the pause drawable, the same one PlayReceiver sets for state 1001.
        if (isPause) {
            playImg.setImageResource(R.drawable.pause);
        } else {
            playImg.setImageResource(R.drawable.play);
        }
    }


    /**
     * An inner, non-static receiver that touches playImg and viewPagerAdapter of the outer
     * activity, so it must remain registered only between onCreate and onDestroy.
     */
    public class PlayReceiver extends BroadcastReceiver {
        private final String TAG = "PlayerServiceTag";
        public static final String ACTION = "com.dc.heijian.m.vt.qqmusic.PlayReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION)) {
                // Missing extras default to 0. For example, what 11 with neither arg present takes
                // the failure path with arg2 0 and sends the pcm_error text.
                int what = intent.getIntExtra("what", 0);
                int arg1 = intent.getIntExtra("arg1", 0);
                int arg2 = intent.getIntExtra("arg2", 0);
                String arg3 = intent.getStringExtra("arg3");
                // 正在缓冲
                if (what == 12) {
                    QPlayAutoJNI.SendInfo(1,
                            TAG, "正在缓冲数据...");
                    // 播放出错
                } else if (what == 6) {
                    QPlayAutoJNI.SendInfo(1, TAG, "出现错误:" + arg3);
                    // 播放通知
                } else if (what == 13) {
                    if (arg1 == 1001) { // 播放

                        playImg.setImageResource(R.drawable.pause);

                    } else if (arg1 == 1002) { // 暂停
                        playImg.setImageResource(R.drawable.play);
                    } else if (arg1 == 1003) { // 准备
                        viewPagerAdapter.localFragment.notifyListView();

                    }
                    // 播放完成
                } else if (what == 11) {
                    if (arg1 == 0) { // 播放失败
                        if (arg2 == 0) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.pcm_error));
                        } else if (arg2 == 105) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(
                                    R.string.song_not_exist));
                        } else if (arg2 == 106) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.data_error));
                        } else if (arg2 == 109) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.have_not_copyright));
                        } else if (arg2 == 110) {
                            QPlayAutoJNI.SendInfo(1, TAG, context.getResources().getString(R.string.qq_music_not_login));
                        }
                    } else if (arg1 == 1) { // 播放完成
                        // Only automatic completion (arg2 0) redraws the list of the playing tab.
                        if (arg2 == 0) {  //自动播放
                            switch (Player.getInstance().currentPlayTab) {
                                case 0:
                                    viewPagerAdapter.localFragment.notifyListView();
                                    break;
                                case 1:
                                    viewPagerAdapter.topFragment.notifyListView();
                                    break;
                                case 2:
                                    viewPagerAdapter.radioFragment.notifyListView();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // This message is sent for every code-11 broadcast. arg1 1 gives play_complete
                    // and any other value gives play_fail, so a failure with arg2 105 sends two
                    // texts.
                    QPlayAutoJNI.SendInfo(1, TAG, arg1 == 1 ?
                            context.getResources().getString(R.string.play_complete) : context.getResources().getString(R.string.play_fail));

                }

            }
        }

    }
}
