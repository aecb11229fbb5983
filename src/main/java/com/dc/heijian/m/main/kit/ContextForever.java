/*
 * Keeps one static Application reference. setApp also initialises blankj's Utils with it, so both
 * are set in one call.
 */
package com.dc.heijian.m.main.kit;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * Holds the Application for code that has no Context of its own. SmallApp sets it first thing in
 * onCreate; the same Application is handed to blankj's Utils, so its helpers (SPUtils, LogUtils,
 * ToastUtils) use it too.
 */
public class ContextForever {

    private static Application app;

    public static void setApp(Application application) {
        app = application;
        // Calling setApp again replaces the stored Application and runs Utils.init again.
        Utils.init(application);
    }

    /**
     * Null until setApp has run.
     */
    public static Application get() {
        return app;
    }
}
