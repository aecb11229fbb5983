/*
 * Copies bundled assets onto disk and lists files by extension, either from an assets folder or
 * from a disk folder. copyFilesFassets streams one asset through an 8 KB buffer into the
 * destination file, creating its parent folders first. getFileList filters names with a plain
 * suffix match. Both log and swallow IOExceptions, so callers never get an exception; they get a
 * partial file or a shorter list instead.
 */
package com.quarero.carnet.mr.a.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies and lists the mirror service's bundled files.
 */
public class AssetsUtil {
    private static final String TAG = "AssetsUtil";

    /**
     * Copies the asset to dest, replacing it; a missing asset copies nothing.
     */
    public static void copyFilesFassets(Context context, String asset, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(asset);
            File file = new File(dest);
            // mkdirs must run first because FileOutputStream fails when the parent folder is
            // missing. A dest with no parent part skips this step.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // FileOutputStream truncates an existing file, so dest is replaced rather than
            // appended to.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at the end of the asset. Each pass writes exactly the n bytes
            // read, so a short last chunk isn't padded.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failure partway through leaves dest holding the bytes written so far, and callers
            // are not told.
            Log.e(TAG, "copy " + asset + " failed: " + e.getMessage());
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * The files named with the extension in dir: an assets folder when fromAssets is true, else a
     * folder on disk. Asset entries come back as bare names (new File(name)).
     */
    public static ArrayList<File> getFileList(Context context, boolean fromAssets, String dir, String ext) {
        ArrayList<File> result = new ArrayList<>();
        if (fromAssets) {
            try {
                String[] names = context.getAssets().list(dir);
                if (names != null) {
                    for (String name : names) {
                        // The suffix test is case-sensitive and takes ext as given: "a.PNG"
                        // doesn't end with ".png", while ext "png" also matches "xpng".
                        if (name.endsWith(ext)) {
                            result.add(new File(name));
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "list " + dir + " failed: " + e.getMessage());
            }
        } else {
            // listFiles returns null when dir doesn't exist or isn't a folder, which yields an
            // empty list. isFile skips subfolders even when their names match.
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(ext)) {
                        result.add(file);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Closes quietly, so a close failure never reaches the caller.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
