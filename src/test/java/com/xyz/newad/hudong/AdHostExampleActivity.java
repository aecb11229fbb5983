/*
 * Hosts one notification-style ad (FakeAD) and one floating ad (FloatAD) over an empty frame
 * layout. onCreate requests both for their fixed slot ids, and every listener callback logs a
 * prefixed event name and appends it to the public events list. onDestroy destroys both ads. Tests
 * read events in order to see which callbacks fired.
 */
package com.xyz.newad.hudong;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.xyz.newad.hudong.widgets.FakeListener;
import com.xyz.newad.hudong.widgets.FloatListener;
import com.xyz.newad.hudong.widgets.faking.FakeAD;
import com.xyz.newad.hudong.widgets.floating.FloatAD;

import java.util.ArrayList;
import java.util.List;

/**
 * Example host screen of the ad library (nothing in the app shows ads): it requests a
 * native-notification ad and a floating ad for its slots, which show on it, notes their events,
 * and ends them with the screen.
 */
public class AdHostExampleActivity extends Activity {
    public static final String NOTIFICATION_SLOT = "example-notification";
    public static final String FLOAT_SLOT = "example-float";
    /**
     * Each entry starts with "notification" or "float", so tests can pick out one ad's events.
     */
    public final List<String> events = new ArrayList<>();
    private final FakeAD fakeAd = new FakeAD();
    private final FloatAD floatAd = new FloatAD();

    private void note(String event) {
        Log.i("AdHostExample", event);
        events.add(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is an empty frame, so the other views found under the content are the ones
        // the ads add.
        setContentView(new FrameLayout(this));
        fakeAd.load(this, NOTIFICATION_SLOT, new FakeListener() {
            public void onShow() { note("notification show"); }
            public void onClick() { note("notification click"); }
            public void onClose() { note("notification close"); }
            public void onDismiss() { note("notification dismiss"); }
        });
        floatAd.load(this, FLOAT_SLOT, new FloatListener() {
            public void onShow() { note("float show"); }
            public void onClick() { note("float click"); }
            public void onClose() { note("float close"); }
            public void onVisible() { note("float visible"); }
            public void onInvisible() { note("float invisible"); }
            public void onDismiss() { note("float dismiss"); }
        });
    }

    @Override
    protected void onDestroy() {
        // Both ads are destroyed before super.onDestroy, while the activity is still alive.
        fakeAd.destroy();
        floatAd.destroy();
        super.onDestroy();
    }
}
