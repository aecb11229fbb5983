/*
 * Sets up the app process at launch. onCreate installs MultiDex, registers the app with
 * ContextForever, then runs initSdks, and only in the main process sets up logging and crash
 * capture. initSdks is public but synchronized and guarded by the initialized flag, so its setup
 * runs once per instance however often it is called. The setup clears an upgrade marker and
 * creates the notification channel first, then starts the user, network, sharing, tracing, API,
 * cache and skin managers, with skin loading last. initSdks runs before initLogger, so LogUtils
 * settings are not yet in place during SDK setup.
 */
package com.dc.heijian.m.main;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.dc.app.main.sns.dao.cache.CacheManager;
import com.dc.app.main.sns2.api.ApiManager;
import com.dc.app.main.sns2.api.ApiManagerMG;
import com.dc.heijian.SkinActivityLifecycle;
import com.dc.heijian.m.main.app.main.utils.ScreenUtil;
import com.dc.heijian.m.main.cricket.CricketActivity;
import com.dc.heijian.m.main.fake.Dvrs;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.kit.WatchDog;
import com.dc.heijian.m.main.lib.common.network.NetworkMgr;
import com.dc.heijian.p2p.util.LogUtil;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.user.UserManage2;
import com.dc.lib.timashare.Sharekit;
import com.dc.trace.TraceKit;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;

public class SmallApp extends Application {

    private static final String TAG = "SmallApp";

    /**
     * Set on the first initSdks call so that later calls skip the whole setup block.
     */
    private boolean initialized = false;

    /**
     * Debug builds log VERBOSE and above to console and file, with log heads and borders; release
     * builds keep only INFO and above, with neither. Log files are kept for seven days.
     */
    private void initLogger() {
        LogUtils.getConfig().setGlobalTag("HeiJian");
        LogUtils.getConfig().setLog2FileSwitch(true);
        LogUtils.getConfig().setFileFilter(AppUtils.isAppDebug() ? Log.VERBOSE : Log.INFO);
        LogUtils.getConfig().setSaveDays(7);
        LogUtils.getConfig().setLogHeadSwitch(AppUtils.isAppDebug());
        LogUtils.getConfig().setBorderSwitch(AppUtils.isAppDebug());
        LogUtils.getConfig().setConsoleFilter(AppUtils.isAppDebug() ? Log.VERBOSE : Log.INFO);

        // Writes one startup banner: build type, device model, OS release and SDK level, screen
        // and app sizes, and app info.
        LogUtils.i("====================>>Application initApp<<===================="
                , "debug_or_release: " + (AppUtils.isAppDebug() ? "Debug" : "Release")
                , "device_model: " + DeviceUtils.getModel()
                , "android_version: " + Build.VERSION.RELEASE
                , "android_sdk_version: " + Build.VERSION.SDK_INT
                , "screenW:" + ScreenUtils.getScreenWidth() + " screenH:" + ScreenUtils.getScreenHeight() + " appW:" + ScreenUtils.getAppScreenWidth() + " appH:" + ScreenUtils.getAppScreenHeight()
                , AppUtils.getAppInfo()
        );
    }

    /**
     * The channel id is fixed and the name comes from app_name. Below API 26 nothing is created,
     * and a null manager is skipped.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 创建通知渠道（Android 8.0 及以上版本需要）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("com.dc.heijian.m.main", name, NotificationManager.IMPORTANCE_DEFAULT);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Any stored version_code other than -1 counts as an upgrade. For example, a stored 42 is
     * reset to -1 and the splash flag key_show is set to true; on the next launch the value reads
     * -1, so the reset runs only once per stored value.
     */
    private void cleanupAfterUpgrade() {
        SharedPreferences sp = getSharedPreferences("TIMA_SMALL_FIX",
                Context.MODE_PRIVATE);
        int lastVersion = sp.getInt("version_code", -1);
        if (lastVersion != -1) {
            Log.d(TAG, "APP upgraded, try cleanupSmallEnv");
            sp.edit().putInt("version_code", -1).apply();
            getSharedPreferences("TIMA_SPLASH",
                    Context.MODE_PRIVATE).edit().putBoolean("key_show", true).apply();
        }
    }

    /**
     * synchronized together with the flag stops two threads from both passing the check and
     * running the setup twice.
     */
    public synchronized void initSdks() {
        if (!initialized) {
            initialized = true;

            LogUtil.E("initSdksinitSdksinitSdks " + Thread.currentThread());
            Dvrs.init();
            cleanupAfterUpgrade();

            CricketActivity.watchException(this);

            // 创建通知渠道
            createNotificationChannel();

            WatchDog.load(this).start();

            ScreenUtil.init(getApplicationContext());
            UserManage.getInstance().init();
            UserManage2.getInstance().init();
            NetworkMgr.init(getApplicationContext());

            Sharekit.init(this, TimaConfig.keys().WX_APP_ID, TimaConfig.keys().WB_SHARE_API_KEY);

            TraceKit.init(getApplicationContext());

            ApiManager.init(this);
            com.dc.app.main.sns.dao.api.ApiManager.init(this);
            ApiManagerMG.init(this);
            CacheManager.init(this);
            // init returns the manager that the chain below configures. Inflater and flags are set
            // before loadSkin so the loaded skin uses them.
            SkinCompatManager mgr =  SkinCompatManager.init(this);

            SkinActivityLifecycle.init(this);
            mgr.addInflater(new SkinAppCompatViewInflater())           // 基础控件换肤初始化
                    .setSkinStatusBarColorEnable(false)     // 关闭状态栏换肤
                    .setSkinWindowBackgroundEnable(true)    // 开启windowBackground换肤
                    .loadSkin();

            afterInit();
        }
    }

    private void afterInit() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, before any other setup in this method.
        MultiDex.install(this);

        // Set before initSdks so the application is already registered while the SDKs start.
        ContextForever.setApp(this);

        initSdks();

        // initSdks runs in every process, but the logger and crash handler are installed only in
        // the main process.
        if (ProcessUtils.isMainProcess()) {
            initLogger();
            CrashUtils.init();
        }
    }
}
