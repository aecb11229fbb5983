/*
 * A pass-through screen: it hands the route string from its extra to Small.openUri, with itself as
 * the context, and finishes at once so it never stays on screen.
 */
package com.dc.heijian.m.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dc.heijian.m.main.fake.Small;

/**
 * Target of the app's notifications: opens the route given as NOTIFICATION_OPEN_URI (the music
 * player's notification gives "main/qqmusic") and closes.
 */
public class MessageActivity extends Activity {
    public static final String NOTIFICATION_OPEN_URI = "NOTIFICATION_OPEN_URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getStringExtra(NOTIFICATION_OPEN_URI);
        // A missing or empty extra opens nothing, and the activity still finishes.
        if (!TextUtils.isEmpty(uri)) {
            Small.openUri(uri, this);
        }
        finish();
    }
}
