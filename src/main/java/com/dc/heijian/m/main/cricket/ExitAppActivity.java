/*
 * Finishes itself as soon as it is created and kills its own process in onDestroy, so the kill
 * comes only after the activity is torn down.
 */
package com.dc.heijian.m.main.cricket;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;

/**
 * Ends the app. Its callers start it with NEW_TASK and CLEAR_TASK, which has already closed every
 * other screen of the task; it closes itself and then the process.
 */
public class ExitAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole app process, including any services running in it.
        Process.killProcess(Process.myPid());
    }
}
