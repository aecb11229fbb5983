/*
 * Chooses at start between the guide pages and going straight on. Once the guide has been passed,
 * a stored start-page ad shows if there is one; otherwise the main screen opens at once. The
 * guide's SplashFragment reports back through onContinueClick, which turns the guide off and opens
 * the main screen. It also reports through the web callbacks, which show or hide the agreement in
 * a WebView over the guide. recordLaunch runs first on every start, whichever branch follows.
 * openMain always finishes this activity, so back from the main screen does not return here.
 */
package com.dc.heijian.m.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dc.heijian.m.main.app.main.MainActivity;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.push.ad.AdDaoImp;
import com.dc.heijian.m.main.push.ad.AdInfo;
import com.dc.heijian.m.main.splash.SplashFragmentComplete;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher. It records the launch, shows the guide pages on the first run and after an
 * upgrade (TIMA_SPLASH key_show), then opens the main screen.
 */
public class LaunchActivity extends AppCompatActivity implements SplashFragment.SplashCallback,
        SplashFragmentComplete.WebCallBack {

    private WebView webView;
    /**
     * Set when a tap on the ad opened its page. onRestart uses it to go on to the main screen.
     */
    private boolean adPageOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordLaunch();
        // key_show defaults to true, so a fresh install shows the guide. onContinueClick stores
        // false.
        if (!getSharedPreferences("TIMA_SPLASH", Context.MODE_PRIVATE).getBoolean("key_show", true)) {
            if (!showStartPageAd()) {
                openMain();
            }
            // The guide layout is never set on this path, so webView stays null, which
            // onBackPressed allows for.
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_launch);
        webView = findViewById(R.id.launch_web);
        webView.setWebViewClient(new WebViewClient());
        // Only on a fresh start. After recreation the fragment manager restores SplashFragment
        // itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.launch_container, new SplashFragment())
                    .commit();
        }
    }

    /**
     * TIMA_DEV keeps the first launch (boot_time, boot_version) and this one (launch_time) for
     * crash reports. When the version differs from the one the last launch ran, the old version
     * goes to TIMA_SMALL_FIX version_code, so the next start does the upgrade cleanup and shows
     * the guide again.
     */
    private void recordLaunch() {
        // Locale.US keeps the digits ASCII whatever the device language is.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // -1 and "Unknown" remain if the package lookup fails.
        int versionCode = -1;
        String versionName = "Unknown";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences dev = getSharedPreferences("TIMA_DEV", Context.MODE_PRIVATE);
        SharedPreferences.Editor devEditor = dev.edit().putString("launch_time", now);
        // The contains check guards the first-launch keys, so later launches only refresh
        // launch_time.
        if (!dev.contains("boot_time")) {
            devEditor.putString("boot_time", now).putString("boot_version", versionName);
        }
        devEditor.apply();

        SharedPreferences fix = getSharedPreferences("TIMA_SMALL_FIX", Context.MODE_PRIVATE);
        int lastLaunched = fix.getInt("launched_version", -1);
        SharedPreferences.Editor fixEditor = fix.edit().putInt("launched_version", versionCode);
        // For example, a stored launched_version of 5 and a current code of 6 store version_code
        // 5. A first launch (-1) or the same version writes nothing there, while launched_version
        // is always updated.
        if (lastLaunched != -1 && lastLaunched != versionCode) {
            fixEditor.putInt("version_code", lastLaunched);
        }
        fixEditor.apply();
    }

    /**
     * The start-page ad the sign-in stored (AdDaoImp), shown for its displayTime seconds (3 when
     * unset) before the main screen; false when there is none. A tap opens the ad's page
     * (downloadUrl), and the main screen follows when the user comes back from it.
     */
    private boolean showStartPageAd() {
        AdInfo ad = new AdDaoImp(this).getStartpage();
        if (ad == null) {
            return false;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(image);
        Glide.with(this).load(ad.adUrl).into(image);
        // parseInt throws NumberFormatException for null as well as for non-digits, so both cases
        // keep 3.
        int seconds = 3;
        try {
            seconds = Integer.parseInt(ad.displayTime);
        } catch (NumberFormatException e) {
            // unset
        }
        final Runnable toMain = new Runnable() {
            @Override
            public void run() {
                // The delayed run can fire after the activity has started finishing, for example
                // after back was pressed. The check stops a second main screen.
                if (!isFinishing()) {
                    openMain();
                }
            }
        };
        // For example, displayTime "5" posts the switch 5000 ms later. The long literal keeps the
        // multiplication in long arithmetic.
        image.postDelayed(toMain, seconds * 1000L);
        final String page = ad.downloadUrl;
        if (page != null && !page.isEmpty()) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the listener and the timer first means neither a second tap nor the
                    // timer can open the main screen again.
                    v.setOnClickListener(null);
                    v.removeCallbacks(toMain);
                    try {
                        // The page link goes URL-encoded as the url parameter of the h5 route, and
                        // openUri's result records whether the route opened.
                        adPageOpened = Small.openUri("h5/main?url=" + URLEncoder.encode(page, "utf-8"), LaunchActivity.this);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // If the page did not open, or encoding failed, goes on at once rather than
                    // leaving the user on the ad.
                    if (!adPageOpened) {
                        openMain();
                    }
                }
            });
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // isFinishing stops a second main screen if this screen is already closing.
        if (adPageOpened && !isFinishing()) {
            openMain();
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onContinueClick() {
        getSharedPreferences("TIMA_SPLASH", Context.MODE_PRIVATE).edit()
                .putBoolean("key_show", false).apply();
        openMain();
    }

    /**
     * Shows the user agreement over the guide pages.
     */
    @Override
    public void onShowWeb() {
        webView.loadUrl("file:///android_asset/licence/licence.html");
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideWeb() {
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the agreement page, and only the next press leaves the guide.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            onHideWeb();
        } else {
            super.onBackPressed();
        }
    }
}
