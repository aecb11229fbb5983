/*
 * True only for an existing regular file; null paths and directories give false.
 */
package com.dc.heijian.p2p.util;

import java.io.File;

public class FileUtil {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }
}
