/*
 * Measures how much space the dr folder under Config.ROOTDIR uses and decides whether a size
 * threshold chosen by the user has been reached. The threshold is stored through SPUtils as an
 * index into NOTIFIES, where 0 is the off label and 1 to 5 stand for 2, 5, 10, 20 and 30 GB.
 * i2String and i2Size turn the same index into a label and a byte count. shouldShowNotifyDialog
 * compares the folder's recursive size with the chosen limit.
 */
package com.dc.heijian.util;

import com.dc.heijian.m.main.kit.SPUtils;
import com.dc.heijian.m.main.lib.common.config.Config;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
    /**
     * 1024^3 = 1073741824 still fits an int. Because G is a long, the products in i2Size are
     * computed as longs, so 30 * G does not overflow.
     */
    private static final long G = 1024 * 1024 * 1024;

    public static final List<String> NOTIFIES = new ArrayList<>();
    public static final String DR_PATH = Config.ROOTDIR + "dr/";

    static {
        NOTIFIES.add("关闭");
        NOTIFIES.add("2GB");
        NOTIFIES.add("5GB");
        NOTIFIES.add("10GB");
        NOTIFIES.add("20GB");
        NOTIFIES.add("30GB");
    }

    /**
     * Null or unparsable input yields 0, which cannot be told apart from a real zero; safeParseInt
     * behaves the same way.
     */
    public static double safeParseDouble(String d) {
        double dd = 0;
        try {
            dd = Double.parseDouble(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dd;
    }

    public static int safeParseInt(String d) {
        int dd = 0;
        try {
            dd = Integer.parseInt(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dd;
    }

    /**
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long, 源文件夹大小，单位为B
     */
    public static long getFolderSize(File file) throws Exception {
        // A path that is missing or not a directory makes listFiles return null, so the loop
        // throws and the catch returns the sum gathered so far. A subfolder whose own call fails
        // adds only what that call had gathered.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getTotalDRSize() throws Exception {
        return getFormatSize(getFolderSize(new File(DR_PATH)));
    }

    public static long getTotalDRSizeLong() throws Exception {
        return getFolderSize(new File(DR_PATH));
    }

    /**
     * Picks the largest unit whose value is at least 1 and rounds half-up to two places. Under
     * 1024 bytes gives "0KB", 1536 gives "1.50KB", and 5 * G gives "5.00GB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    public static int getNotify() {
        // Defaults to index 2, which is 5GB, when nothing is stored. A stored index outside
        // NOTIFIES becomes -1.
        int n = SPUtils.getInstance("StorageUtil").getInt("notify", 2);
        if (n >= 0 && n <= NOTIFIES.size() - 1) return n;
        else return -1;
    }

    public static void putNotify(int i) {
        SPUtils.getInstance("StorageUtil").put("notify", i);
    }

    public static String i2String(int i) {
        try {
            // Any index that NOTIFIES lacks, such as -1, throws and maps to the off label.
            return NOTIFIES.get(i);
        } catch (Exception e) {
            return "关闭";
        }
    }

    public static long i2Size(int i) {
        switch (i) {
            case 1:
                return 2 * G;
            case 2:
                return 5 * G;
            case 3:
                return 10 * G;
            case 4:
                return 20 * G;
            case 5:
                return 30 * G;
        }
        return -1;
    }

    public static long getNotifySize() {
        return i2Size(getNotify());
    }

    public static String getNotifyString() {
        return i2String(getNotify());
    }

    /**
     * 是否应该显示提醒
     *
     * @return
     */
    public static boolean shouldShowNotifyDialog() {
        long size = getNotifySize();
        // Only indices 1 to 5 give a positive limit, so off or invalid settings never show the
        // dialog. A failing size read also returns false.
        if (size > 0) {
            try {
                if (getTotalDRSizeLong() >= size) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
