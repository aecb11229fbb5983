/*
 * Opens the system package installer for an APK file, and checks whether a package is installed.
 */
package com.dc.heijian.m.main.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dc.heijian.m.main.kit.Toast;

import java.io.File;

public class ApkUtil {

    // 安装 apk
    public static boolean install(Context context, File file) {
        // A null, missing or zero-length file, or a directory, is rejected with a toast and false
        // before any intent is built.
        if (file == null || !file.exists() || !file.isFile() || file.length() == 0) {
            Toast.makeText(context, "安装失败，目标文件不存在，请稍候再试！", Toast.LENGTH_LONG).show();
            return false;
        }

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri fileUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context, context.getPackageName(), file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(file);
            }
            i.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // Needed because the context may not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(i);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApkUtil", "ApkInstallUtil.java->install:" + e.getMessage());
            Toast.makeText(context, "安装失败，请尝试手动安装，程序路径：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Returns false for a null or empty name and for a package the PackageManager does not know.
     */
    public static boolean isPkgInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
