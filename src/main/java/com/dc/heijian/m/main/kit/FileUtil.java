/*
 * Static wrappers that pass each file call unchanged to blankj's FileUtils and return its boolean
 * result.
 */
package com.dc.heijian.m.main.kit;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/**
 * File helpers, handed on to blankj's FileUtils.
 */
public class FileUtil {

    /**
     * An existing destination is replaced. False when the source is missing or the copy fails.
     */
    public static boolean copyFile(String from, String to) {
        return FileUtils.copy(from, to);
    }

    /**
     * True when the directory exists afterwards, also when it was already there.
     */
    public static boolean createOrExistsDir(File dir) {
        return FileUtils.createOrExistsDir(dir);
    }

    /**
     * True when the file exists afterwards, whether it was created now or was already there.
     */
    public static boolean createOrExistsFile(File file) {
        return FileUtils.createOrExistsFile(file);
    }

    public static boolean isFileExists(String path) {
        return FileUtils.isFileExists(path);
    }
}
