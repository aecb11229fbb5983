/*
 * Runs an Activity's background work: broadcast receivers, network observers, a RecordPresenter
 * whose IRecordView callbacks it answers, and sign-in, notice, ad and score requests. init must
 * come first and unInit undoes its registrations, while laterInit adds the plugin and sign-in
 * network observers. Half a second after init, on the calling thread's Looper, the presenter is
 * created. A worker thread then runs the device, notice, rule, record score and presenter steps in
 * that order. onPause and onResume keep inBackground current, which defers the mirror score dialog
 * and the notice screen. Notice pictures and ad files are fetched on other threads through
 * NoticeCallback and DownloadCallback.
 */
package com.dc.heijian.m.main.app.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.api.ApiCallback;
import com.dc.heijian.m.main.app.main.api.ApiManager;
import com.dc.heijian.m.main.app.main.api.VtApiManager;
import com.dc.heijian.m.main.app.main.api.request.GetAdInfoListRequest;
import com.dc.heijian.m.main.app.main.api.request.GetVtAdInfoRequest;
import com.dc.heijian.m.main.app.main.api.request.NoticeRequest;
import com.dc.heijian.m.main.app.main.api.request.SignIn4MobileRequset;
import com.dc.heijian.m.main.app.main.api.request.SignIn4VehicleRequest;
import com.dc.heijian.m.main.app.main.api.request.UploadVtAdCountRequest;
import com.dc.heijian.m.main.app.main.api.request.UserTokenRequest;
import com.dc.heijian.m.main.app.main.api.response.GetAdInfoListResponse;
import com.dc.heijian.m.main.app.main.api.response.GetVtAdInfoResponse;
import com.dc.heijian.m.main.app.main.api.response.IsDeviceExceptionResponse;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.app.main.api.response.SignIn4MobileResponse;
import com.dc.heijian.m.main.app.main.api.response.SignIn4VehicleResponse;
import com.dc.heijian.m.main.app.main.api.response.UploadVtAdCountResponse;
import com.dc.heijian.m.main.app.main.function.home.bean.MappingInfo;
import com.dc.heijian.m.main.app.main.function.message.adnew.bean.VtAdInfo;
import com.dc.heijian.m.main.app.main.function.mine.PluginManage;
import com.dc.heijian.m.main.app.main.function.mirror.BluetoothReceiver;
import com.dc.heijian.m.main.app.main.screenprofile.ScreenProfileUtil;
import com.dc.heijian.m.main.app.main.screenprofile.UsbMessageReceiver;
import com.dc.heijian.m.main.app.main.utils.BluetoothUtils;
import com.dc.heijian.m.main.app.main.utils.NoticeKit;
import com.dc.heijian.m.main.app.main.utils.PluginUtils;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.ForegroundServiceHelper;
import com.dc.heijian.m.main.kit.SPUtils;
import com.dc.heijian.m.main.kit.SpecKit;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.kit.WatchDog;
import com.dc.heijian.m.main.lib.common.base.VtBaseActivity;
import com.dc.heijian.m.main.lib.common.device.DevicetokenManage;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.lib.common.network.NetworkMgr;
import com.dc.heijian.m.main.push.PushMsgKit;
import com.dc.heijian.m.main.push.ad.AdDaoImp;
import com.dc.heijian.m.main.push.ad.AdInfo;
import com.dc.heijian.m.main.push.db.DBCarNetHelper;
import com.dc.heijian.m.main.push.db.XOpenHelperManager;
import com.dc.heijian.qiangyou.QyApiManager;
import com.dc.heijian.qiangyou.QyManager;
import com.dc.heijian.user.User;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserVipInfo;
import com.dc.heijian.util.Md5Util;
import com.dc.heijian.util.MobileInfoUtil;
import com.dc.heijian.util.ToastUtils;
import com.dc.lib.dr.res.utils.ReadFlagCache;
import com.dc.lib.statistics.StatisticsSPUtils;
import com.dc.lib.transfer.Server;
import com.dc.lib.transfer.constants.Constant;
import com.dc.lib.transfer.enums.KEY_ENUM;
import com.dc.lib.transfer.receivers.MessageReceiver;
import com.dc.lib.transfer.receivers.ResponseReceiver;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.carnet.mr.a.p.IRecordPresenter;
import com.quarero.carnet.mr.a.p.RecordPresenter;
import com.quarero.carnet.mr.a.v.IRecordView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.ResponseBody;

/**
 * Receives the RecordPresenter's events as its IRecordView: session start and stop, auth begin and
 * result, stream size, Bluetooth name and pin, and the views it asks to inflate.
 */
public class MainHelper implements IRecordView {
    private Activity activity;
    private View topView;
    private AdDaoImp adDao;
    /**
     * True between onPause and onResume; fetchMirrorScore then keeps the score for later and
     * onMrAuthBegin brings MainActivity back in front.
     */
    private boolean inBackground;
    private IRecordPresenter recordPresenter;
    private UsbMessageReceiver usbReceiver;
    private TransferReceiver transferReceiver;
    /**
     * Holds at most one deferred mirror score dialog: a second score while in the background
     * overwrites pendingScore and pendingUrl, and onResume shows it once and clears the flag.
     */
    private boolean pendingScoreDialog = false;
    private String pendingScore;
    private String pendingUrl;
    /**
     * Created with the helper and unregistered in unInit without a null check, so unInit is only
     * valid after init has registered them; Android throws for a receiver that was never
     * registered.
     */
    private final MessageReceiver messageReceiver = new MessageReceiver();
    private final ResponseReceiver responseReceiver = new ResponseReceiver();
    public static final String ACTION_SHOW_NOTICE = "com.dc.heijian.m.main.app.main"
            + ".ACTION_SHOW_NOTICE";
    /**
     * The flag under recordNeedKey is true while a record score fetch has failed and has not yet
     * succeeded or hit its limit; checkRecordPref reads it at the next init to try again.
     */
    private String prefsName = "qy_pref";
    private String recordNeedKey = "key_record_need";
    /**
     * Shared by every signIn4Mobile2 attempt and decremented before each request, so starting from
     * 5 the fifth failed attempt sees 0 and drops signInObserver; a success drops it earlier.
     */
    private int signInRetryCount = 5;
    /**
     * Request codes that onActivityResult uses to tell an overlay permission result from a record
     * permission result.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 0x12C;
    private static final int REQUEST_RECORD_PERMISSION = 0x1ff;
    /**
     * Stream size from onMrParams; openMirrorPlugin picks landscape when width exceeds height,
     * e.g. 1280 by 720, and portrait while both are still 0.
     */
    private int mirrorWidth;
    private int mirrorHeight;
    /**
     * Last onMrAuthResult value, kept so the overlay permission result can still open the mirror
     * plugin once the settings screen returns.
     */
    private boolean authSuccess;
    private static final String TAG = "MainHelper";
    /**
     * showNoticeLazy needs both flags: noticeTimeAllowed is set by the ACTION_SHOW_NOTICE
     * broadcast, noticeDataReady by NoticeCallback.saveNotices, which is why it is
     * package-private.
     */
    private boolean noticeTimeAllowed;
    boolean noticeDataReady;

