/*
 * Application subclass that only writes a debug log line when the process starts.
 */
package com.dc.app.vt.phone;

import android.app.Application;
import android.util.Log;

/**
 * 应用程序的<b>Application</b>类。
 */
public class PhoneApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Vkrun", "com.dc.app.vt.phone");
    }

}
