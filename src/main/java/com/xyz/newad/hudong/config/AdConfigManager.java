/*
 * Keeps one process-wide loader that holds the application context, so the singleton pins no
 * Activity. load reads the JSON asset into the private Settings holder and copies out its two
 * parts. isLoaded turns true after the first attempt whether or not it worked, so callers must
 * still check getConfig and getRuleConfig for null.
 */
package com.xyz.newad.hudong.config;

import android.content.Context;

import com.google.gson.Gson;
import com.xyz.newad.hudong.util.DebugLog;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Loads the ad settings that ship with the app, assets/ad_config.json:
 * {"config": {AdConfig}, "rule": {AdRuleConfig}}. Without the file both stay null.
 */
public final class AdConfigManager {
    private static AdConfigManager instance;
    private final Context context;
    private volatile boolean loaded;
    private AdConfig config;
    private AdRuleConfig ruleConfig;

    private static final class Settings {
        AdConfig config;
        AdRuleConfig rule;
    }

    private AdConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigManager(context);
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public synchronized void load() {
        try (Reader in = new InputStreamReader(context.getAssets().open("ad_config.json"), "UTF-8")) {
            Settings file = new Gson().fromJson(in, Settings.class);
            config = file.config;
            ruleConfig = file.rule;
        } catch (Exception e) {
            // Any failure, such as a missing asset or malformed JSON, lands here and leaves the
            // previous values in place.
            DebugLog.warn();
        }
        loaded = true;
    }

    public AdConfig getConfig() {
        return config;
    }

    public AdRuleConfig getRuleConfig() {
        return ruleConfig;
    }
}
