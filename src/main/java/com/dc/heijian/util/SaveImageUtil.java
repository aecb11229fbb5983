/*
 * Saves the image shown in an ImageView into the public DCIM folder and registers saved media
 * files with the system gallery. savaImageViewToDCIM names the file from the last segment of a URL
 * and writes either a GIF's raw bytes or a JPEG of the bitmap. It then calls broadcastFileToDcim,
 * which inserts a MediaStore row for the path and sends a media scan broadcast. Results are
 * reported to the user with short toasts.
 */
package com.dc.heijian.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class  SaveImageUtil{

    /**
     * Returns null for a null or empty path and sends no broadcast. The MIME type follows the
     * lower-cased extension, so "A.JPG" counts as JPEG, and .ts and .mov files are inserted as
     * video/mp4. Unknown extensions skip the insert and use a file URI.
     */
    public static Uri broadcastFileToDcim(Context mContext, String file){
        Uri uri;
        if (!TextUtils.isEmpty(file)) {
            ContentValues contentValues = new ContentValues();
            //用于将path id 对应的path数据转为uri
            contentValues.put(MediaStore.MediaColumns.DATA, file);
            try {
            if (file.toLowerCase(Locale.ROOT).endsWith(".png")) {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else if (file.toLowerCase(Locale.ROOT).endsWith(".jpg") || file.toLowerCase(Locale.ROOT).endsWith(".jpeg")) {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else if (file.toLowerCase(Locale.ROOT).endsWith(".mp4") || file.toLowerCase(Locale.ROOT).endsWith(".ts") || file.toLowerCase(Locale.ROOT).endsWith(".mov")) {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                uri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else
                uri = Uri.fromFile(new File(file));
            } catch (IllegalArgumentException e) {
                // The media store of an app targeting API 30+ refuses a file path ("_data"); the
                // scan below still adds the file.
                uri = Uri.fromFile(new File(file));
            }
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return uri;
        } else {
            return null;
        }
    }

    public static String getLastString(String urlStr){
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            return urlStr;
        }
        String host = url.getFile();
        String arr[] = host.split("/");
        urlStr= arr[arr.length-1];
        return urlStr;
    }

    /**
     * 将图片保存到相册
     * @param mContext
     * @param mImageView
     * @param fileUrl 图片url(不要包含日期和域名\例如：http://xxxx/20181001/abcddefg.jpg，则取：abcddefg.jpg)
     */
    public static void savaImageViewToDCIM(final Context mContext, final ImageView mImageView, final String fileUrl) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fos = null;
            try {
                String fileName = "CarNet_" + getLastString(fileUrl);
                String localPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + "/" + fileName;
                File mSaveFile = new File(localPath);
                // Creates the parent folder if it is absent; an earlier file with the same name is
                // then deleted before writing.
                FileUtils.forceMkdirParent(mSaveFile);
                if (mSaveFile.exists()) {
                    mSaveFile.delete();
                }

                // A GIF's undecoded buffer is written as it is, which keeps its frames. Any other
                // drawable must be a BitmapDrawable for the cast to succeed, and it is re-encoded
                // as JPEG.
                if (mImageView.getDrawable() instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) mImageView.getDrawable();
                    ByteBufferUtil.toFile(gifDrawable.getBuffer(), mSaveFile);
                } else {
                    BitmapDrawable drawable = (BitmapDrawable) mImageView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    fos = new FileOutputStream(mSaveFile);
                    //压缩格式为JPEG，输出的质量为100
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
                // Runs only after a successful write; an IOException skips the gallery
                // registration and shows the failure toast instead.
                broadcastFileToDcim(mContext, localPath);
                Toast.makeText(mContext, "图片已保存到相册", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "图片已保存失败", Toast.LENGTH_SHORT).show();
            } finally {
                // Only the bitmap branch opens fos, so it stays null after a GIF save.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(mContext, "请检查SD卡是否可用", Toast.LENGTH_SHORT).show();
        }
    }

}
