/*
 * Picks the device's media folders for a recording type by substring match on folder names, and
 * tells whether a folder belongs to the back camera. Without a folder list it returns the bare key
 * for that type.
 */
package com.dc.lib.dr.res.devices.hisilicon.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DVR媒体文件夹工具类
 *
 */
public class MediaFoldersKit {

    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_EMER = 1;
    public final static int TYPE_PARK = 2;
    public final static int TYPE_PHOTO = 3;

    private final static String TYPE_NORMAL_KEY = "norm";
    private final static String TYPE_EMER_KEY = "emr";
    private final static String TYPE_PARK_KEY = "park";
    private final static String TYPE_PHOTO_KEY = "photo";

    /**
     * Matched after lowercasing the folder name, so Back_norm and B_emr both count as back-camera
     * folders.
     */
    private static final String[] BACK_CAM_KEYWORDS = {"back_", "b_"};

    /**
     * Case-sensitive substring test that keeps input order. One folder can appear under several
     * types if its name holds several keys.
     */
    private static List<String> filterByKeyword(List<String> list, String keyword) {
        List<String> result = new ArrayList<>();
        for (String folder : list) {
            if (folder.contains(keyword)) {
                result.add(folder);
            }
        }
        return result;
    }

    /**
     * 根据类型获取媒体文件夹
     */
    public static List<String> getMediaFolders(List<String> list, int type) {
        // With no list, each known type yields a one-element list of its key; for example,
        // TYPE_PARK gives a list holding park.
        if (list == null) {
            switch (type) {
                case TYPE_NORMAL:
                    return Collections.singletonList(TYPE_NORMAL_KEY);
                case TYPE_EMER:
                    return Collections.singletonList(TYPE_EMER_KEY);
                case TYPE_PARK:
                    return Collections.singletonList(TYPE_PARK_KEY);
                case TYPE_PHOTO:
                    return Collections.singletonList(TYPE_PHOTO_KEY);
            }
        } else {
            switch (type) {
                case TYPE_NORMAL:
                    return filterByKeyword(list, TYPE_NORMAL_KEY);
                case TYPE_EMER:
                    return filterByKeyword(list, TYPE_EMER_KEY);
                case TYPE_PARK:
                    return filterByKeyword(list, TYPE_PARK_KEY);
                case TYPE_PHOTO:
                    return filterByKeyword(list, TYPE_PHOTO_KEY);
            }
        }
        // Any type outside 0 to 3 returns null, with or without a list.
        return null;
    }

    public static boolean isBackCamFolder(String key) {
        if (key != null) {
            String str = key.toLowerCase();
            for (String s : BACK_CAM_KEYWORDS
            ) {
                if (str.contains(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 解析摄像头ID
     */
    public static int parseCamId(String key) {
        // Back-camera folders map to 2 and all others, including null, map to 8. For example,
        // b_photo gives 2 and norm gives 8.
        return isBackCamFolder(key) ? 2 : 8;
    }
}
