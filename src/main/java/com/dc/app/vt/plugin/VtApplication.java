/*
 * Application subclass whose startup only logs a fixed debug line.
 */
package com.dc.app.vt.plugin;

import android.app.Application;
import android.util.Log;

public class VtApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Vkrun", "com.dc.app.vt.plugin");
    }
}
