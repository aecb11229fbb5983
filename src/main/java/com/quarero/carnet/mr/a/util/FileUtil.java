/*
 * Wraps java.io.File to delete a folder tree, create a folder path and delete a single file,
 * ignoring every boolean result.
 */
package com.quarero.carnet.mr.a.util;

import java.io.File;

/**
 * File helpers of the mirror service. Failures are ignored: each call leaves things as far as it
 * got.
 */
public class FileUtil {

    /**
     * Deletes the folder and everything under it.
     */
    public static void delFolder(String path) {
        delete(new File(path));
    }

    /**
     * Works depth first: children go before their folder because File.delete can't remove a
     * non-empty folder. For a plain file, listFiles is null and the file is deleted directly.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Creates the folder and its missing parents.
     */
    public static void createDirFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void delFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
