/*
 * Opens the system package installer for a downloaded APK, and checks whether a package is
 * installed. install checks the file first, then builds a VIEW intent whose URI form depends on
 * the SDK level. It reports failure with a toast and a false return rather than by throwing.
 */
package com.dc.lib.apkupgrade.utils;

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


    public static boolean install(Context context, File file) {

        // A null, missing, non-regular or zero-length file is rejected before any intent is built,
        // so the installer is never opened on an empty file.
        if(null == file || !file.exists() || !file.isFile() || file.length() ==0 )
        {
            Toast.makeText(context,"安装失败，目标文件不存在，请稍候再试！", Toast.LENGTH_LONG).show();
            return false;
        }


        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Android 7.0 FileProvider处理
            Uri apkUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                apkUri = FileProvider.getUriForFile(context, context.getPackageName(), file);
                //给目标应用一个临时授权

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Below API 24 a plain file URI is still accepted by the installer.
                apkUri = Uri.fromFile(file);
            }

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // NEW_TASK is required because context may be a non-Activity context, such as the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("ApkUtil","ApkInstallUtil.java->install:" + e.getMessage());

            // Any exception, such as no activity for the intent or a file outside the
            // FileProvider's configured paths, ends here, and the user is shown the file path to
            // install by hand.
            Toast.makeText(context,"安装失败，请尝试手动安装，程序路径："+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public static boolean isPkgInstalled(Context context, String pkg) {
        if (pkg == null || "".equals(pkg)) {
            return false;
        }
        ApplicationInfo info = null;
        try {
            // Flags 0 asks only for basic ApplicationInfo; an unknown package throws
            // NameNotFoundException, so both that and a null result mean false.
            info = context.getPackageManager().getApplicationInfo(pkg, 0);
            if (info == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
