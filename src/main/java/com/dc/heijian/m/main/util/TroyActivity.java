/*
 * A debug screen that gathers test tools. These include switching the environment config,
 * simulated push messages, deliberate crashes, delayed toasts, service start and stop, broadcasts,
 * a mock GPS feed, and dialogs showing host, memory and package details. On create it makes sure
 * the test folder and spec file exist, then starts a background download of six config files into
 * that folder. The mode dialog later copies one of those files over current.json or deletes it, so
 * a mode switch only finds a file after a download has succeeded at least once. Activity state
 * shared across the handlers is the last entered uri, the single live toast, the running GPS
 * mocker and the download thread.
 */
package com.dc.heijian.m.main.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.FileUtil;
import com.dc.heijian.m.main.kit.ForegroundServiceHelper;
import com.dc.heijian.m.main.kit.SpecKit;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.push.PushNotificationManager;
import com.dc.heijian.m.main.upgrade.okhttp.OkCallback;
import com.dc.heijian.m.main.upgrade.okhttp.OkHttp;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TroyActivity extends Activity {
    private static final String TAG = "TroyActivity";

    /**
     * Remote names of the six environment configs; each is fetched from the config host under the
     * same name and stored under baseDir.
     */
    private String productPreviewFileName = "product_preview.json";
    private String testFileName = "test.json";
    private String testPreviewFileName = "test_preview.json";
    private String productFreezeFileName = "product_freeze.json";
    private String testFreezeFileName = "test_freeze.json";
    private String testZipFileName = "test-zip.json";
    /**
     * Everything this screen reads and writes lives in the carnet-test folder at the root of
     * external storage, built once when the activity is created.
     */
    private String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet-test/";
    private String productPreviewPath = baseDir + productPreviewFileName;
    private String testPath = baseDir + testFileName;
    private String testPreviewPath = baseDir + testPreviewFileName;
    private String productFreezePath = baseDir + productFreezeFileName;
    private String testFreezePath = baseDir + testFreezeFileName;
    private String testZipPath = baseDir + testZipFileName;

    /**
     * Target of the mode switch: mode 0 deletes it, and modes 1 to 6 overwrite it with one of the
     * downloaded configs.
     */
    private String currentPath = baseDir + "current.json";
    /**
     * Last uri typed into either uri dialog, kept so the next dialog opens prefilled with it.
     */
    private String uri;
    /**
     * Position in this array is the "which" index the mode dialog passes to its switch, so entries
     * must stay in the same order as the cases 0 to 6.
     */
    private String[] modeNames = {
            "0. 生产环境",
            "1. 生产环境-预发布",
            "2. 测试环境",
            "3. 测试环境-预发布",
            "4. 生产环境+冻结更新",
            "5. 测试环境+冻结更新",
            "6. 测试环境+混淆（对外）"
    };
    /**
     * Only used to cycle through the seven sample push messages; it is not tied to modeNames.
     */
    public int modeIndex = 0;
    /**
     * The one toast currently shown by showToast, kept so it can be cancelled before the next one.
     */
    private Toast toast;
    /**
     * Mock GPS thread now running, or null when mocking is off.
     */
    private GpsMocker gpsMocker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troy);
        // Runs the folder, spec-file and config-download setup on every creation of this screen.
        checkSpecFile();
    }

    /**
     * Dispatches on the tapped view's id; ids not listed fall through and do nothing.
     */
    public void clickAction(View view) {
        int id = view.getId();
        if (id == R.id.notify) {
            String jsons[] = new String[] {
                    "{\"moduleKey\":\"activites\",\"noticeTitle\": \"1用户中心\",\"noticeContent\": \"打开用户中心\",\"param\": \"tima://user\"}",
                    "{\"moduleKey\":\"activites\",\"noticeTitle\": \"2社区\",\"noticeContent\": \"社区首页\",\"param\": \"tima://sns\"}",
                    "{\"moduleKey\":\"activites\",\"noticeTitle\": \"3社区-帖子\",\"noticeContent\": \"社区某帖子\",\"param\": \"tima://sns?id=1024\"}",
                    "{\"moduleKey\":\"activites\",\"noticeTitle\": \"4尝鲜\",\"noticeContent\": \"打开尝鲜\",\"param\": \"tima://labs\"}",
                    "{\"moduleKey\":\"activites\",\"noticeTitle\": \"5百度-内部\",\"noticeContent\": \"内部浏览器打开百度\",\"param\": \"tima://link_in?url=http://www.baidu.com\"}",
                    "{\"moduleKey\":\"activites\",\"noticeTitle\": \"6必应-外部\",\"noticeContent\": \"外部浏览器打开必应\",\"param\": \"tima://link_out?url=http://www.bing.com\"}",
                    "{\"moduleKey\":\"onTheWay\",\"noticeTitle\": \"7在路上-推送\",\"noticeContent\": \"点击打开消息中心\",\"param\": \"Nothing\"}",
            };
            // Sends the entry at modeIndex and then advances it. For example, after the seventh
            // tap the index goes from 6 to 7 and is reset to 0, so the next tap repeats the first
            // message.
            PushNotificationManager.parsePushMsg(this, jsons[modeIndex]);
            modeIndex++;
            if (modeIndex >= 7) {
                modeIndex = 0;
            }
        } else if (id == R.id.force_exit) {
            showToast("点击强制停止");
            // Opens the system app-details page for this package so the tester can press force
            // stop there.
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.change_app_mode) {
            showModeDialog();
        } else if (id == R.id.view_app_mode) {
            showInfoDialog("程序运行环境", getHostInfo());
        } else if (id == R.id.view_ram) {
            showInfoDialog("内存信息:", getMemoryInfo());
        } else if (id == R.id.view_package) {
            showInfoDialog("应用信息", getAppInfo(this));
        } else if (id == R.id.open_uri) {
            showOpenUriDialog();
        } else if (id == R.id.get_uri) {
            showGetUriDialog();
        } else if (id == R.id.crash) {
            // Thrown directly on the UI thread inside the click handler.
            throw new RuntimeException("测试崩溃一下！");
        } else if (id == R.id.crash_ise_service) {
            // The Handler binds to the UI thread's looper, so the exception is raised one second
            // later outside any click handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("Not allowed to start service Intent XXXX in idel state(测试崩溃一下3！)");
                }
            }, 1000);

        } else if (id == R.id.crash_delay) {
            Toast.makeText(this,"20S以后程序将Crash",Toast.LENGTH_SHORT).show();
            // Delay is 20 * 1000 = 20000 ms, matching the 20 seconds promised by the toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("延迟Crash测试");
                }
            }, 20 * 1000);
        } else if (id == R.id.toast_delay) {
            Toast.makeText(this,"10S以后会再次发送Toast",Toast.LENGTH_SHORT).show();
            // Shows a toast after 10 s and registers a listener that reports a BadTokenException
            // if the window token is gone by then. It then sleeps 5 s on the UI thread before the
            // runnable returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(TroyActivity.this,"延迟Toast已经出现", Toast.LENGTH_SHORT);

                    toast.setBadTokenListener(new Toast.BadTokenListener() {
                        @Override
                        public void onBadTokenCaught(@NonNull android.widget.Toast toast) {
                            Toast.makeText(TroyActivity.this,"(开发测试：)延迟Toast显示失败：BadTokenException" , Toast.LENGTH_SHORT).show();
                        }
                    });
                    toast.show();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }, 10 * 1000);
        } else if (id == R.id.bind_wifi) {
            Log.d(TAG, "Bind WiFi start...");
            // Sent through LocalBroadcastManager with sendBroadcastSync, so in-process receivers
            // for "TROY_ACTION" run before this call returns, and read the command from the "cmd"
            // extra.
            Intent intent = new Intent("TROY_ACTION");
            intent.putExtra("cmd", "bind_wifi");
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        } else if (id == R.id.unbind_wifi) {
            Log.d(TAG, "Unbind WiFi start...");
            Intent intent = new Intent("TROY_ACTION");
            intent.putExtra("cmd", "unbind_wifi");
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        } else if (id == R.id.get_ip) {
            // Queries the ip lookup host from the current config and shows either the failure
            // message or the HTTP code and body in a toast.
            String url = TimaConfig.hosts().HOST_IP_LOOKUP + "/x/ip";
            OkHttp.get(this, url, null, new OkCallback() {
                @Override
                public void onFailure(String state, String msg) {
                    showToast("onFailure: msg:" + msg);
                }

                @Override
                public void onResponse(int code, String response) {
                    showToast("onResponse: code:" + code + ", response:" + response);
                }
            });
        }
    }

    public void clickDebugWebView(View v) {
        // The setting is process-wide and stays on until the process restarts.
        WebView.setWebContentsDebuggingEnabled(true);
        showToast("已开启WebViewy远程调试，重启进程关闭");
    }

    public void clickExportTraceData(View view) {
        // The old export in the carnet folder is deleted first, even when the source database
        // turns out to be missing.
        File src = getDatabasePath("trace_1.db");
        File dup = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/", "trace_1.db");
        if (dup.exists()) {
            dup.delete();
        }

        if (src.exists()) {
            boolean success = FileUtil.copyFile(src.getAbsolutePath(), dup.getAbsolutePath());
            if (success) {
                showToast("导出成功：" + dup.getAbsolutePath());
            } else {
                showToast("导出失败：" + dup.getAbsolutePath());
            }
        } else {
            showToast("文件不存在：" + src.getAbsolutePath());
        }
    }

    public void clickSendBroadcast(View view) {
        try {
            // Sends an implicit broadcast carrying only the action typed in the field. Any
            // exception, such as from the cast or from sending, is shown as a toast.
            String action = ((EditText) findViewById(R.id.broadcast_action)).getText().toString();
            if (TextUtils.isEmpty(action)) {
                showToast("Add Action first");
                return;
            }
            Intent intent = new Intent(action);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Error:" + e.getMessage());
        }
    }

    /**
     * Reads the delay field as milliseconds. For example "1500" gives 1500, while empty or
     * non-numeric text gives 0 and the action is posted with no delay.
     */
    private long getDelayTime() {
        long time = 0;
        String txt = ((EditText) findViewById(R.id.delay_time)).getText().toString();
        try {
            time = Long.parseLong(txt);
        } catch (Exception e) {
            // Invalid input means no delay
        }
        return time;
    }

    /**
     * Starts the keep-running service after the delay, addressing it by explicit package and class
     * name through ForegroundServiceHelper.
     */
    public void clickStartKeepRunning(View view) {
        long from = getDelayTime();
        showToast("start service after:" + from);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    ComponentName component = new ComponentName("com.dc.heijian.m.main", "com.dc.heijian.m.main.util.KeepRunningService");
                    intent.setComponent(component);
                    ForegroundServiceHelper.startService(TroyActivity.this, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Error:" + e.getMessage());
                }
            }
        }, from);
    }

    /**
     * Same delay and explicit component as the start button, but asks ForegroundServiceHelper to
     * stop the service.
     */
    public void clickStopKeepRunning(View view) {
        long from = getDelayTime();
        showToast("stop service after:" + from);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    ComponentName component = new ComponentName("com.dc.heijian.m.main", "com.dc.heijian.m.main.util.KeepRunningService");
                    intent.setComponent(component);
                    ForegroundServiceHelper.stopService(TroyActivity.this, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Error:" + e.getMessage());
                }
            }
        }, from);
    }

    public void clickConnectLog(View view) {
        try {
            String uri = "plugin.common.dr/connect_log";
            // Opens a fixed plugin uri; a failure is reported as a toast instead of crashing.
            Small.openUri(uri, this);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Error:" + e.getMessage());
        }
    }

    public void clickMokeGPSOn(View view) {
        startGpsMock();
    }

    public void clickMokeGPSOff(View view) {
        stopGpsMock();
    }

    /**
     * The old mocker is captured before stopGpsMock clears the field, then handed to the new one,
     * which waits for it to finish before touching the GPS test provider. The toast from
     * stopGpsMock is cancelled by the "started" toast that follows it.
     */
    private void startGpsMock() {
        GpsMocker previous = this.gpsMocker;
        stopGpsMock();
        gpsMocker = new GpsMocker(this, previous);
        gpsMocker.startMocking();
        showToast("GPS 模拟已开启");
    }

    /**
     * Only clears the running flag; the thread may still finish its current sleep, up to one
     * second, before it removes its provider.
     */
    private void stopGpsMock() {
        GpsMocker mocker = this.gpsMocker;
        if (mocker != null) {
            mocker.stopMocking();
            this.gpsMocker = null;
        }
        showToast("GPS 模拟已停止");
    }

    /**
     * Thread that registers a GPS test provider and pushes one synthetic fix per second until
     * running turns false, then removes the provider.
     */
    public class GpsMocker extends Thread {
        /**
         * Base coordinates in degrees; the fixes start here and drift north-east.
         */
        public float latitude = 39.903187f;
        public float longitude = 116.397810f;
        /**
         * Public offset fields, not read by run(), which keeps its own local offsets.
         */
        public float latOffset = 0;
        public float lngOffset = 0;
        /**
         * Volatile because stopMocking writes it from the UI thread while run() polls it on the
         * mocker thread.
         */
        public volatile boolean running = false;

        public LocationManager locationManager;
        /** The mocker this one replaces; it must have removed its provider before this one adds it. */
        private final Thread previous;

        public GpsMocker(Context context, Thread previous) {

            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            this.previous = previous;
        }

        /**
         * Must be called once only, since it starts the thread.
         */
        public void startMocking() {
            running = true;
            start();
        }

        public void stopMocking() {
            running = false;
        }

        @Override
        public void run() {
            // Waiting for the previous mocker keeps its closing removeTestProvider from deleting
            // the provider this thread is about to add. If the wait is interrupted, this thread
            // exits without adding anything.
            this.running = true;
            if (previous != null) {
                try {
                    previous.join();
                } catch (InterruptedException e) {
                    return;
                }
            }
            String provideName = LocationManager.GPS_PROVIDER;
            try {
                // May throw when no GPS test provider exists yet; the error is logged and ignored.
                locationManager.removeTestProvider(provideName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Arguments in order: requires network, satellite and cell all false, no monetary
            // cost, supports altitude, speed and bearing, low power and fine accuracy.
            locationManager.addTestProvider(
                    provideName,
                    false,
                    false,
                    false,
                    false,
                    true,
                    true,
                    true,
                    Criteria.POWER_LOW,
                    Criteria.ACCURACY_FINE);
            locationManager.setTestProviderEnabled(provideName, true);// 把GPS测试提供器状态设置为可用
            // Local drift grows by 0.0001 degrees on each pass. For example, after 10 fixes the
            // latitude is about 39.903187 + 0.001 = 39.904187.
            float latOffsetTmp = 0;
            float lngOffsetTmp = 0;
            while (this.running) {
                // A new Location is built on every pass with the current wall-clock time and
                // elapsed-realtime nanos, altitude 520 m, bearing 270 degrees, speed 10 m/s and
                // accuracy 8 m.
                Location loc = new Location(provideName);
                loc.setLatitude(latitude + latOffsetTmp); // 纬度（度）
                loc.setLongitude(longitude + lngOffsetTmp);// 经度（度）
                loc.setTime(System.currentTimeMillis());
                loc.setAltitude(520.0D); // 高程（米）
                loc.setBearing(270.0f);// 方向（度）
                loc.setSpeed(10); // 速度（米/秒）
                loc.setAccuracy(8.0f);// 精度（米）
                loc.setElapsedRealtimeNanos(System.nanoTime());
                latOffsetTmp += 0.0001f;
                lngOffsetTmp += 0.0001f;
                locationManager.setTestProviderLocation(provideName, loc);
                // The one-second sleep sets the fix rate. An interrupt only ends the current sleep
                // early, and the loop goes on until running is false.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs only after the loop exits, so the GPS provider is released when mocking stops
            // normally.
            locationManager.removeTestProvider(provideName);
        }

        @Deprecated
        @Override
        public synchronized void start() {
            // Sets the flag before the thread exists, so a check of running right after
            // startMocking already sees true.
            this.running = true;
            super.start();
        }
    }

    /**
     * Copies byte for byte with a 20 KiB buffer. It returns false when the source is missing, when
     * an existing destination cannot be deleted, or when any I/O step throws, and it closes both
     * streams in every case.
     */
    private boolean copyFile(String from, String to) {
        boolean success = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File source = new File(from);
        File dest = new File(to);
        if (!source.exists()) {
            return false;
        }

        try {
            if (dest.exists()) {
                // Delete old one
                boolean deleted = dest.delete();
                if (!deleted) {
                    return false;
                }
            }

            int n = 0;
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);
            byte[] buffer = new byte[1024 * 20];
            while (-1 != (n = fis.read(buffer, 0, buffer.length))) {
                fos.write(buffer, 0, n);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
        return success;
    }

    /**
     * Closes the given stream if it is not null and only logs a failing close, so cleanup in
     * finally blocks cannot throw.
     */
    private void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so it closes only through a list
     * item or one of its two buttons.
     */
    private void showModeDialog() {
        new AlertDialog.Builder(this)
                .setTitle("切换程序运行模式")
                .setItems(modeNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each case reports success only once the file step returned true, and
                        // only then records the label in preferences. The new config takes effect
                        // after the process restarts, as the toasts say.
                        showToast(" Change Mode to:" + modeNames[which]);
                        switch (which) {
                            case 0:
                                // A missing current.json counts as success, because delete returns
                                // true when nothing exists.
                                if (delete(currentPath)) {
                                    showToast("已经恢复到正常模式，重启(强制停止)后生效");
                                    saveMode("0. 生产环境");
                                } else {
                                    showToast("恢复失败！ 请尝试手动删除：" + currentPath);
                                }
                                break;
                            case 1:
                                // Fails, and leaves the label unchanged, when this config has not
                                // been downloaded yet or when the existing current.json cannot be
                                // deleted.
                                if (copyFile(productPreviewPath, currentPath)) {
                                    showToast("已经切换到 1. 生产环境-预发布，重启生效(Kill)");
                                    saveMode("1. 生产环境-预发布");
                                } else {
                                    showToast("切换失败！ 请尝试手动删除：" + currentPath);
                                }
                                break;
                            case 2:
                                if (copyFile(testPath, currentPath)) {
                                    showToast("已经切换到 2. 测试环境，重启生效(Kill)");
                                    saveMode("2. 测试环境");
                                } else {
                                    showToast("切换失败！ 请尝试手动删除：" + currentPath);
                                }
                                break;
                            case 3:
                                if (copyFile(testPreviewPath, currentPath)) {
                                    showToast("已经切换到 3. 测试环境-预发布，重启生效(Kill)");
                                    saveMode("3. 测试环境-预发布");
                                } else {
                                    showToast("切换失败！ 请尝试手动删除：" + currentPath);
                                }
                                break;
                            case 4:
                                if (copyFile(productFreezePath, currentPath)) {
                                    showToast("已经切换到 4. 生产+冻结更新，重启生效(Kill)");
                                    saveMode("4. 生产+冻结更新");
                                } else {
                                    showToast("切换失败！ 请尝试手动删除：" + currentPath);
                                }
                                break;
                            case 5:
                                if (copyFile(testFreezePath, currentPath)) {
                                    showToast("已经切换到 5. 测试+冻结更新，重启生效(Kill)");
                                    saveMode("5. 测试+冻结更新");
                                } else {
                                    showToast("切换失败！ 请尝试手动删除：" + currentPath);
                                }
                                break;
                            case 6:
                                if (copyFile(testZipPath, currentPath)) {
                                    showToast("已经切换到 6. 测试环境+混淆（对外）(Kill)");
                                    saveMode("6. 测试环境+混淆（对外）");
                                } else {
                                    showToast("切换失败！ 请尝试手动删除：" + currentPath);
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton("从服务器刷新", new DialogInterface.OnClickListener() {
                    // Triggers the same download as on create; it is refused while a previous
                    // download thread is still running.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadConfigs();
                    }
                })
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * Prefills the last uri. An empty entry does nothing, and a rejected uri keeps the dialog's
     * message as a toast.
     */
    private void showOpenUriDialog() {
        final EditText input = new EditText(this);
        if (uri != null) {
            input.setText(uri);
        }
        new AlertDialog.Builder(this)
                .setTitle("输入uri：")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uri = input.getText().toString();
                        if (!TextUtils.isEmpty(uri)) {
                            // Small.openUri's boolean result decides whether the dialog is
                            // dismissed or the failure toast is shown.
                            boolean success = Small.openUri(uri, TroyActivity.this);
                            if (!success) {
                                showToast("启动URI失败");
                            } else {
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Resolves the uri to an Intent without starting it and shows that Intent's toString in an
     * info dialog.
     */
    private void showGetUriDialog() {
        final EditText input = new EditText(this);
        if (uri != null) {
            input.setText(uri);
        }
        new AlertDialog.Builder(this)
                .setTitle("输入uri：")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uri = input.getText().toString();
                        if (!TextUtils.isEmpty(uri)) {
                            Intent intent = Small.getIntentOfUri(uri, TroyActivity.this);
                            if (intent == null) {
                                showToast("获取URI失败");
                            } else {
                                showInfoDialog("Small Uri 信息", intent.toString());
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Stores the label in the "TROY" private preferences under "mode", and apply() writes it
     * asynchronously.
     */
    private void saveMode(String mode) {
        SharedPreferences sharedPreferences = getSharedPreferences("TROY", MODE_PRIVATE);
        sharedPreferences.edit().putString("mode", mode).apply();
    }

    /**
     * Runs on the UI thread from onCreate, creating the test folder if needed.
     */
    private void checkSpecFile() {
        File baseDirFile = new File(baseDir);
        if (!baseDirFile.exists()) {
            if (!baseDirFile.mkdirs()) {
                showToast("Can't Create carnet-test folder!");
            }
        }
        File specFile = new File(baseDir + "apk_spec.txt");
        // An existing spec file is only read and shown, never rewritten.
        if (specFile.exists()) {
            String spec = TimaConfig.fileToString(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet-test/apk_spec.txt"));
            showToast("当前 APK_SPEC 为:" + spec);
        } else {
            // write file
            String spec = String.valueOf(4);
            try {
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(specFile));
                bufferedWriter.write(spec);
                bufferedWriter.close();
                showToast("APK_SEPC文件创建成功！" + specFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A config download always follows, whether or not the spec file was found.
        downloadConfigs();
    }

    /**
     * Non-null exactly while a download is in progress. It doubles as the busy flag checked by
     * downloadConfigs and is cleared by the thread itself when it ends.
     */
    private Thread downloadThread;

    /**
     * The "please wait" toast is shown first, and the busy toast then replaces it when a download
     * is already running.
     */
    private void downloadConfigs() {
        showToast("正在下载配置文件，请稍等...");
        if (downloadThread != null) {
            showToast("Refresh Thread is Busy!");
            return;
        }
        downloadThread = new Thread() {
            @Override
            public void run() {
                // Downloads the six files in a fixed order. Because the && chain stops at the
                // first failure, files fetched before it stay replaced while later ones keep their
                // old content.
                String host = TimaConfig.hosts().HOST_CONFIG + "/carnet";
                // Stops at the first failed download
                if (TroyActivity.this.downloadUrl(host + "/" + productPreviewFileName, productPreviewPath)
                        && TroyActivity.this.downloadUrl(host + "/" + testFileName, testPath)
                        && TroyActivity.this.downloadUrl(host + "/" + testPreviewFileName, testPreviewPath)
                        && TroyActivity.this.downloadUrl(host + "/" + productFreezeFileName, productFreezePath)
                        && TroyActivity.this.downloadUrl(host + "/" + testFreezeFileName, testFreezePath)
                        && TroyActivity.this.downloadUrl(host + "/" + testZipFileName, testZipPath)) {
                    notifyDownloadResult(true);
                } else {
                    notifyDownloadResult(false);
                }
                // Cleared on the download thread after the result has been posted, so a new
                // refresh is accepted only once this run has finished.
                TroyActivity.this.downloadThread = null;
            }
        };
        downloadThread.start();
    }

    /**
     * Returns true only when the whole body was written to the .part file and that file was
     * renamed over the target. Any exception, including an HTTP error status from getInputStream,
     * returns false.
     */
    private boolean downloadUrl(String url, String path) {
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        boolean success = true;
        try {
            File file = new File(path);
            // Written beside the stored config, which is replaced only once the download is whole.
            File part = new File(path + ".part");
            fos = new FileOutputStream(part);
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            // Connect and read timeouts are 30 s each, so a stalled host fails a single file after
            // at most about half a minute per phase.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            is = conn.getInputStream();
            int n = 0;
            byte[] buffer = new byte[1024 * 2];
            while (-1 != (n = is.read(buffer, 0, buffer.length))) {
                fos.write(buffer, 0, n);
            }
            // The part file is closed before the rename so all bytes are flushed. The second close
            // in finally is then harmless.
            conn.disconnect();
            fos.close();
            // The old file is deleted before the rename; if that delete fails, the method returns
            // false and the downloaded data stays in the .part file.
            if (file.exists()) {
                boolean deleted = file.delete();
                if (!deleted) {
                    return false;
                }
            }
            success = part.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            closeQuietly(fos);
            closeQuietly(is);
        }
        return success;
    }

    /**
     * Called from the download thread, so the toast is posted to the UI thread.
     */
    private void notifyDownloadResult(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TroyActivity.this.showToast("配置文件下载结束，结果：" + (success ? "成功" : "失败！"));
            }
        });
    }

    private String getMemoryInfo() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(outInfo);

        // availMem is in bytes and >> 10 turns it into KiB. For example, 2147483648 bytes becomes
        // 2097152k.
        return "系统剩余内存:" + (outInfo.availMem >> 10) +
                "k\n" +
                "系统是否处于低内存运行：" + outInfo.lowMemory;
    }

    /**
     * Joins the active hosts, the keys and the internal-release flag from TimaConfig into one text
     * block for the info dialog.
     */
    private String getHostInfo() {
        return "Host:\n" +
                TimaConfig.hosts().toString() +
                "\n\nKeys:" + TimaConfig.keys().toString() +
                "\n\n状态:" + (TimaConfig.internal() ? "内部发布" : "正常发布");
    }

    /**
     * A shared dialog for the info screens, offering close, copy to clipboard and share as plain
     * text. The copy uses the info text as both clip label and content.
     */
    private void showInfoDialog(final String title, final String info) {
        new AlertDialog.Builder(TroyActivity.this)
                .setTitle(title)
                .setMessage(info)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (cmb != null) {
                            cmb.setPrimaryClip(ClipData.newPlainText(info, info));
                            showToast("已复制");
                        }
                    }
                })
                .setNeutralButton("发送...", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sends the title as the subject and the info as the body through the
                        // system chooser.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, title);
                        intent.putExtra(Intent.EXTRA_TEXT, info);
                        startActivity(Intent.createChooser(intent, "发送到："));
                    }
                }).setCancelable(false)
                .show();
    }

    /**
     * Builds a text summary of the spec value, version name, version code and package name. If the
     * lookup throws, the exception message is appended instead, and a null PackageManager gives an
     * empty string.
     */
    private String getAppInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try  {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    sb.append("SPEC_VER:");
                    sb.append(SpecKit.getSpec());
                    sb.append("\nVersionName: ");
                    sb.append(pi.versionName);
                    sb.append("\nVersionCode: ");
                    sb.append(pi.versionCode);
                    sb.append("\nPackageName: ");
                    sb.append(pi.packageName);;
                }
            } catch (Exception e) {
                e.printStackTrace();
                sb.append(e.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * Treats a file that does not exist as already deleted and returns true; otherwise the result
     * of File.delete is returned.
     */
    private boolean delete(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        } else {
            return true;
        }
    }

    /**
     * Cancels the previous toast first, so fast repeated actions replace the message instead of
     * queueing behind it.
     */
    private void showToast(String m) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, m, Toast.LENGTH_SHORT);
        toast.show();
    }
}
