/*
 * Static helpers for the social feature. They cover memory-limited bitmap decoding with EXIF
 * rotation, video metadata reads through MediaMetadataRetriever, parsing progress lines that begin
 * with "frame=", size and duration formatting, and image fitting. There are also thin wrappers
 * over the "sns_sp" preferences store and the current user in UserManage. The formatters and the
 * Date object are static and shared, so each call overwrites their state before formatting.
 */
package com.dc.app.main.sns.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.dc.app.main.sns.dao.network.downloader.StreamCopyUtils;
import com.dc.heijian.m.main.kit.SPUtils;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.util.TimaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SnsUtils {
    /**
     * Used as the log tag for errors from this class.
     */
    private static final String sourceFileName = "SnsUtils.java";

    private static DecimalFormat sizeFormat = new DecimalFormat("#.00");

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat timeFormatMillis = new SimpleDateFormat("mm:ss:SSS");

    /**
     * Reused by both time conversions; each call overwrites its time before formatting.
     */
    private static Date date = new Date();

    private static final String spName = "sns_sp";

    /**
     * Halves height and then width on each pass, and doubles the sample size only while both
     * halves stay above the target. Example: a 4000x3000 source with a 1000x1000 target gives 1500
     * (above) and 2000 (above), so the size becomes 2; then 750 falls to or below 1000, so the
     * result is 2. A zero target dimension means no downsampling.
     */
    private static int calculateInSampleSize(final BitmapFactory.Options options, final int destWidth,
                                             final int destHeight) {
        if (destWidth == 0 || destHeight == 0)
            return 1;
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        do {
            height >>= 1;
            if (height <= destHeight) {
                break;
            }
            width >>= 1;
            if (width <= destWidth) {
                break;
            }
            inSampleSize <<= 1;
        } while (true);
        return inSampleSize;
    }

    private static Bitmap decodeSampledBitmap(final String file, final int destWidth, final int destHeight) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only bounds, filling outWidth and outHeight without allocating
        // pixels. The sample size needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = calculateInSampleSize(options, destWidth, destHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(file, options);
    }

    public static GlideUrl buildGlideUrl(String picUrl) {
        if (TextUtils.isEmpty(picUrl)) {
            return null;
        }
        // Attaches a Referer header to image requests for this URL. An empty URL yields null
        // rather than a GlideUrl.
        return new GlideUrl(picUrl, new LazyHeaders.Builder().addHeader("Referer", "*.media-host.example").build());

    }
    public static String convertVideoTime(long time) {

        // UTC stops the local time-zone offset from shifting a duration: 75000 ms gives "01:15".
        // The pattern has no hours field, so 3675000 ms also gives "01:15".
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        date.setTime(time);
        return timeFormat.format(date);
    }
    public static String convertVideoTimeSSS(long time) {
        timeFormatMillis.setTimeZone(TimeZone.getTimeZone("UTC"));
        date.setTime(time);
        return timeFormatMillis.format(date);
    }

    /**
     * Returns true only when the whole copy finishes. Both streams are closed in finally whether
     * or not it fails.
     */
    public static boolean copyAssets(Context context, String srcFile, String desFile) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            inputStream = context.getAssets().open(srcFile);
            fos = new FileOutputStream(new File(desFile));
            StreamCopyUtils.copy(inputStream, fos);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(sourceFileName, "Error copy file:" + srcFile + " to:" + desFile, e);
        } finally {
            TimaUtils.closeIO(inputStream);
            TimaUtils.closeIO(fos);
        }

        return false;
    }

    /**
     * The "#.00" pattern always gives two decimals: 512 gives "512.00B" and 1536 gives "1.50K".
     * Zero or negative input returns "0KB" instead.
     */
    public static String formatFileSize(long fileSize) {

        if (fileSize <= 0) {
            return "0KB";
        }

        sizeFormat = new DecimalFormat("#.00");
        String fileSizeString;
        if (fileSize < 1024) {
            fileSizeString = sizeFormat.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = sizeFormat.format((double) fileSize / 1024) + "K";
        } else if (fileSize < 1073741824) {
            fileSizeString = sizeFormat.format((double) fileSize / 1048576) + "M";
        } else {
            fileSizeString = sizeFormat.format((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return SPUtils.getInstance(spName).getBoolean(key, defaultValue);
    }

    /**
     * info must have exactly three slots and receives width, height and duration in milliseconds.
     * A missing metadata key makes parseInt throw, so the method returns false, possibly with
     * earlier slots already written.
     */
    public static boolean getMediaInfo(String inputPath, int[] info) {
        if (info == null || info.length != 3) return false;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(inputPath);
            String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info[0] = Integer.parseInt(widthStr);
            info[1] = Integer.parseInt(heightStr);
            info[2] = Integer.parseInt(durationStr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(sourceFileName, "MediaMetadataRetriever exception " + e);
            return false;
        } finally {
            try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
        }

        return true;
    }

    public static String getString(String key) {
        return SPUtils.getInstance(spName).getString(key, null);
    }

    public static long getUserId() {
        return UserManage.getInstance().getUserId();
    }

    public static String getUserLogo() {
        return UserManage.getInstance().getUserLogo();
    }

    public static String getUserName() {
        return UserManage.getInstance().getUserName();

    }

    public static String getUserNickname() {
        return UserManage.getInstance().getUserNickName();
    }

    public static String getUserToken() {
        return UserManage.getInstance().getUserToken();
    }

    public static boolean isLogin() {
        return UserManage.getInstance().isLogin();
    }

    /**
     * Rotation is reduced modulo 180. At 0 or 180 the stored dimensions are used as they are,
     * while at 90 or 270 they are swapped. Example: 1920x1080 stored with rotation 90 returns
     * true. Any failure returns false.
     */
    public static boolean isMediaPortraite(String inputPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(inputPath);
            String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int width = Integer.parseInt(widthStr);
            int height = Integer.parseInt(heightStr);
            int rotation = Integer.parseInt(rotationStr);
            rotation = rotation % 180;
            if (rotation == 0) {
                return height > width;
            } else {
                return height < width;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(sourceFileName, "MediaMetadataRetriever exception " + e);
        } finally {
            try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
        }
        return false;
    }

    /**
     * Reads EXIF orientation first; if that fails, degree stays 0. Only the 90, 180 and 270
     * rotation tags are handled; other orientation values decode without rotation.
     */
    public static Bitmap loadBitmap(String fileName, int w, int h) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(fileName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap bitmap = decodeSampledBitmap(fileName, w, h);
        if (bitmap != null && degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Builds a new rotated, filtered bitmap from the downsampled one. At 90 or 270 the
            // width and height swap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static void notifyNewPublish(Context context) {
        SnsUtils.putBoolean("notify_me_key", true);
    }

    /**
     * Extracts the seconds that follow "00:00:" up to " bitrate". Example: "frame= 10 ...
     * time=00:00:03.52 bitrate=..." returns 3.52. Only times under one minute match, since hours
     * and minutes must be zero. Any other line returns 0.
     */
    public static float parseTime(String line) {
        if (line != null) {
            int timeLength = 6;
            if (!line.startsWith("frame=")) {
                return 0;
            }
            String startHH = "00:00:";
            int startIndex = line.indexOf(startHH);
            int endIndex = line.indexOf(" bitrate");
            if (startIndex == -1) {
                startIndex = 0;
            } else {
                startIndex += timeLength;
            }
            // A missing " bitrate", or one found before the time, is treated as not found, so
            // substring is never called with bad bounds.
            if (endIndex == -1 || endIndex <= startIndex) {
                endIndex = 0;
            }
            if (startIndex == 0 || endIndex == 0) {
                return 0;
            }
            String timeStr = line.substring(startIndex, endIndex);
            try {
                return Float.parseFloat(timeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static void putBoolean(String key, boolean value) {
        SPUtils.getInstance(spName).put(key, value);
    }

    public static void putString(String key, String value) {
        SPUtils.getInstance(spName).put(key, value);
    }

    /**
     * 根据目标图片宽高，缩放源图
     *
     * @param srcWidth     源图片宽
     * @param srcHeight    源图片高
     * @param targetWidth  目标图片宽
     * @param targetHeight 目标图片高
     * @return float[] width 0, height 1
     */
    public static float[] fitImageSize(float srcWidth, float srcHeight, float targetWidth, float targetHeight) {
        // Only scales down, keeping the aspect ratio. If the target is relatively taller than the
        // source, width is the limit; otherwise height is. Example: a 2000x1000 source with a
        // 1000x1000 target gives scale 0.5, so 1000x500. A source that already fits is returned
        // unchanged.
        float f[] = new float[2];
        if (srcWidth > targetWidth || srcHeight > targetHeight) {
            float scale_w, scale_h, scale;
            if(targetHeight/targetWidth > srcHeight/srcWidth){
                scale_w = targetWidth / srcWidth;
                scale = scale_w;
            }else{
                scale_h =  targetHeight / srcHeight;
                scale = scale_h;
            }
            f[0] = srcWidth * scale;
            f[1] = srcHeight * scale;
        } else {
            f[0] = srcWidth;
            f[1] = srcHeight;
        }
        return f;
    }
}
