/*
 * Holds the state that the ad widgets share, namely the activity, slot, bound creative, show state
 * and release flag. Their tasks read and change this state through the static methods. startLoad
 * records the activity and slot, stores the application context and runs the load task on the
 * shared executor. setEvent marks an ad as showing and counts the show toward the frequency caps.
 * The report methods pass event names to the slot's listeners through ListenerRegistry.
 */
package com.xyz.newad.hudong.widgets;

import android.app.Activity;

import com.xyz.newad.hudong.bean.AdCreative;
import com.xyz.newad.hudong.config.AdConfig;
import com.xyz.newad.hudong.config.AdConfigManager;
import com.xyz.newad.hudong.core.registry.ListenerRegistry;
import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.thread.ThreadPool;
import com.xyz.newad.hudong.util.AdFrequencyChecker;
import com.xyz.newad.hudong.widgets.core.AppContextHolder;

/**
 * What the native-notification ad (FakeAD) and the floating ad (FloatAD) share: the activity and
 * slot it shows on, its bound creative and state, and the bookkeeping and reports that their tasks
 * call (as FakeAD.bind, FloatAD.reportShow, ...).
 */
public abstract class BaseAD {
    protected Activity activity;
    protected String placementId;
    protected boolean showing;
    protected boolean freqPass;
    protected boolean released;
    private AdCreative creative;
    private int index;
    private int nextIndex;
    private int event;
    private boolean clicked;

    /** Runs the ad's load task on the library's threads. */
    protected final void startLoad(Activity activity, String placementId, Runnable loadTask) {
        this.activity = activity;
        this.placementId = placementId;
        // A new load clears an earlier release, so checkBusy lets the new ad show.
        released = false;
        // The application context is kept for report, which dispatches without needing the
        // activity.
        AppContextHolder.setContext(activity);
        // init only creates the executor the first time, so getExecutor is never null here.
        ThreadPool.init();
        ThreadPool.getExecutor().execute(loadTask);
    }

    public static Activity currentToken(BaseAD ad) {
        return ad.activity;
    }

    /** True when the ad can't show now: ended, its activity gone, or another one on screen. */
    public static boolean checkBusy(BaseAD ad, Activity token) {
        // Example: a released ad, a finishing activity or a null token each return true, and so
        // does an ad that is already showing.
        return ad.released || token == null || token.isFinishing() || ad.showing;
    }

    public static void bind(BaseAD ad, AdCreative creative) {
        ad.creative = creative;
    }

    public static void setIndex(BaseAD ad, int index) {
        ad.index = index;
    }

    public static void setNextIndex(BaseAD ad, int nextIndex) {
        ad.nextIndex = nextIndex;
    }

    public static AdConfig getConfig(BaseAD ad) {
        // The config is loaded on first use; if none is available, a new AdConfig is returned, so
        // callers never get null.
        AdConfigManager manager = AdConfigManager.getInstance(ad.activity);
        if (!manager.isLoaded()) {
            manager.load();
        }
        return manager.getConfig() != null ? manager.getConfig() : new AdConfig();
    }

    public static void setFreqPass(BaseAD ad, boolean freqPass) {
        ad.freqPass = freqPass;
    }

    /** Event 1 is a show (counted for the frequency caps), 2 a close. */
    public static void setEvent(BaseAD ad, int event) {
        ad.event = event;
        // showing follows the event: 1 sets it and any other value clears it, so a close lets the
        // next show through checkBusy.
        ad.showing = event == 1;
        if (event == 1) {
            AdFrequencyChecker.countShow(ad.placementId);
        }
    }

    public static void setClicked(BaseAD ad, boolean clicked) {
        ad.clicked = clicked;
    }

    /** The bound creative, if any. */
    public static AdCreative getBoundCreative(BaseAD ad) {
        return ad.creative;
    }

    public static void recordClick(BaseAD ad, Activity activity, AdBean adBean) {
        // When no creative is bound, Creatives.open falls back to the bean's first creative.
        Creatives.open(activity, adBean, ad.creative);
    }

    protected static void report(BaseAD ad, String event) {
        // This uses the application context that startLoad stored, not the ad's activity.
        ListenerRegistry.getInstance(AppContextHolder.getContext()).dispatch(ad.placementId, event);
    }

    /**
     * The bean and creative are not used; only the event name reaches the slot's listeners.
     */
    public static void reportShow(BaseAD ad, AdBean adBean, AdCreative creative) {
        report(ad, "show");
    }

    public static void reportClick(BaseAD ad, AdBean adBean, AdCreative creative) {
        report(ad, "click");
    }

    public static void reportClose(BaseAD ad, AdBean adBean, AdCreative creative) {
        report(ad, "close");
    }
}
