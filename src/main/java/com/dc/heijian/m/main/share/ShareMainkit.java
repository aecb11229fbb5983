/*
 * Defines the intent extra keys and share type codes that ShareActivity reads, plus a JPEG
 * recompression helper applied to downloaded thumbnails.
 */
package com.dc.heijian.m.main.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareMainkit {
	public static final String DATA_THUMB_ID = "THUMB_ID";
	public static final String DATA_WB_APP_KEY = "WB_APP_KEY";
	public static final String DATA_TYPE = "TYPE";
	public static final String DATA_TEXT = "TEXT";
	public static final String DATA_TITLE = "TITLE";
	public static final String DATA_IMAGE = "IMAGE";
	public static final String DATA_VIDEO = "VIDEO";
	public static final String DATA_PAGE_URL = "PAGE_URL";
	public static final String DATA_EXT = "EXT";
	public static final String DATA_SHOW_COPY = "SHOW_COPY";
	public static final String DATA_IS_QY = "IS_QY";
	public static final String DATA_THUMB_URI = "THUMB_URI";
	public static final String DATA_IS_FORUM = "IS_FORUM";
	public static final String DATA_WX_APP_ID = "WX_APP_ID";
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_PAGE = 1;
	public static final int TYPE_VIDEO = 2;

	/**
	 * Tries JPEG qualities 90, 85, …, 10 until the output is under maxSize, e.g. 3,000,000 bytes
	 * at 90 and 1,900,000 at 85 stops at 85; null returns null, and a compress failure or close
	 * error returns the input.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, long maxSize) {
		if (bitmap == null) {
			return null;
		}
        int quality = 95;
        ByteArrayOutputStream baos;
        do {
        	quality -= 5;// 每次降低5%的质量，当质量为最低(10%)的时候或者已经小于最大尺寸的时候就不再压缩
        	baos = new ByteArrayOutputStream();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)) {
            	return bitmap;
            } else {
            	try {
            		baos.close();
            	} catch (IOException e) {
            		return bitmap;
            	}
            }
        } while ((baos.size() >= maxSize) && (quality > 10));
        // A new bitmap is decoded from the last JPEG, so it carries compression loss and may still
        // exceed maxSize if quality 10 was reached.
        byte[] bytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
