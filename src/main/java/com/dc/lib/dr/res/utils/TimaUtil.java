/*
 * Collects static helpers used across the module: date and duration formatting through shared
 * formatter and Date objects, file name splitting, launching other apps, local broadcasts for
 * sharing, checks on installed packages and network peers, click debouncing and camera ids read
 * from names. The only mutable state is lastClickTime and the two reused Date objects, which each
 * call overwrites.
 */
package com.dc.lib.dr.res.utils;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.ContextForever;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TimaUtil {

    /**
     * Window in milliseconds for isQuickClick. lastClickTime stays 0 until the first click is
     * seen.
     */
    private static final int QUICK_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * string2Millis(String) and toReadableTime both use this pattern, so one's output can be
     * parsed by the other.
     */
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static final DateFormat logTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS ", Locale.ENGLISH);
    private static final DateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static final DateFormat traceTimeFormat = new SimpleDateFormat("HH:mm:ss ", Locale.ENGLISH);
    private static final DateFormat traceDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private static final DateFormat vipDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.ENGLISH);

    /**
     * Both Date objects are reset to a new time on every call, so only the returned string keeps
     * its value.
     */
    private static Date logDate = new Date();
    private static Date traceDate = new Date();

    private static final String TIME_FORMAT_HMS = "%02d:%02d:%02d";
    private static final String TIME_FORMAT_MS = "%02d:%02d";

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the main thread.
     */
    public static void delayProcess(Runnable r, long millis) {
        Handler handler = new Handler();
        handler.postDelayed(r, millis);
    }

    /**
     * Goes out as a local broadcast, so only receivers registered in this process get the image
     * path.
     */
    public static void shareImage(Context c, String imagePath) {
        Intent it = new Intent("com.dc.heijian.m.main.share");
        it.putExtra("imagePath", imagePath);
        LocalBroadcastManager.getInstance(c).sendBroadcast(it);
    }

    public static void shareToSNS(Context c, String media, boolean isVideo) {
        Intent it = new Intent("com.dc.sharesdk.ShareKit.ACTION_SHARE_TO_SNS");
        it.putExtra("SNS_MEDIA", media);
        it.putExtra("SNS_IS_VIDEO", isVideo);
        LocalBroadcastManager.getInstance(c).sendBroadcast(it);
    }

    public static boolean isShareSnsReady(Context c) {
        return true;
    }


    /**
     * Strips every "\n" first, then drops the first and last characters when the text starts with
     * "[". For example, "[abc]\n" becomes "abc". Null or empty input gives "".
     */
    public static String removeBrackets(final String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        final String trimmed = string.replaceAll("\n", "");
        return trimmed.startsWith("[") ? TextUtils.substring(trimmed, 1, trimmed.length() - 1) : trimmed;
    }


    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xff gives 0 to 255 with no sign extension, and values below 0x10
                // get a leading zero, so 0x0a becomes "0a" and not "a".
                int h = (int) aMessageDigest & 0xff;
                if (h < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(h));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * Same as getLogTime but date-only and ending in a newline.
     */
    public static String getLogDate() {
        logDate.setTime(System.currentTimeMillis());
        return new StringBuilder(logDateFormat.format(logDate)).append("\n").toString();
    }

    public static String getLogTime() {
        logDate.setTime(System.currentTimeMillis());
        return logTimeFormat.format(logDate);
    }

    /**
     * Uses the manufacturer when the brand is empty.
     */
    public static String getLogdeviceInfo() {
        String brand = android.os.Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            brand = Build.MANUFACTURER;
        }
        return "手机品牌：" + brand + " | 型号：" + android.os.Build.MODEL;
    }

    public static String getTraceTime(long traceTime) {
        traceDate.setTime(traceTime);
        return traceTimeFormat.format(traceDate);
    }

    public static String getTraeDate(long traceTime) {
        traceDate.setTime(traceTime);
        return traceDateFormat.format(traceDate);
    }

    /**
     * Builds a new Date each call, unlike the log and trace helpers.
     */
    public static String getVIPDate(long vipTime) {
        return vipDateFormat.format(new Date(vipTime));
    }

    public static long string2Millis(final String time) {
        return string2Millis(time, dateTimeFormat);
    }

    public static String toReadableTime(long time) {
        return dateTimeFormat.format(new Date(time));
    }

    /**
     * Multiplying by 3.6 turns metres per second into km/h, so 10 gives "36.00km/h".
     */
    public static String toReadableSpeed(float speed) {
        final float kmPhour = 3.6f;
        return String.format("%.2f", speed * kmPhour) + "km/h";
    }

    /**
     * Below 1000 the value is truncated to whole metres, so 999.9 gives "999m". From 1000 up it
     * shows two decimals, so 1500 gives "1.50km".
     */
    public static String toReadableDiatance(float distance) {
        if (distance < 1000.f)
            return (int) distance + "m";
        else {
            float value = distance / 1000.f;
            return String.format("%.2f", value) + "km";
        }
    }

    /**
     * Returns -1 when the text does not match the pattern.
     */
    public static long string2Millis(final String time, final DateFormat format) {
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void startActivity(Context context, String pkgString) {
        try {
            Intent intent = new Intent(pkgString);
            intent = context.getPackageManager().getLaunchIntentForPackage(pkgString);
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity, and then nothing is started.
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * A null class name falls back to the package's launch intent. Otherwise it targets the named
     * component directly.
     */
    public static void startActivity(Context context, String pkgString, String name) {
        if (name == null) {
            startActivity(context, pkgString);
            return;
        }
        try {
            ComponentName componentName = new ComponentName(pkgString, name);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(componentName);
            // NEW_TASK lets this start from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text after the last dot. A name with no dot or ending in a dot, such as "a.",
     * comes back whole, and null stays null.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * "clip.mp4" gives "clip" and "a." gives "a". A name with no dot comes back whole.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Returns the app's versionName, or null if the lookup fails.
     */
    public static String getVersion(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        String version = null;

        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Compares each installed package name to the given one, ignoring case.
     */
    public static boolean isAvailiable(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }


    public static void showDialogWithoutStatusBar(Dialog dialogIn, Window actWin) {
        try {
            // The window is not focusable while shown, and it copies the activity's system UI
            // flags onto the dialog's decor view, so showing the dialog leaves the bars as the
            // activity set them. Focus is restored after show.
            dialogIn.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialogIn.getWindow().getDecorView().setSystemUiVisibility(actWin.getDecorView().getSystemUiVisibility());
            dialogIn.show();
            dialogIn.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
            // If anything above throws, the dialog is still shown, just without the flag handling.
            dialogIn.show();
        }
    }

    /**
     * Only spaces are replaced, so "a b" becomes "a%20b". Null is returned as null.
     */
    public static String encodeSpace(String string) {
        if (string != null) {
            string = string.replaceAll(" ", "%20");
        }
        return string;
    }

    /**
     * Parses outputStr with pattern rawStr and reformats it with parseStr. It returns "" when
     * parsing fails.
     */
    public static String formatDateString(String outputStr, String rawStr, String parseStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(rawStr);
        Date date;
        String time = "";
        try {
            date = sdf.parse(outputStr);
            sdf = new SimpleDateFormat(parseStr);
            time = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String formatDateString(String parseStr) {
        Calendar mCalendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(parseStr);
        Date date = mCalendar.getTime();
        String time = sdf.format(date);
        return time;
    }

    /**
     * Formats an epoch-millisecond value with the given pattern.
     */
    public static String formatDateString(long date, String parseStr) {

        SimpleDateFormat sdf = new SimpleDateFormat(parseStr);
        String time = sdf.format(new Date(date));
        return time;
    }

    /**
     * Returns the rest of the line after the first match of valuesName. For example,
     * "name=abc\nx=1" with "name=" gives "abc". It returns "" when there is no match.
     */
    public static String getValue(String inStr, String valuesName) {
        String tempeStr = "";
        // split treats valuesName as a regular expression, so characters such as "." or "|" in it
        // are pattern syntax.
        String[] inStrArray = inStr.split(valuesName);
        if (inStrArray.length > 1 && inStrArray[1] != null) {
            tempeStr = inStrArray[1].split(System
                    .getProperty("line.separator"))[0];
            if (tempeStr != null) {
                return tempeStr;
            }
        }
        return "";
    }

    public static void backToPlayActivity() {
        Intent dr = Small.getIntentOfUri("plugin.common.dr/play", ContextForever.get());
        // NEW_TASK is needed when starting from a non-Activity context. CLEAR_TOP brings back an
        // existing play screen and closes the activities above it.
        dr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ContextForever.get().startActivity(dr);
    }

    /**
     * Callback for one XmlPullParser event, allowed to throw parser and I/O errors.
     */
    public interface IParseXML {
        void onParseXML(int eventType, XmlPullParser parser) throws XmlPullParserException, IOException;
    }

    /**
     * Reads the kernel ARP table and returns the first-column address of each row that contains
     * "192.168.". The header row starts with "IP", so it is skipped. Read errors leave whatever
     * was collected so far.
     */
    public static ArrayList<String> getConnectedIP(){
        ArrayList<String> connectedIP = new ArrayList<String>();try {
            BufferedReader br =new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            try {while ((line = br.readLine()) != null) {
                // Columns are separated by runs of spaces, and rows with fewer than four columns
                // are ignored.
                String[] splitted =line.split(" +");
                if (splitted !=null && splitted.length >= 4) {String ip = splitted[0];
                    if(ip.contains("192.168.")) {
                        connectedIP.add(ip);}}}
                    } catch(Exception e0)
                    {e0.printStackTrace();}
            finally { try
                    { br.close(); }
                        catch(IOException e) {e.printStackTrace();}}
                     }
             catch (Exception e)
            { e.printStackTrace(); }return connectedIP;
    }

    /**
     * Runs one ping and blocks the calling thread until it exits. An exit code of 0 counts as
     * reachable, and any failure or interruption gives false.
     */
    public static boolean isPingOk(String ip) {

        boolean success = false;
        Process p = null;
        try {
            String shell = "ping -c 1 " + ip;
            p = Runtime.getRuntime().exec(shell);
            int status = p.waitFor();
            success = (status == 0);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

        return success;
    }

    /**
     * The timestamp moves only on clicks that pass, so the window is measured from the last click
     * that passed. For example, clicks at 0, 300 and 600 ms give false, true and false, since 600
     * is more than 500 after 0.
     */
    public static boolean isQuickClick() {
        boolean flag = false;
        if (lastClickTime != 0) {
            long curTime = System.currentTimeMillis() - lastClickTime;
            if (curTime > 0 && curTime <= QUICK_CLICK_INTERVAL) {
                flag = true;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        return flag;
    }

    /**
     * Checks in the order _R, _L, _F, _B, so a name containing both "_R" and "_F" gives 6. An
     * empty or unmatched name gives -1.
     */
    public static int getCamId(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }

        if (name.contains("_R")) {
            return 6;
        } else if (name.contains("_L")) {
            return 4;
        } else if (name.contains("_F")) {
            return 8;
        } else if (name.contains("_B")) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * 将毫秒转成播放用时间
     *
     * @param time milliseconds
     * @return 时:分:秒 a video length
     */
    public static String longToVideoTime(long time) {
        // 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05". 125000 ms has no
        // hours and gives "02:05".
        int second = (int) (time / 1000);
        int sec = second % 60;
        int min = (second / 60) % 60;
        int hour = second / 3600;
        // 不超过60分钟时，使用格式#分:# 秒
        if (hour > 0) {
            return String.format(TIME_FORMAT_HMS, hour, min, sec);
        } else {
            return String.format(TIME_FORMAT_MS, min, sec);
        }
    }

    /**
     * 将毫秒转成时:分:秒格式的时间
     *
     * @param time milliseconds
     * @return 时:分:秒 a trace time
     */
    public static String longToTraceTime(long time) {
        // Always shows hours, and they are not wrapped at 24, so 90000000 ms gives "25:00:00".
        int second = (int) (time / 1000);
        int sec = second % 60;
        int min = (second / 60) % 60;
        int hour = second / 3600;
        return String.format(TIME_FORMAT_HMS, hour, min, sec);
    }
}
