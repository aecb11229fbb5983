/*
 * Reads the spec from a text file on external storage on every call. It falls back to the built-in
 * default when the read gives nothing.
 */
package com.dc.heijian.m.main.kit;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The APK spec version sent with upgrade checks and as the "spec:" tag of banner and notice
 * requests. The test screen (TroyActivity) keeps an override in carnet-test/apk_spec.txt on
 * external storage and writes the built-in value there when the file is missing.
 */
public class SpecKit {

    private static final String DEFAULT_SPEC = String.valueOf(4);

    public static String getSpec() {
        String spec = TimaConfig.fileToString(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/carnet-test/apk_spec.txt"));
        // A null or empty read gives DEFAULT_SPEC. Otherwise surrounding whitespace is trimmed, so
        // "5\n" gives "5".
        return TextUtils.isEmpty(spec) ? DEFAULT_SPEC : spec.trim();
    }
}
