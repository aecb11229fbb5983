/*
 * Single shared helper that starts the QPlayAuto link and checks whether the package named in
 * QQPackageName is installed. It then either launches that app or opens its store page. connectQQ
 * picks between two Start calls by API level, and each path calls Stop when Start returns a
 * negative result. startQQMusic builds on isAppInstalled and goToMarket, so a missing app leads to
 * the store page instead of a launch.
 */
package com.dc.app.vt.qqmusic.connect;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.dc.heijian.m.main.kit.Toast;
import com.dc.lib.main.common.R;
import com.tencent.qplayauto.device.QPlayAutoJNI;

public class QQConnectManager {

    /**
     * Created eagerly when the class loads. The private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final QQConnectManager ourInstance = new QQConnectManager();
    public boolean isConnect = false;
    public boolean isAutoDisconnect = true;
    private String QQPackageName="com.tencent.qqmusic";

    private QQConnectManager() {
    }

    public static QQConnectManager getInstance() {
        return ourInstance;
    }

    public void connectQQ(Context context){
        try {
            // API 26 (Android O) and later use the Wi-Fi path; older devices use the local path.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectQQMusicWifi(context);
            }
            else{
                connectQQMusicLocal(context);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            Toast.makeText(context, "连接到QQ音乐失败，正在开启QQ音乐", Toast.LENGTH_SHORT).show();
            Log.e("QQConnectManager", "ConnectQQMusic Error:" + ex.getMessage());
        }
    }

    private void connectQQMusicWifi(Context context){
        // The device's ANDROID_ID and the app name are passed to Start, and a negative return
        // counts as failure.
        int ret = QPlayAutoJNI.Start(1, 1, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "ExampleBrand", context.getResources().getString(R.string.app_name));
        if (ret < 0) {
            QPlayAutoJNI.Stop();
            Toast.makeText(context, "连接到QQ音乐失败，请连接WIFI或开启热点后再次连接", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "正在连接到QQ音乐...", Toast.LENGTH_SHORT).show();
        }
    }

    private void connectQQMusicLocal(Context context){
        // Same call as the Wi-Fi path except for the second Start argument.
        int ret = QPlayAutoJNI.Start(1, 4, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "ExampleBrand", context.getResources().getString(R.string.app_name));
        if (ret < 0) {
            QPlayAutoJNI.Stop();
            Toast.makeText(context, "连接到QQ音乐失败！", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "正在连接到QQ音乐...", Toast.LENGTH_SHORT).show();
        }
    }

    public void goToMarket(Context context){
        Uri uri = Uri.parse("market://details?id=" + QQPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isAppInstalled(Context context) {
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that case maps to false.
            packageInfo = context.getPackageManager().getPackageInfo(QQPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void startQQMusic(Context context){
        // A missing package goes to the store page. Otherwise any exception while launching is
        // caught and shown as a toast.
        if (isAppInstalled(context)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(QQPackageName);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.qq_right), Toast.LENGTH_LONG).show();
            }
        } else {
            goToMarket(context);
        }
    }
}
