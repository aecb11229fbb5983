/*
 * Application subclass whose startup only writes one debug log line.
 */
package com.dc.app.main.sns;

import android.app.Application;
import android.util.Log;

public class SnsApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("Vkrun","com.dc.app.main.sns");
    }
}
