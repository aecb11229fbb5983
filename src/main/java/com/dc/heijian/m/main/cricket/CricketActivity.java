/*
 * Catches crashes app-wide, builds a text crash report and records it. The report holds a
 * timestamp, device and app details, values read from shared preferences, and the full cause
 * chain. It is written to external storage first. If the app is in the background, the task is
 * replaced by ExitAppActivity. Otherwise, for throwables that shouldShowToUser accepts, this
 * activity opens in a fresh task to show the report. watchException installs the process-wide
 * handler, and reportException runs the same path for caught throwables. Once shown, the activity
 * keeps the report from the "msg" extra in errorReport, and its click handlers restart, exit, copy
 * qqGroupNumber, open the settings screen or share the report.
 */
package com.dc.heijian.m.main.cricket;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dc.heijian.m.main.kit.Toast;
import com.dc.lib.main.common.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CricketActivity extends Activity {
    private TextView topMsgView;
    /**
     * Shown at the end of the top message in onCreate and copied to the clipboard by clickQQ.
     */
    private static final String qqGroupNumber = "123456789";
    private TextView msgView;
    /**
     * Stays null when the activity starts without a "msg" extra; clickReport checks for that
     * before sharing.
     */
    public String errorReport;

    /**
     * Does not kill the process itself; only the handler installed by watchException does that
     * after this returns.
     */
    public static void reportException(Context context, Throwable e) {
        processCrash(context, e);
    }

    private static String getBootTime(Context context) {
        // If a key is missing, these getters return "Unknown", so the report always has a value on
        // every line.
        SharedPreferences timaSp = context.getSharedPreferences("TIMA_DEV", Context.MODE_PRIVATE);
        return timaSp.getString("boot_time", "Unknown");
    }

    public static boolean background() {
        return !foregrounded();
    }

    private static String getBootVersion(Context context) {
        SharedPreferences timaSp = context.getSharedPreferences("TIMA_DEV", Context.MODE_PRIVATE);
        return timaSp.getString("boot_version", "Unknown");
    }

    private void copyToClipboard(String msg) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            // The same string is used as both the clip label and the clipped text.
            cmb.setPrimaryClip(ClipData.newPlainText(msg, msg));
            Toast.makeText(this, "\u5df2\u590d\u5236", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "\u590d\u5236\u5931\u8d25\uff0c\u8bf7\u624b\u52a8\u8f93\u5165\u67e5\u8be2", Toast.LENGTH_SHORT).show();
        }
    }

    private static String buildCrashReport(Context context, Throwable throwable) {
        // Joins the timestamp, the device block and the stack traces; the device block's leading
        // blank lines are the only separator after the timestamp.
        return new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date())
                + buildDeviceInfo(context.getApplicationContext())
                + getStackTraceString(throwable);
    }

    /**
     * NEW_TASK lets a non-activity context, such as the application context, start the activity;
     * CLEAR_TASK removes the activities already in that task.
     */
    private static void startExitActivity(Context context) {
        Intent mIntent = new Intent(context, ExitAppActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mIntent);
    }

    public static boolean foregrounded() {
        // getMyMemoryState fills in the importance of this process. Only FOREGROUND and VISIBLE
        // count, so a process that holds only a foreground service counts as background.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    private static String buildDeviceInfo(Context context) {
        // These defaults stay in the report if the package lookup throws.
        String versionName = "N/a";
        String versionCode = "N/a";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // background() is evaluated here, when the report is built, so the run-state line reflects
        // the moment of the crash.
        return "\n\n"
                + "********************************************\n"
                + "\u8bbe\u5907\u5382\u5546    :" + Build.MANUFACTURER + "\n"
                + "\u8bbe\u5907\u578b\u53f7    : " + Build.MODEL + "\n"
                + "\u7cfb\u7edf\u7248\u672c    : " + Build.VERSION.RELEASE + "\n"
                + "SDK\u7248\u672c\u53f7   : " + Build.VERSION.SDK_INT + "\n"
                + "\u7a0b\u5e8f\u7248\u672c\u540d  : " + versionName + "\n"
                + "\u7a0b\u5e8f\u7248\u672c\u53f7  : " + versionCode + "\n"
                + "\u8fd0\u884c\u72b6\u6001    \uff1a" + (background() ? "\u540e\u53f0" : "\u524d\u53f0") + "\n"
                + "\u5f53\u524d\u63d2\u4ef6    \uff1a" + getCurrentPlugin(context) + "\n"
                + "\n"
                + "\u521d\u59cb\u65f6\u95f4    \uff1a" + getBootTime(context) + "\n"
                + "\u521d\u59cb\u7248\u672c    \uff1a" + getBootVersion(context) + "\n"
                + "\u672c\u6b21\u65f6\u95f4    \uff1a" + getLaunchTime(context) + "\n"
                + "********************************************\n\n";
    }

    /**
     * The report is saved before any branching, so a file is written even when nothing is shown to
     * the user.
     */
    private static void processCrash(Context context, Throwable throwable) {
        String crashReport = buildCrashReport(context, throwable);
        saveErrorToFile(context, crashReport);

        // A background crash only swaps the task for ExitAppActivity; no report screen opens.
        if (background()) {
            Log.e("CricketActivity", "App Crash in background, do not notify user.");
            startExitActivity(context);
            return;
        }

        // A filtered throwable is still saved to the file but gets no screen.
        if (shouldShowToUser(throwable)) {
            Log.e("CricketActivity", "App Crash, show crash report to user.");
            showError(context, crashReport);
        } else {
            Log.e("CricketActivity", "App Crash, but not show to user for this type.");
        }
    }

    private static String getLaunchTime(Context context) {
        SharedPreferences timaSp = context.getSharedPreferences("TIMA_DEV", Context.MODE_PRIVATE);
        return timaSp.getString("launch_time", "Unknown");
    }

    private static String getCurrentPlugin(Context context) {
        // Note the default here is "N/A", while the version defaults are "N/a".
        SharedPreferences drSp = context.getSharedPreferences("DRApplication", Context.MODE_PRIVATE);
        return drSp.getString("code", "N/A");
    }

    private void restartApp() {
        // SDK_INT > 28 selects API 29 and later; on that path the process is killed from the
        // dialog without scheduling a relaunch.
        if (Build.VERSION.SDK_INT > 28) {
            // Newer systems block background activity starts, so ask the user to relaunch manually
            new AlertDialog.Builder(this)
                    .setTitle("\u63d0\u793a")
                    .setMessage("\u7531\u4e8e\u7cfb\u7edf\u9650\u5236\uff0c\u8bf7\u7a0d\u540e\u624b\u52a8\u542f\u52a8\u7a0b\u5e8f")
                    .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    })
                    .show();
        } else {
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
            // launch intent.
            Intent mStartActivity = getApplicationContext().getPackageManager().getLaunchIntentForPackage(
                    getApplicationContext().getPackageName());
            PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // The alarm fires one second after now, for example now + 1000 ms. The alarm is
                // held by the system, so it outlives the process killed just below.
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
            } else {
                Toast.makeText(this, "Can't Reboot automatically", Toast.LENGTH_SHORT).show();
            }

            // Runs whether or not the alarm was set, so a missing AlarmManager still ends the
            // process, just without a relaunch.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    private static void saveErrorToFile(Context context, String err) {
        BufferedWriter bw = null;
        try {
            // If the directory is missing and cannot be created, the method returns and the report
            // is not written, with no log.
            File sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/crash/");
            if (!sdCardDir.exists()) {
                boolean mkdirs = sdCardDir.mkdirs();
                if (!mkdirs) {
                    return;
                }
            }

            final String now = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            File errorFile = new File(sdCardDir, now + ".txt");
            bw = new BufferedWriter(new FileWriter(errorFile));
            bw.write(err);
            bw.close();

            Log.e("CricketActivity", "saveErrorToSDCard:" + errorFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CricketActivity", "Can't Save Error File:" + e.getMessage());
        } finally {
            // Closes the writer when write threw before the close inside the try was reached.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null throwable returns false. Order matters: IllegalStateException and ClassCastException
     * are RuntimeException subclasses, so they are tested before the generic branch. An
     * IllegalStateException with another message returns true without the "Unable to start
     * activity" check. For example, RuntimeException("Unable to start activity
     * ComponentInfo{...}") returns false, while RuntimeException("boom") returns true.
     */
    private static boolean shouldShowToUser(Throwable t) {
        if (t == null) return false;
        t.printStackTrace();

        if (t instanceof IllegalStateException) {
            String msg = t.getMessage();
            if (msg != null && msg.startsWith("Not allowed to start service Intent")) {
                return false;
            }
        } else if (t instanceof ClassNotFoundException) {
            Log.d("CricketActivity", "ClassNotFoundException may caused by small:" + t.getMessage());
            return false;
        } else if (t instanceof ClassCastException) {
            Log.d("CricketActivity", "ClassCastException may caused by small update:" + t.getMessage());
            return false;
        } else if (t instanceof RuntimeException) {
            String msg = t.getMessage();
            if (msg != null && msg.startsWith("Unable to start activity ComponentInfo")) {
                return false;
            }
        }

        return true;
    }

    private void showClearDataDialog() {
        new AlertDialog.Builder(this)
                .setTitle("\u4fee\u590d\u63d0\u793a")
                .setMessage("\u5982\u679c\u591a\u6b21\u9047\u5230\u9519\u8bef\uff0c\u60a8\u53ef\u4ee5\u5c1d\u8bd5\u6e05\u9664\u6570\u636e\u548c\u7f13\u5b58\u8fdb\u884c\u4fee\u590d\n" +
                        "\uff08\u6ce8\u610f\uff0c\u6e05\u9664\u6570\u636e\u540e\u9700\u8981\u91cd\u65b0\u767b\u5f55\uff09")
                .setPositiveButton("\u53bb\u6e05\u9664\u6570\u636e", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI opens this app's own details screen, where the user
                        // can clear data.
                        Uri uri = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("\u53d6\u6d88", null)
                .show();
    }

    /**
     * Prints the throwable, then walks getCause and appends each cause's own trace in order until
     * the chain ends.
     */
    private static String getStackTraceString(Throwable throwable) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
        throwable.printStackTrace(pw);

        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }

        // Closing flushes the PrintWriter's buffer into baos; without it, toByteArray could miss
        // the buffered text.
        pw.close();
        return new String(baos.toByteArray());
    }


    /**
     * Public, so other code can show any text; the text travels in the "msg" extra that onCreate
     * reads.
     */
    public static void showError(Context context, String msg) {
        Intent mIntent = new Intent(context, CricketActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.putExtra("msg", msg);
        context.startActivity(mIntent);
    }


    public static void watchException(final Context context) {
        // The previous handler is captured, but both branches below kill the process after
        // reporting; it only selects the log line.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                reportException(context, e);

                if (defaultHandler != null) {
                    Log.e("CricketActivity", "def is NOT null, BUT we just kill the process.");
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    Log.e("CricketActivity", "def is null, Now Kill Process!");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("Vkrun", "CricketActivity onCreate:>>>>>>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cricket);

        topMsgView = findViewById(R.id.top_msg);
        // qqGroupNumber is appended as the last line of the fixed header text.
        topMsgView.setText("\n" +
                "\u9ed1\u5251APP\u9047\u5230\u9519\u8bef\uff0c\u8bf7\u5c1d\u8bd5\u91cd\u542f\u7a0b\u5e8f\n" +
                "\u5982\u679c\u591a\u6b21\u9047\u5230\u8be5\u95ee\u9898\uff0c\u8bf7\u901a\u8fc7\u4ee5\u4e0b\u6e20\u9053\u53cd\u9988\uff1a\n" +
                "1. \u5728\u7ebf\u5ba2\u670d\uff1a\u5173\u4e8e - \u5728\u7ebf\u5ba2\u670d\n" +
                "2. QQ\u7fa4\u53f7\uff1a" + qqGroupNumber);

        msgView = findViewById(R.id.msg);
        Intent intent = getIntent();

        // errorReport becomes null when no "msg" extra was passed; the message view then keeps its
        // layout text.
        errorReport = intent.getStringExtra("msg");
        if (errorReport != null) {
            msgView.setText(errorReport);
        }
    }

    public void clickRestart(View view) {
        restartApp();
    }

    public void clickExit(View view) {
        // finish runs first, then the process is killed outright, with no restart scheduled.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void clickQQ(View v) {
        copyToClipboard(qqGroupNumber);
    }

    public void clickClean(View view) {
        showClearDataDialog();
    }

    public void clickReport(View view) {
        // Sends the report as text/plain through a chooser; NEW_TASK is set on the inner intent.
        if (errorReport != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, errorReport);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, "\u53d1\u9001\u9519\u8bef\u62a5\u544a\uff1a"));
        } else {
            Toast.makeText(this, "\u62a5\u544a\u65e0\u6709\u6548\u5185\u5bb9\uff01", Toast.LENGTH_SHORT).show();
        }
    }
}