    /**
     * Both stay null until onBT; unInit only unregisters pairingReceiver when onBT has created
     * one.
     */
    private BroadcastReceiver pairingReceiver;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Only keeps the Activity; nothing is registered and no request is made until init.
     */
    public MainHelper(Activity activity) {
        this.activity = activity;
        bluetoothAdapter = null;
        pairingReceiver = null;
    }

    public void init() {
        initHooks();
        // adDao must exist before a mobile sign-in succeeds, since that callback clears and
        // refills stored ads through it.
        adDao = new AdDaoImp(activity);
        // Records the current main plugin code under main_code in the sp_main_code preferences
        // each time init runs.
        SharedPreferences sp = activity.getSharedPreferences("sp_main_code", Context.MODE_PRIVATE);
        String code = PluginUtils.getMainPluginCode();
        sp.edit().putString("main_code", code).apply();

        // usbReceiver and transferReceiver listen for the same transfer action, so each of them
        // sees every transfer message.
        usbReceiver = new UsbMessageReceiver();
        activity.registerReceiver(usbReceiver, new IntentFilter("com.dc.heijian.transfer.RECEIVE_MESSAGE_ACTION"));
        transferReceiver = new TransferReceiver();
        activity.registerReceiver(transferReceiver, new IntentFilter("com.dc.heijian.transfer.RECEIVE_MESSAGE_ACTION"));
        // The transfer library's own receivers log what the car unit sends and acknowledges.
        activity.registerReceiver(messageReceiver, new IntentFilter(Constant.RECEIVE_MESSAGE_ACTION));
        activity.registerReceiver(responseReceiver, new IntentFilter(Constant.RECEIVE_MESSAGE_RESPONSE_ACTION));

        // App-local broadcasts go through LocalBroadcastManager to localReceiver, which dispatches
        // on the action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SHOW_NOTICE);
        intentFilter.addAction("com.dc.heijian.ACTION_DR_WIFI_CHANGED");
        intentFilter.addAction("com.dc.heijian.ACTION_LOGIN_SUCCESS");
        intentFilter.addAction("com.dc.heijian.ACTION_DR_CONNECTED_BROADCAST");
        intentFilter.addAction("com.dc.heijian.ACTION_DR_CONNECT_HELP");
        LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, intentFilter);
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, normally the main thread; the presenter is created there 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recordPresenter = new RecordPresenter(MainHelper.this);
                // The slower start-up calls run on a plain worker thread; recordPresenter is
                // assigned before this thread starts, so startRecordPresenter sees it set.
                new Thread() {
                    @Override
                    public void run() {
                        long thisTime = System.currentTimeMillis();
                        checkDeviceException();
                        checkNotice2();
                        QyApiManager.getEventRules(activity, null);
                        // A record score left pending by an earlier failed fetch is retried before
                        // the presenter and the transfer server start.
                        checkRecordPref();
                        startRecordPresenter();
                        Log.d(TAG, "Init Thread Time:" + (System.currentTimeMillis() - thisTime));
                    }
                }.start();
            }
        }, 500);
    }

    /**
     * Adds the plugin and sign-in observers; from then on every network update from NetworkMgr
     * runs pluginObserver and signInObserver.
     */
    public void laterInit() {
        NetworkMgr.getInstance().addObserver(pluginObserver);
        NetworkMgr.getInstance().addObserver(signInObserver);
    }

    /**
     * Reverses init and laterInit: receivers and observers are removed, the presenter stopped, the
     * keep-running service stopped, the DB helper released and the transfer server closed.
     */
    public void unInit() {
        releaseHooks();
        if (usbReceiver != null) {
            activity.unregisterReceiver(usbReceiver);
        }
        if (transferReceiver != null) {
            activity.unregisterReceiver(transferReceiver);
        }
        activity.unregisterReceiver(messageReceiver);
        activity.unregisterReceiver(responseReceiver);
        if (pairingReceiver != null) {
            activity.unregisterReceiver(pairingReceiver);
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver);
        // recordObserver is only added after a failed record score fetch, but it is removed here
        // in every case.
        NetworkMgr.getInstance().deleteObserver(recordObserver);
        NetworkMgr.getInstance().deleteObserver(pluginObserver);
        NetworkMgr.getInstance().deleteObserver(signInObserver);
        // doStop is wrapped so that a failure there still lets the service, database and server
        // teardown below run.
        try {
            if (recordPresenter != null) {
                recordPresenter.doStop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "RecordPresenter::doStop() ERROR:" + e.getMessage());
        }
        stopKeepRunning2();
        XOpenHelperManager.releaseHelper(DBCarNetHelper.class);
        Server.getInstance().close();
    }


    public void onPause() {
        inBackground = true;
    }

    public void onResume() {
        inBackground = false;
        // A score that arrived while in the background is shown now, once.
        if (pendingScoreDialog) {
            showScoreDialog(pendingScore, pendingUrl);
            pendingScoreDialog = false;
        }
        // Retries the notice screen, which showNoticeLazy skips while the app is in the
        // background.
        showNoticeLazy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Runs after the overlay settings screen returns; openMirrorPlugin does not check the
            // permission again and opens the plugin when the stored authSuccess is true.
            case REQUEST_OVERLAY_PERMISSION:
                openMirrorPlugin(authSuccess);
                break;
            case REQUEST_RECORD_PERMISSION:
                // The presenter's exceptions, including one from a presenter not yet created, are
                // caught and printed here.
                try {
                    recordPresenter.doActivityResult(requestCode, resultCode, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Handles the five app-local actions registered in init; any other action is only logged.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "mReceiver action: " + action);
            if (ACTION_SHOW_NOTICE.equals(action)) {
                Log.d(TAG, "onReceive Show Notice request:" + inBackground);
                // The time condition is set first, so the notice appears as soon as its data is
                // also ready, here or in a later call.
                noticeTimeAllowed = true;
                showNoticeLazy();
            } else if ("com.dc.heijian.ACTION_DR_WIFI_CHANGED".equals(action)) {
                PluginManage.getAndSyncPluginByServer(context);
            } else if ("com.dc.heijian.ACTION_LOGIN_SUCCESS".equals(action)) {
                // After a login the stored plugin version is cleared before the server sync.
                PluginManage.clearPluginVersion();
                PluginManage.getAndSyncPluginByServer(context);
                //清空声音播报读取标识缓存
                ReadFlagCache.getInstance().clean(context);
            } else if ("com.dc.heijian.ACTION_DR_CONNECTED_BROADCAST".equals(action)) {
                // ACTION_DR_CONNECTED_BROADCAST starts a record score check.
                checkRecordScore();
            } else if ("com.dc.heijian.ACTION_DR_CONNECT_HELP".equals(action)) {
                openConnectHelp();
            }
        }
    };

    /**
     * For network states 0 and 1 it retries the plugin sync only while the last one has not
     * succeeded, and it uploads the screen profile on every such update.
     */
    private NetworkMgr.INetworkObserver pluginObserver = new NetworkMgr.INetworkObserver() {
        @Override
        public void update(int networkState) {
            if (networkState == 0 || networkState == 1) {
                if (!PluginManage.isSyncPluginSucc) {
                    PluginManage.getAndSyncPluginByServer(activity);
                }
                ScreenProfileUtil.uploadProfile(activity);
            }
        }
    };
    /**
     * Passes itself so that signIn4Mobile2's callback can remove it after a success or once the
     * retries run out.
     */
    private NetworkMgr.INetworkObserver signInObserver = new NetworkMgr.INetworkObserver() {
        @Override
        public void update(int networkState) {
            signIn4Mobile2(this);
        }
    };

    /**
     * Added by a failed record score fetch and removed by a later success or a times-over answer;
     * meanwhile network states 0 and 1 retry the check.
     */
    private NetworkMgr.INetworkObserver recordObserver = new NetworkMgr.INetworkObserver() {
        @Override
        public void update(int networkState) {
            if (networkState == 0 || networkState == 1) {
                checkRecordScore();
            }
        }
    };


    /**
     * Only for logged-in users on a device with the 4G plugin ability. A count above 0 flags
     * MSG_ABNORMAL as new and sends the ACTION_UPDATE_PUSH_MSG local broadcast. Failures are left
     * to ApiCallback's defaults.
     */
    private void checkDeviceException() {
        if (!PluginManage.has4gAbility() || !UserManage.getInstance().isLogin()) {
            return;
        }
        UserTokenRequest request = new UserTokenRequest();
        request.userToken = UserManage.getInstance().getUser().userToken;
        ApiManager.getInstance().isDeviceException(request, new ApiCallback<IsDeviceExceptionResponse>
                () {
            @Override
            public void onSuccess(IsDeviceExceptionResponse rs, boolean isCache) {
                if (rs.count > 0) {
                    PushMsgKit.hasNewMsg("MSG_ABNORMAL");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent
                            ("com.dc.heijian.m.main.push.ACTION_UPDATE_PUSH_MSG"));
                }
            }
        });

    }

    /**
     * Asks the notice API for notices matching tags. The tags are the spec; for each installed
     * plugin with a manufacturer, its manufacturer, solution and chip; and for a logged-in user
     * the user name plus "vip" and "vip"+level when VIP info exists, e.g. level 2 gives "vip" and
     * "vip2". It returns at once when NoticeActivity.isTodayNotShown is true. NoticeCallback then
     * downloads the pictures and decides whether to show them.
     */
    private void checkNotice2() {
        if (NoticeActivity.isTodayNotShown(activity)) {
            return;
        }
        NoticeRequest request = new NoticeRequest();
        List<MappingInfo> plugins = PluginUtils.getPlugin(false);
        //规格标签
        request.addTag("spec:" + SpecKit.getSpec());
        for (MappingInfo plugin : plugins) {
            // A plugin without a manufacturer adds none of the three tags, even if its solution or
            // chip is set.
            if (plugin.manufacturer != null) {
                //厂商标签(每个安装的插件都加)
                request.addTag("m:" + plugin.manufacturer);
                //方案标签(防止厂商标签重复)
                request.addTag("sp:" + plugin.solution);
                //芯片标签(防止厂商标签重复)
                request.addTag("ic:" + plugin.icChip);
            }
        }
        User user = UserManage.getInstance().getUser();
        if (user != null) {
            //用户信息标签
            request.addTag("u:" + user.userName);
            UserVipInfo.VipInfo vipInfo = UserManage.getInstance().getVipInfo();
            if (vipInfo != null) {
                //VIP标签
                request.addTag("vip");
                //VIP等级标签
                request.addTag("vip" + vipInfo.level);
            }
        }
        Log.d(TAG, "checkNotice started:" + request);
        ApiManager.getInstance().checkNotice(request, new NoticeCallback(this));
    }


    /**
     * Reads the flag that fetchRecordScore leaves true after a failure; false or missing means
     * nothing is pending.
     */
    private void checkRecordPref() {
        SharedPreferences sp = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sp.getBoolean(recordNeedKey, false)) {
            checkRecordScore();
        }
    }

    /**
     * Stops for good once QyManager reports the mirror limit reached. A logged-in user is
     * identified by user name, anyone else by the account phone from loadMirrorAcct, which may be
     * null.
     */
    private void checkMirrorScore() {
        if (QyManager.isMirrorTimesOver(activity)) {
            return;
        }
        if (UserManage.getInstance().isLogin()) {
            fetchMirrorScore(UserManage.getInstance().getUserName());
        } else {
            loadMirrorAcct();
        }
    }

    /**
     * Same flow as checkMirrorScore, but for the record limit and event, ending in
     * fetchRecordScore.
     */
    private void checkRecordScore() {
        if (QyManager.isRecordTimesOver(activity)) {
            return;
        }
        if (UserManage.getInstance().isLogin()) {
            fetchRecordScore(UserManage.getInstance().getUserName());
        } else {
            loadRecordAcct();
        }

    }

    /**
     * All steps share one try: if doStart throws, the ad fetch and the transfer server start are
     * skipped and a toast is shown instead. Throwable is caught, not only Exception, so an Error
     * from the presenter also ends here.
     */
    private void startRecordPresenter() {
        try {
            recordPresenter.doStart();
            fetchVtAdInfo();
            Log.d(TAG, "onCreate mPresenter.doStart(): ");
            Server.getInstance().startServer(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "RecordPresenter() ERROR:" + e.getMessage());
            ToastUtils.showShortSafe("\u521d\u59cb\u5316\u6295\u5c4f\u670d\u52a1\u5931\u8d25");
        }
    }

    /**
     * Called when a session starts: keeps the app alive with the foreground service, marks a
     * connection in sp_connected_mirror, counts the session and reports the running count for the
     * cached VtAdInfo.
     */
    @Override
    public void onMrStart() {
        Log.d(TAG, "onMrStart() Begin");
        ToastUtils.showShortSafe("\u6295\u5c4f\u5df2\u5f00\u59cb");
        startKeepRunning2();
        SPUtils.getInstance("sp_connected_mirror").put("mirror_connected_key", true);
        //每次投屏成功（并保活）,存储投屏计数到本地（以备联网时上传至服务器）
        try {
            int count = SPUtils.getInstance("sp_vt_mirror").getInt("mrSuccessCount");
            // A read of -1 counts as 0, so -1 becomes 1 and 1 is saved; with 2 saved from two
            // unreported sessions the next value is 3, since only a successful upload resets it.
            count = count == -1 ? 0 : count;
            SPUtils.getInstance("sp_vt_mirror").put("mrSuccessCount", ++count);


            Gson gson = new GsonBuilder().create();
            // The cache may hold an ad's JSON, the text "nothing", or nothing at all. Only a parse
            // that yields an ad object uploads the count; a parse error lands in the catch after
            // the count is already saved.
            String vtAdJsonStr = SPUtils.getInstance().getString("vtAdInfo");
            Log.d(TAG, "onMrConnected vtAdJsonStr:" + vtAdJsonStr);
            VtAdInfo vtAdInfo = gson.fromJson(vtAdJsonStr, VtAdInfo.class);
            if (vtAdInfo != null) {
                uploadVtAdTimes2(count, vtAdInfo.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onMrStart() End");
    }

    /**
     * Ends a session: stops the keep-running service, resets the landscape flag that
     * openMirrorPlugin set, and starts the mirror score check.
     */
    @Override
    public void onMrStop() {
        Log.d(TAG, "onMrStop Begin");
        ToastUtils.showShortSafe("\u6295\u5c4f\u5df2\u7ed3\u675f");
        stopKeepRunning2();
        VtBaseActivity.isOrientationLand = false;
        checkMirrorScore();
        Log.d(TAG, "onMrStop End");
    }

    @Override
    public void onMrConnected() {
    }

    @Override
    public void onMrDisconnected() {
    }

    /**
     * Only stores the size; openMirrorPlugin reads it when the auth result arrives, so the size
     * must come before onMrAuthResult to affect the orientation.
     */
    @Override
    public void onMrParams(int width, int height) {
        Log.e(TAG, "onMrParams w: " + width + " h: " + height);
        this.mirrorWidth = width;
        this.mirrorHeight = height;
    }

    @Override
    public void onIpOk(String ip) {
        //这里因为在init即启动了server,所以忽略
    }

    @Override
    public void onIpFail() {

    }

    /**
     * enable() failures are only logged; the Bluetooth settings screen opens in a new task either
     * way. The pairing request of the car unit's Bluetooth, made from there, is answered with pin.
     */
    @Override
    public void onBT(String btName, String pin) {
        Log.e(TAG, "onBT s:" + btName);
        //make sure bluetooth enable
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        } catch (Exception e) {
            Log.d(TAG, "onBT Can't enable BT:" + e.getMessage());
            e.printStackTrace();
        }
        // A receiver from an earlier onBT is unregistered first, so only the latest name and pin
        // answer pairing requests.
        if (pairingReceiver != null) {
            activity.unregisterReceiver(pairingReceiver);
        }
        registerPairingReceiver(btName, null, pin);
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start in its own task.
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 未配对时，等待蓝牙开启后发起配对
     *
     * @param btName
     * @param btAddress
     */
    private void pairBluetoothDevice(final BluetoothDevice btDevice, String btName, String
            btAddress) {

        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }


        // check paired
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bt : pairedDevices) {
            if (bt.getAddress().equals(btAddress) || bt.getName().equals(btName)) {
                Log.e(TAG, "--device is paired");
                return;
            }
        }
        //如果没有配对，发起配对
        new Thread() {

            @Override
            public void run() {

                while (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.e(TAG, "--BluetoothAdapter.STATE_ON ");
                Log.e(TAG, "--pairBt : ");
                try {
                    BluetoothUtils.createBond(btDevice.getClass(), btDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (uiHandler != null) {
                        Message msg = uiHandler.obtainMessage();
                        msg.arg1 = 0;
                        msg.what = 2;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    private final int modeOne = 1;
    private final int modeTwo = 2;

    /**
     * Created with the helper on the constructing thread's Looper and handed to BluetoothReceiver.
     * A what of 2 opens EmptyActivityForBtDialog, with the failure text when arg1 is 0 and the
     * normal text otherwise.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                Intent intent = new Intent(activity, EmptyActivityForBtDialog.class);
                if (msg.arg1 == 0) {
                    intent.putExtra("msg", activity.getString(R.string.bt_dialog_fail_msg));
                } else {
                    intent.putExtra("msg", activity.getString(R.string.bt_dialog_msg));
                }
                activity.startActivity(intent);
            }
        }
    };

    private BluetoothSocket createReflectSocket(BluetoothDevice mBluetoothDevice) {
        Method m = null;
        try {
            m = mBluetoothDevice.getClass().getMethod("createRfcommSocket", int.class);
            BluetoothSocket s = (BluetoothSocket) m.invoke(mBluetoothDevice, 1);
            return s;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onRequestAlertPermission() {

    }

    /**
     * Brings MainActivity to the front, clearing activities above it, only while in the background
     * and before a successful auth has been recorded.
     */
    @Override
    public void onMrAuthBegin() {
        Log.e(TAG, "onMrAuthBegin  isMainInBackground " + inBackground + " isAuthSuccess " + authSuccess);
        if (inBackground && !authSuccess) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * The result is stored before the permission step because a later round trip through the
     * overlay settings reads it back in onActivityResult.
     */
    @Override
    public void onMrAuthResult(boolean isAuthSuccess) {
        Log.e(TAG, "onMrAuthResult : " + isAuthSuccess + " VtBaseActivity.isLaunched : " +
                VtBaseActivity.isLaunched);
        this.authSuccess = isAuthSuccess;
        requestAlertWindowPermission();
    }

    /**
     * Above API 23 the overlay permission is checked first. If it is granted the plugin opens now;
     * otherwise the settings screen opens for a result and a hint is toasted, worded differently
     * below API 26. At API 23 and below the plugin opens directly, since the comparison is
     * strictly greater than M.
     */
    private void requestAlertWindowPermission() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > Build.VERSION_CODES.M) {
            boolean isHavePermission = canDrawOverlays(activity);
            Log.d(TAG, "requestAlertWindowPermission isHavePermission -------" + isHavePermission);
            if (isHavePermission) {
                openMirrorPlugin(authSuccess);
            } else {
                requestOverlayPermission(REQUEST_OVERLAY_PERMISSION);
                if (sdk < Build.VERSION_CODES.O) {
                    Toast.makeText(activity, "请在\"显示悬浮窗\"选项，选择\"允许\"", Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(activity, "请开启\"允许显示在其他应用上层\"", Toast.LENGTH_LONG).show();
                }
            }

        } else {
            openMirrorPlugin(authSuccess);
        }
    }

    /**
     * Settings.canDrawOverlays on the helper's Activity decides first. Only a false answer tries
     * the hidden isCallingPackageAllowedToDrawOverlays by reflection with this uid and package,
     * and any reflection error keeps false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean canDrawOverlays(Context context) {
        boolean result = Settings.canDrawOverlays(activity);
        if (!result) {
            try {
                Class clazz = Class.forName("android.provider.Settings");
                Method canDrawOverlays = clazz.getDeclaredMethod("isCallingPackageAllowedToDrawOverlays", Context.class, int.class, String.class, boolean.class);
                Object aBoolean = canDrawOverlays.invoke(null, context, android.os.Process.myUid(), context.getPackageName(), false);
                result = Boolean.parseBoolean(aBoolean.toString());
                Log.d(TAG, "isCallingPackageAllowedToDrawOverlays:" + aBoolean.toString());
            } catch (Exception ex) {
                Log.d(TAG, "isCallingPackageAllowedToDrawOverlays: Error:" + ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Shows a non-cancelable dialog with the score in the mirror_success_to_score text. Its
     * positive button opens url, URL-encoded as the url parameter, in the app's h5 page; an
     * encoding or open error is only printed.
     */
    private void showScoreDialog(String score, final String url) {
        Dialog dialog = new TimaMsgDialog.Builder(activity).setMsg(String.format(activity
                .getString(R.string.mirror_success_to_score), score))
                .setNegativeButton(activity.getString(R.string.cancel), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface iface, int which) {
                                iface.dismiss();
                            }
                        }).setPositiveButton(activity.getString(R.string.click_get_score), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface iface, int which) {
                                iface.dismiss();
                                try {
                                    Small.openUri("h5/main?url=" + URLEncoder.encode(url, "utf-8"),
                                            activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Unlike the mirror score, the record score is shown at once through
     * QyRecordScoreDialogActivity, with no background check.
     */
    private void openRecordScoreDialog(String score, final String displayUrl) {
        Intent it = new Intent(activity, QyRecordScoreDialogActivity.class);
        it.putExtra(QyRecordScoreDialogActivity.KEY_SCORE, score);
        it.putExtra(QyRecordScoreDialogActivity.KEY_URL, displayUrl);
        activity.startActivity(it);
    }

    /**
     * The fetch goes ahead with a null phone when the account lookup fails, so the request still
     * carries the IMEI.
     */
    private void loadMirrorAcct() {
        QyApiManager.getAcctInfo(activity, new QyApiManager.AcctInfoListener() {
            @Override
            public void onSuccess(String phone) {
                fetchMirrorScore(phone);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                fetchMirrorScore(null);
            }
        });
    }

    /**
     * As loadMirrorAcct, but continues to fetchRecordScore.
     */
    private void loadRecordAcct() {
        QyApiManager.getAcctInfo(activity, new QyApiManager.AcctInfoListener() {
            @Override
            public void onSuccess(String phone) {
                fetchRecordScore(phone);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                fetchRecordScore(null);
            }
        });
    }

    /**
     * In the background the score and display URL are kept for onResume. Mirror times are
     * counted in both cases. Failures are dropped and not retried.
     */
    private void fetchMirrorScore(String phone) {
        String imei = QyManager.getIMEI(activity);
        QyApiManager.getScoreByEvent(activity, imei, phone, "3", new QyApiManager
                .EventScoreListener() {
            @Override
            public void onSuccess(String score, String displayUrl) {
                if (inBackground) {
                    pendingScoreDialog = true;
                    pendingScore = score;
                    // The URL is rebuilt when stored, so onResume passes it to showScoreDialog as
                    // is.
                    pendingUrl = QyApiManager.rebuildUrl(displayUrl);
                } else {
                    displayUrl = QyApiManager.rebuildUrl(displayUrl);
                    showScoreDialog(score, displayUrl);
                }
                // Counts a shown or deferred score toward the mirror limit that checkMirrorScore
                // tests.
                QyManager.addMirrorTimes(activity);
            }

            @Override
            public void onTimesOver() {
                QyManager.setMirrorTimesToOver(activity);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
            }
        });
    }

    /**
     * Success and times-over both end the retry state: recordObserver is removed and the flag
     * cleared. A failure adds recordObserver and sets the flag, so the next network update in
     * state 0 or 1, or the next init, tries again.
     */
    private void fetchRecordScore(String phone) {
        String imei = QyManager.getIMEI(activity);
        QyApiManager.getScoreByEvent(activity, imei, phone, "1", new QyApiManager
                .EventScoreListener() {
            @Override
            public void onSuccess(String score, String displayUrl) {
                displayUrl = QyApiManager.rebuildUrl(displayUrl);
                openRecordScoreDialog(score, displayUrl);
                QyManager.addRecordTimes(activity);
                NetworkMgr.getInstance().deleteObserver(recordObserver);
                SharedPreferences sp1 = activity.getSharedPreferences(prefsName, Context
                        .MODE_PRIVATE);
                sp1.edit().putBoolean(recordNeedKey, false).apply();
            }

            @Override
            public void onTimesOver() {
                QyManager.setRecordTimesToOver(activity);
                NetworkMgr.getInstance().deleteObserver(recordObserver);
                SharedPreferences sp = activity.getSharedPreferences(prefsName, Context
                        .MODE_PRIVATE);
                sp.edit().putBoolean(recordNeedKey, false).apply();
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                NetworkMgr.getInstance().addObserver(recordObserver);
                SharedPreferences sp = activity.getSharedPreferences(prefsName, Context
                        .MODE_PRIVATE);
                sp.edit().putBoolean(recordNeedKey, true).apply();
            }
        });
    }

    /**
     * Synchronized because onResume and localReceiver call it on the main thread while saveNotices
     * calls it from a notice download thread. The notice opens at most once per helper, because
     * noticeShown is set only when NoticeActivity is started; a skip because of the background or
     * a lack of notices lets a later call try again.
     */
    synchronized void showNoticeLazy() {
        Log.d(TAG, "showNoticeLazy, data=" + noticeDataReady + ", " + " time="
                + noticeTimeAllowed + ", isNoticeShown=" + noticeShown);
        if (noticeShown) {
            // already shown
            Log.d(TAG, "showNoticeLazy, already shown, skip");
            return;
        }
        if (noticeDataReady && noticeTimeAllowed) {
            if (WatchDog.isAppInRealtimeBackground()) {
                Log.d(TAG, "showNoticeLazy App Running in background, dot not show NoticeActivity");
                return;
            }
            if (NoticeKit.hasNotice()) {
                noticeShown = true;
                activity.startActivity(new Intent(activity, NoticeActivity.class));
            }
        }
    }

    private boolean noticeShown;

    /**
     * Registers this phone with the server, sending the device serial, app version, brand and
     * model joined with no separator ("Foo" and "Bar1" give "FooBar1"), OS version and package. It
     * also sends the user name ("" when logged out), the stored mi_push_regId and, when known, the
     * last location. A success saves the device token, drops the observer, clears the stored start
     * page and fetches ads for the new token. A failure drops the observer only once the retry
     * count reaches 0.
     */
    private void signIn4Mobile2(final NetworkMgr.INetworkObserver observer) {
        signInRetryCount--;
        SignIn4MobileRequset requset = new SignIn4MobileRequset();
        requset.deviceSeriesNo = MobileInfoUtil.getDeviceSeriesNo(activity);
        requset.apkVersion = MobileInfoUtil.getClientVersion(activity);
        requset.deviceModuleType = Build.BRAND + Build.MODEL;
        requset.deviceOsType = "ANDROID";
        requset.deviceOsVersion = Build.VERSION.RELEASE;
        requset.packageName = activity.getPackageName();
        User user = UserManage.getInstance().getUser();
        requset.userName = user == null ? "" : user.userName;
        requset.regId = SPUtils.getInstance("main_sp_name").getString("mi_push_regId");
        Log.d(TAG, "signIn4Mobile > mi_push_regId: " + requset.regId);
        Location location = MobileInfoUtil.getLastKnownLocation(activity, false);
        Log.d(TAG, "location:" + location);
        if (location != null) {
            requset.latitude = String.valueOf(location.getLatitude());//结果是纬度
            requset.longitude = String.valueOf(location.getLongitude());//结果是经度
        }
        ApiManager.getInstance().signIn4Mobile(requset, new ApiCallback<SignIn4MobileResponse>() {
            @Override
            public void onSuccess(SignIn4MobileResponse rs, boolean isCache) {
                DevicetokenManage.getInstance().saveDeviceToken(rs.token);
                NetworkMgr.getInstance().deleteObserver(observer);
                Log.e(TAG, "token saved");
                try {
                    // A failure here is printed and does not stop the ad fetch that follows.
                    adDao.delStartPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fetchAdInfoList(rs.token);
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                Log.e(TAG, "signIn4Mobile, retryCount:" + signInRetryCount + "onFailed : " + rs
                        .returnErrMsg);
                if (signInRetryCount <= 0) {
                    NetworkMgr.getInstance().deleteObserver(observer);
                }
            }
        });
    }

    /**
     * The ads for the device token; each replaces the stored one of its id. LaunchActivity shows
     * the start page's.
     */
    private void fetchAdInfoList(String token) {
        GetAdInfoListRequest request = new GetAdInfoListRequest();
        request.token = token;
        ApiManager.getInstance().getAdInfoList(request).enqueue(new retrofit2.Callback<GetAdInfoListResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GetAdInfoListResponse> call,
                                   retrofit2.Response<GetAdInfoListResponse> res) {
                // A null body or list stores nothing; a failed call is only logged.
                if (res.body() != null && res.body().adinfoList != null) {
                    for (AdInfo ad : res.body().adinfoList) {
                        adDao.addAdInfo(ad);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GetAdInfoListResponse> call, Throwable t) {
                Log.e(TAG, "getAdInfoList failed: " + t);
            }
        });
    }

    /**
     * Handles transfer messages by their key extra: keys starting with CAR_LOG are ignored,
     * CAR_SIGN starts the vehicle sign-in and CAR_AD syncs the cached VtAdInfo. A missing bundle
     * or an empty key does nothing.
     */
    public class TransferReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dc.heijian.transfer.RECEIVE_MESSAGE_ACTION".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String key = bundle.getString("key");
                    if (!TextUtils.isEmpty(key)) {
                        // Log keys are matched by prefix and dropped before any other check.
                        if (key.startsWith(KEY_ENUM.CAR_LOG.toString())) {
                            return;
                        }
                        if (key.equals(KEY_ENUM.CAR_SIGN.toString())) {
                            Log.d(TAG, KEY_ENUM.CAR_SIGN.toString());
                            String json = bundle.getString("message");
                            handleSignIn4Vehicle(json);
                        } else if (key.equals(KEY_ENUM.CAR_AD.toString())) {
                            // message carries the ad JSON the other side holds. When the phone's
                            // non-empty cache differs from it, the cached JSON is sent back and,
                            // for a parsable ad, its file too.
                            String json = bundle.getString("message");
                            //加载车机广告缓存
                            String vtAdJsonStr = SPUtils.getInstance()
                                    .getString("vtAdInfo");
                            Log.e(TAG, "onReceive json = " + json);
                            Gson gson = new GsonBuilder().create();
                            VtAdInfo vtAdInfo = null;
                            try {
                                vtAdInfo = gson.fromJson(vtAdJsonStr, VtAdInfo.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //将缓存的VtAdInfo信息传递给车机
                            if (!TextUtils.isEmpty(vtAdJsonStr) && !vtAdJsonStr.equals(json)) {
                                Server.getInstance().sendMessage(KEY_ENUM.MOBILE_TO_VT_ADMSG
                                        .toString(), vtAdJsonStr);
                                if (vtAdInfo != null) {//若广告缓存信息不为空
                                    //传递广告文件给车机
                                    if (!"nothing".equals(vtAdJsonStr)) {
                                        // The file key and path must match what fetchVtAdInfo
                                        // writes: mediaSource ".../clip.mp4" gives key
                                        // MOBILE_TO_VT_ADFILE + "|vtAd.mp4" and the file
                                        // vtAdFile/vtAd.mp4 in the files dir.
                                        String mediaSource = vtAdInfo.mediaSource;
                                        mediaSource = adSuffix(mediaSource);
                                        String dirPath = activity.getApplicationContext()
                                                .getFilesDir().getAbsolutePath() + "/vtAdFile" +
                                                File.separator;
                                        Log.e(TAG, "onReceive path+suffix = " + dirPath + "vtAd"
                                                + mediaSource + " isExist = " + new File(dirPath +
                                                "vtAd" + mediaSource).exists());
                                        Server.getInstance().sendFile(KEY_ENUM
                                                .MOBILE_TO_VT_ADFILE.toString
                                                        () + "|vtAd" + mediaSource, dirPath +
                                                "vtAd" + mediaSource);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The message is parsed into the request as is, and unparsable or null JSON ends here.
     * solutionProvider is kept in the statistics preferences, where fetchVtAdInfo reads it as the
     * partner code; the server's answer is only logged.
     */
    private void handleSignIn4Vehicle(String json) {
        Gson gson = new Gson();
        SignIn4VehicleRequest signIn4VehicleRequest = null;
        try {
            signIn4VehicleRequest = gson.fromJson(json, SignIn4VehicleRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (signIn4VehicleRequest == null) {
            return;
        }
        String solutionProvider = signIn4VehicleRequest.solutionProvider;
        StatisticsSPUtils.putValue(activity, "solutionProvider", solutionProvider);
        VtApiManager.getInstance().signIn4Vehicle(signIn4VehicleRequest, new ApiCallback<SignIn4VehicleResponse>() {
            @Override
            public void onSuccess(SignIn4VehicleResponse rs, boolean isCache) {
                Log.d(TAG, "getSign4Vehicle: onSuccess");
            }
        });
    }

    /**
     * The extension of the file a URL names, dot included: ".mp4" for ".../clip.mp4?sign=1"; "" when
     * its name has none.
     */
    static String adSuffix(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // lastIndexOf keeps only the last extension: "a.tar.gz" gives ".gz".
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * Asks for the current VtAdInfo, sending the stored lat as x, the stored lon as y and the
     * solution provider as partner code, with fixed defaults when a coordinate or the code is
     * missing. A returned ad is cached as JSON under vtAdInfo.
     */
    private void fetchVtAdInfo() {
        //获取广告信息
        GetVtAdInfoRequest request = new GetVtAdInfoRequest();
        request.y = StatisticsSPUtils.getValue(activity, "lon");
        request.x = StatisticsSPUtils.getValue(activity, "lat");
        request.partnerCode = StatisticsSPUtils.getValue(activity, "solutionProvider");
        Log.e(TAG, "getVtAdInfo --------request.x = " + request.x + "  y = " + request.y + " code " +
                "= " + request.partnerCode);
        // Either coordinate missing replaces both, so a stored lat with no lon is not used.
        if (TextUtils.isEmpty(request.x) || TextUtils.isEmpty(request.y)) {
            request.x = "30.5291450367";
            request.y = "104.0405273438";
        }
        if (TextUtils.isEmpty(request.partnerCode)) {
            request.partnerCode = "D007";
        }
        ApiManager.getInstance().getVtAdInfo(request, new ApiCallback<GetVtAdInfoResponse>() {

            @Override
            public void onSuccess(GetVtAdInfoResponse rs, boolean isCache) {
                Log.e(TAG, "onSuccess --------rs.data = " + rs.data);
                VtAdInfo vtAdInfo = rs.data;
                if (vtAdInfo != null) {
                    Gson gson = new Gson();
                    String infoStr = gson.toJson(vtAdInfo);
                    Log.e(TAG, "infoStr = " + infoStr);
                    String vtAdJsonStr = SPUtils.getInstance().getString("vtAdInfo");
                    VtAdInfo oldVtAdInfo = null;
                    //如果缓存的VtAdInfo为空或当前广告地址mediaSource和上次不同
                    Gson gson1 = new GsonBuilder().create();
                    try {
                        oldVtAdInfo = gson1.fromJson(vtAdJsonStr, VtAdInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same name scheme as TransferReceiver: the files dir, then vtAdFile, then
                    // vtAd plus the URL's extension, e.g. vtAd.mp4.
                    String path = activity.getApplicationContext().getFilesDir()
                            .getAbsolutePath() + File.separator + "vtAdFile" + File
                            .separator;
                    path += "vtAd" + adSuffix(vtAdInfo.mediaSource);
                    boolean isExist1 = new File(path).exists();
                    // The file is downloaded again when nothing was cached, the media URL changed
                    // or the file is gone. A cached "nothing" does not parse, so in that case only
                    // a missing file triggers a download.
                    if (TextUtils.isEmpty(vtAdJsonStr) || (oldVtAdInfo != null && !oldVtAdInfo
                            .mediaSource.equals(vtAdInfo.mediaSource)) || !isExist1) {
                        downloadFile2(path, vtAdInfo.mediaSource);
                    }
                    // The new JSON replaces the cache whether or not a download was started.
                    SPUtils.getInstance().put("vtAdInfo", infoStr);
                } else {
                    // "nothing" marks that the server returned no ad, as distinct from an empty
                    // cache; TransferReceiver and onMrStart read this value.
                    SPUtils.getInstance().put("vtAdInfo", "nothing");
                }
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                Log.e(TAG, "onFailed rs = " + rs.returnErrMsg);
            }
        });
    }

    private void connectA2dp(final BluetoothDevice btDevice) {
        Log.e(TAG, " start btSocket.connect()---");
        bluetoothAdapter.getProfileProxy(activity, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                Log.e(TAG, " onServiceConnected---");
                Method connect = null;
                try {
                    connect = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice
                            .class);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    Log.e(TAG, " NoSuchMethodException---" + e.getMessage());
                }
                try {
                    connect.setAccessible(true);
                    connect.invoke((BluetoothA2dp) proxy, btDevice);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    Log.e(TAG, " IllegalAccessException---" + e.getMessage());
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    Log.e(TAG, " InvocationTargetException---" + e.getMessage());
                }
            }
        }, BluetoothProfile.A2DP);
    }

    private void connectRfcommSocket(final BluetoothDevice btDevice) {
        Log.e(TAG, " start btSocket.connect()---");
        BluetoothSocket btSocket;
        UUID uuid = UUID.fromString("0000110A-0000-1000-8000-00805F9B34FB");
        try {
            btSocket = btDevice.createRfcommSocketToServiceRecord(uuid);
            btSocket.connect();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, " IOException : " + e.getMessage());
        }
    }

    /**
     * Builds a BluetoothReceiver for the name, address and pin, which reports through uiHandler,
     * and registers it for ACTION_PAIRING_REQUEST; onBT passes a null address.
     */
    private void registerPairingReceiver(String btName, String btAddress, String btPin) {
        pairingReceiver = new BluetoothReceiver(btName, btAddress, btPin, uiHandler);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        activity.registerReceiver(pairingReceiver, filter);//注册收到配对请求广播
    }

    /**
     * Only runs after a successful auth. It activates plugin 2000, clears QyManager.isQyClose,
     * broadcasts a plugin refresh, syncs plugins, then sets the orientation. An already launched
     * VtBaseActivity is told the new orientation by broadcast. Otherwise the plugin is opened in
     * landscape when the launch intent's isLandscape extra is "1" or the stream is wider than
     * tall, and in portrait otherwise.
     */
    private void openMirrorPlugin(boolean isAuthSuccess) {
        if (!isAuthSuccess) {   //不投才return
            return;
        }
        //体验优化，跳插件前
        PluginManage.activePluginByCode(activity, "2000");
        QyManager.isQyClose = false;
        Intent intent = new Intent("com.dc.main.plugin.refresh.LOCAL_BROADCAST");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        PluginManage.getAndSyncPluginByServer(activity);

        if (VtBaseActivity.isLaunched) {
            VtBaseActivity.isOrientationLand = mirrorWidth > mirrorHeight;
            intent = new Intent("action_local_orientation_change");
            intent.putExtra("isLandscape", VtBaseActivity.isOrientationLand);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } else {
            Intent preIntent = activity.getIntent();
            // The extra is compared as the string "1"; a missing extra or intent falls back to the
            // stream size alone.
            if ( (preIntent != null && "1".equals(preIntent.getStringExtra("isLandscape"))) || (mirrorWidth > mirrorHeight) ) {//适配车联
                Log.e(TAG, "onCreate isLandscape : ");
                VtBaseActivity.isOrientationLand = true;
                // Both branches open the same URI and differ only in the isOrientationLand they
                // set.
                if (!Small.openUri("device.2000?code=2000", activity)) {
                    ToastUtils.showShortSafe("Open plugin.2000 failed, see log for detail!");
                }
            } else {
                Log.e(TAG, "onCreate portrait : ");
                VtBaseActivity.isOrientationLand = false;
                if (!Small.openUri("device.2000?code=2000", activity)) {
                    ToastUtils.showShortSafe("Open plugin.2000 failed, see log for detail!");
                }
            }
        }
    }

    /**
     * Reports the sessions counted in onMrStart for ad id. A success resets the stored count to 0;
     * a failure leaves it to grow with the next session.
     */
    private void uploadVtAdTimes2(long times, long id) {
        UploadVtAdCountRequest request = new UploadVtAdCountRequest();
        request.displayTimes = times;
        request.id = id;
        ApiManager.getInstance().uploadVtAdTimes(request, new ApiCallback<UploadVtAdCountResponse>() {
            @Override
            public void onSuccess(UploadVtAdCountResponse rs, boolean isCache) {
                SPUtils.getInstance("sp_vt_mirror").put("mrSuccessCount", 0);
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                Log.e(TAG, "uploadVtAdTimes onFailed rs = " + rs.returnErrMsg);
            }
        });
    }

    /**
     * -1 opens the overlay settings without a result; any other code, such as
     * REQUEST_OVERLAY_PERMISSION, returns to onActivityResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                .parse("package:" + activity.getPackageName()));
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the bundled connect_help.htm asset in the app's h5 page.
     */
    private void openConnectHelp() {
        try {
            Small.openUri("h5/main?url=" + URLEncoder.encode("file:///android_asset/connect_help.htm",
                    "utf-8"), activity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a local file path for picUrl, or null. The file is named by the MD5 of the URL
     * inside folder and reused when it exists and is not empty. Otherwise the picture is fetched
     * with GET and a 6 s connect timeout into a _tmp file, which becomes the cached file by rename
     * only after a 200 response is fully copied. Any other status, an exception or a failed rename
     * deletes both files and returns null. The method blocks, so NoticeFetchThread calls it off
     * the main thread.
     */
    String fetchNoticePic(String picUrl, String folder) {
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection conn = null;
        File picFileCache = null;
        File picFile = null;
        String path;
        try {
            path = folder + Md5Util.getMd5(picUrl.getBytes());
            picFileCache = new File(path);
            if (picFileCache.exists() && picFileCache.length() > 0) {
                Log.d(TAG, "Use Cache:" + picUrl);
                return path;
            }
            picFile = new File(path + "_tmp");

            URL url = new URL(picUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setRequestProperty("User-Agent", "ExampleApp Notice Grabber");
            conn.setRequestMethod("GET");
            int resCode = conn.getResponseCode();
            Log.d(TAG, "fetchPic HTTP Response:" + resCode);
            if (resCode == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                out = new FileOutputStream(picFile);
                copyStream(in, out);
                if (picFile.renameTo(picFileCache)) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }


        if (picFile != null && picFile.exists()) {
            picFile.delete();
        }
        if (picFileCache != null && picFileCache.exists()) {
            picFileCache.delete();
        }
        return null;
    }


    /**
     * An empty URL is ignored; otherwise the call is queued and DownloadCallback writes the body
     * to localPath on a new DownloadThread.
     */
    private void downloadFile2(final String localPath, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ApiManager.getInstance().downloadFile(url).enqueue(new DownloadCallback(this, localPath));
    }

    /**
     * Public so that DownloadThread can call it off the callback thread. It creates missing parent
     * folders, overwrites localPath in 1 KB reads and only prints an IOException.
     */
    public void writeResponseBodyToDisk(final String localPath, ResponseBody body) {
        // 服务器返回错误时没有响应体
        if (body == null) {
            return;
        }
        try {
            InputStream is = body.byteStream();
            File downLoadFile = new File(localPath);
            Log.e(TAG, "writeResponseBodyToDisk---" + localPath);
            File pFile = new File(downLoadFile.getParent());
            if (!pFile.exists()) {
                pFile.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(downLoadFile);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            // 下载完成
            fos.close();
            bis.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts KeepRunningService by explicit component through ForegroundServiceHelper; skipped on
     * API 26 and above while the app is in the background.
     */
    private void startKeepRunning2() {
        Log.d(TAG, "startKeepRunning() Begin");
        if (WatchDog.isAppInRealtimeBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "App running in background and sdk >= 26, do not START Keep running " +
                    "service(may crash)");
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dc.heijian.m.main", "com.dc.heijian.m.main" +
                ".util.KeepRunningService"));
        ForegroundServiceHelper.startService(activity, intent);
        Log.d(TAG, "startKeepRunning() End");
    }

    /**
     * Called from onMrStop and unInit; stops the same explicit component.
     */
    private void stopKeepRunning2() {
        Log.d(TAG, "stopKeepRunning() Begin");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dc.heijian.m.main", "com.dc.heijian.m.main" +
                ".util.KeepRunningService"));
        ForegroundServiceHelper.stopService(activity, intent);
        Log.d(TAG, "stopKeepRunning() End");
    }

    /**
     * Copies in 512 KB chunks until the end of the stream, then flushes and closes both streams
     * itself.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[512 * 1024];
        int byteCount;
        while (
                (byteCount = input.read(buffer)) != -1) {
            output.write(buffer, 0, byteCount);
        }

        output.flush();
        output.close();
        input.close();
    }

    /**
     * topView is set only by inflateTopView, so inflateTopView must run first.
     */
    @Override
    public ImageView inflateImageView() {
        return (ImageView) topView.findViewById(R.id.iv_screen_top);
    }

    @Override
    public View inflateTopView() {
        topView = View.inflate(activity, R.layout.layout_screen_top, null);
        return topView;
    }

    /**
     * Also used by NoticeCallback to reach the cache folder.
     */
    @Override
    public Activity getContext() {
        return activity;
    }

    private void initHooks() {
    }

    private void releaseHooks() {
    }
}
