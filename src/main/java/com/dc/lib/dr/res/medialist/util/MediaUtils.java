/*
 * Static helpers for a media list. They map MediaItems to local download paths and detect
 * downloaded files and ".tmp" partial downloads. They also clean and size folders, format
 * durations, sizes and timestamps, and send local broadcasts for selection mode. Local paths are
 * built as folder + item.time + "_tima_" + name, and parseNameAndTime splits names back on "#" or
 * that separator. The date formats and group-visibility maps are static fields shared by every
 * caller.
 */
package com.dc.lib.dr.res.medialist.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.heijian.util.SaveImageUtil;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.config.MediaConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MediaUtils {
    public static final String ACTION_ON_CHECKING_ITEM = "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_ON_CHECKING_ITEM";
    public static final String ACTION_CHECKING_ALL = "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL";
    public static final String ACTION_CHECKING_ALL_CANCEL = "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_CANCEL";
    public static final String ACTION_CHECKING_ALL_DONE = "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_DONE";
    public static final String ACTION_EXIT_CHECKING = "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING";
    public static final String ACTION_ENTER_CHECKING = "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING";
    public static final String ACTION_MEDIA_LIST_ON_RESUME = "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_RESUME";
    public static final String ACTION_MEDIA_LIST_ON_PAUSE = "com.dc.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE";
    
    /**
     * Joins the item time to the file name in local paths; parseNameAndTime splits on it.
     */
    private static final String TIMA_SEPARATOR = "_tima_";

    private static DecimalFormat decimalFormat = new DecimalFormat("#.00");
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Any exception while building the File, such as a NullPointerException for a null url, is
     * swallowed and counted as not existing.
     */
    private static boolean isLocalFileExists(MediaItem item){
        try {
            File file = new File(item.url);
            if ( file.exists() ) {
                return true;
            }
        } catch(Exception e ){
        }
        return false;
    }

    /**
     * An existing local file at item.url wins. Otherwise folder is concatenated directly, so it
     * must end with a separator: folder "/sd/v/", time "123", name "a.mp4" gives
     * "/sd/v/123_tima_a.mp4".
     */
    public static String buildLocalPath(String folder, MediaItem item){
        if( isLocalFileExists(item) ){
            return  item.url;
        }
        if (MediaConfig.getInstance().localFileNameWithCameraId()){
            // camId is inserted before the last dot, so name "a.mp4" with camId "2" becomes
            // "a2.mp4"; the name must contain a dot or substring(0, -1) throws.
            String name = item.name.substring(0,item.name.lastIndexOf(".")) + item.camId
                    + item.name.substring(item.name.lastIndexOf("."));
            return folder + item.time + TIMA_SEPARATOR + name;
        } else {
            return folder + item.time + TIMA_SEPARATOR + item.name;
        }
    }

	public static void cleanTmps(String folder) {
		File f = new File(folder);
		if (!f.exists()) {
			return;
		}
		// Keeps only names ending in ".tmp", the suffix hasDownloadCache checks for partial
		// downloads.
		File[] files = f.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".tmp")) {
					return true;
				} else {
					return false;
				}
			}
		});
		
		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null || files.length == 0) {
			return;
		}
		
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * Deletes every file beneath folder by recursing into subdirectories; the directories
	 * themselves, including folder, are left in place.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		for (File f : files) {
			if (f.isFile()) {
				f.delete();
			} else {
				deleteFolder(f);
			}
		}
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered with it inside this process
	 * hear it.
	 */
	public static void doEnterChecking(Context context) {
		Intent intent = new Intent(ACTION_ENTER_CHECKING);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void doExitChecking(Context context) {
		Intent intent = new Intent(ACTION_EXIT_CHECKING);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Non-positive input gives "", and under one second rounds up to "00:01". Otherwise whole
	 * seconds are truncated to mm:ss, e.g. 125500 ms → 125 s → "02:05". Minutes are not capped, so
	 * 3600000 ms gives "60:00".
	 */
	public static String durationToString(long duration) {
		if (duration <= 0) {
			return "";
		} else if (duration < 1000) {
			return "00:01";
		}

		int seconds = (int) (duration / 1000);
		int m = seconds / 60;
		int s = seconds % 60;

		StringBuffer sb = new StringBuffer();
		if (m < 10) {
			sb.append("0");
		}
		sb.append(m).append(":");
		if (s < 10) {
			sb.append("0");
		}
		sb.append(s);

		return sb.toString();
	}

	/**
	 * Chooses B/K/M/G by powers of 1024 with two decimals, e.g. 1536 → 1.5 → "1.50K". The "#.00"
	 * pattern drops a zero integer part. Non-positive input returns "0KB", a suffix the other
	 * branches never use.
	 */
	public static String formatFileSize(long size) {
		if (size <= 0) {
			return "0KB";
		} else {
			decimalFormat = new DecimalFormat("#.00");
			if (size < 1024) {
				return decimalFormat.format((double) size) + "B";
			} else if (size < 1024 * 1024) {
				return decimalFormat.format(size / 1024.0) + "K";
			} else if (size < 1024 * 1024 * 1024) {
				return decimalFormat.format(size / (1024.0 * 1024)) + "M";
			} else {
				return decimalFormat.format(size / (1024.0 * 1024 * 1024)) + "G";
			}
		}
	}
	
	/**
	 * Recursively sums the lengths of all files beneath file and logs each path. Returns 0 when
	 * listFiles gives null.
	 */
	public static long folderSize(File file){
        long size = 0;
        File[] fileList = file.listFiles();
        if(fileList == null){
    		return size;
    	}
        for (File f : fileList){
            if(f.isFile()){
            	Log.d("Vkrun", "file:" + f.getAbsolutePath() + ",size:" + f.length());
                size = size + f.length();
            } else{
                //如果下面还有文件
            	Log.d("Vkrun", "folder:" + f.getAbsolutePath() );
            	size = size + folderSize(f);
            }
        }
        return size;
    }
	
	// 11:17.330
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss.SSS");
	/**
	 * Formats minutes, seconds and milliseconds only, e.g. 677330 → "11:17.330"; whole hours are
	 * not shown.
	 */
	public static String formatFrameTime(long time) {
		return formatFrameTime(new Date(time));
	}

	public static String formatFrameTime(Date date) {
		return timeFormat.format(date);
	}
	/**
	 * Returns the built path only when a file exists there, otherwise null.
	 */
	public static String getDownloadedPath(MediaItem item, String folder) {
        String downloaded = buildLocalPath(folder, item);
        File downloadFile = new File(downloaded);
        if (downloadFile.exists()) {
            return downloaded;
        }

        return null;
    }
	
	public static boolean hasDownloadCache(MediaItem item, String folder) {
		// The cache name is the bare item name plus ".tmp", without the time prefix that
		// buildLocalPath adds.
		String cache = folder + item.name + ".tmp";
		File cacheFile = new File(cache);
		return cacheFile.exists();
	}

	public static boolean isDownloaded(MediaItem item, String folder) {
		if ( isLocalFileExists(item) ) {
			return true;
		}
		String downloaded = buildLocalPath(folder, item);
		File downloadFile = new File(downloaded);
		return downloadFile.exists();
	}
    
    public static String parseLongTime(long longTime) {
        Date date = new Date(longTime);
        return dateTimeFormat.format(date);
    }

    /**
     * Splits on "#" when present, else on the time separator; with neither, the array holds just
     * fileName. For example, "123_tima_a.mp4" → ["123", "a.mp4"].
     */
    public static String[] parseNameAndTime(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
          return null;
      }
      if (fileName.contains("#")) {
          return fileName.split("#");
      }
        return fileName.split(TIMA_SEPARATOR);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns -1 for empty or
     * unparseable input.
     */
    public static long parseStringTime(String strTime) {
        if (TextUtils.isEmpty(strTime)) {
            return -1;
        }

        try {
            return dateTimeFormat.parse(strTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Sorts in place by MediaItem's own compareTo.
     */
    public static void sort(List<MediaItem> items) {
    	Collections.sort(items);
    }

	public static void updateMediaStorage(Context context, String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			updateMediaStorage(context, new File(filePath));
		}
	}

	/**
	 * Passes the absolute path to SaveImageUtil.broadcastFileToDcim.
	 */
	public static void updateMediaStorage(final Context mContext,  File file){

		SaveImageUtil.broadcastFileToDcim(mContext  ,file.getAbsolutePath());

	}
	
	/**
	 * Public static, mutable state shared across the app; GROUP_CHANGED_ACTION is the broadcast
	 * action named for group changes.
	 */
	public static HashMap<Integer, Boolean> GROUP_VISIBLE_MAP = new HashMap<Integer, Boolean>();
	public static HashMap<Integer, Boolean> GROUP_VISIBLE_MAP_LOCAL = new HashMap<Integer, Boolean>();
	public static boolean GROUP_VISIBLE_MAP_LOCAL_PAUSED = false;
	public static final String GROUP_CHANGED_ACTION = "com.dc.lib.dr.res.medialist.util.MediaUtils.GROUP_CHANGED_ACTION";
}
