package com.xyz.newad.hudong.widgets.faking;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.ad.fake.FakeAdDelegateTask;
import app.ad.fake.FakeAdLoadTask;
import app.ad.fake.FakeAdReadyHandler;
import app.ad.fake.FakeAdRemoveViewTask;
import app.ad.fake.FakeAdShowTask;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.bean.AdCreative;
import com.xyz.newad.hudong.config.AdConfig;
import com.xyz.newad.hudong.config.AdConfigManager;
import com.xyz.newad.hudong.core.registry.ListenerRegistry;
import com.xyz.newad.hudong.thread.ThreadPool;
import com.xyz.newad.hudong.util.AdFrequencyChecker;
import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.Creatives;
import com.xyz.newad.hudong.widgets.FakeListener;
import com.xyz.newad.hudong.widgets.core.AppContextHolder;

/**
 * The native-notification ad: load() requests an ad for a slot (AdRequester, on the library's
 * threads) and shows it on the activity as a banner styled as a notification, which slides in by
 * its ratio check, within the slot's frequency caps. Its events go to the FakeListener and, as
 * reports, to the slot's listeners (ListenerRegistry). destroy() takes it off the activity.
 */
public final class FakeAD {
    private Activity activity;
    private String placementId;
    private FakeAdContainer container;
    private AdCreative creative;
    private int index;
    private int nextIndex;
    private int event;
    private boolean showing;
    private boolean freqPass;
    private boolean clicked;
    private boolean released;

    public void load(Activity activity, String placementId, FakeListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        released = false;
        AppContextHolder.setContext(activity);
        ThreadPool.init();
        ThreadPool.getExecutor().execute(new FakeAdLoadTask(this, placementId, activity, listener));
    }

    public void destroy() {
        new Handler(Looper.getMainLooper()).post(new FakeAdDelegateTask(this));
    }

    public static void show(FakeAD ad, Activity activity, String placementId, AdBean adBean, FakeListener listener) {
        ad.activity = activity;
        ad.placementId = placementId;
        FakeAdController controller = new FakeAdController(activity);
        FakeAdContainer container = new FakeAdContainer(activity, controller, getConfig(ad).getRatio());
        new FakeAdShowTask(ad, container, adBean, controller, listener, activity, placementId).run();
    }

    /** Adds the filled view, hidden, to the activity; the ready handler then runs the ratio check. */
    public static void display(FakeAD ad, Activity activity, AdBean adBean, FakeAdContainer container) {
        if (ad.container != null) {
            new FakeAdRemoveViewTask(ad.container).run();
        }
        ad.container = container;
        container.setAdBean(adBean);
        container.adView.setVisibility(View.INVISIBLE);
        FakeAdContainer.getParent(container).addView(container.adView);
        new FakeAdReadyHandler(container, container.adView).onReady();
    }

    public static void notifyFailed(FakeAD ad) {
        DebugLog.warn();
    }

    /** Dismisses a shown ad, removes its view and ends the ad. */
    public static void release(FakeAD ad) {
        ad.released = true;
        FakeAdContainer container = ad.container;
        if (container != null) {
            if (ad.showing && FakeAdContainer.getController(container) != null) {
                FakeAdContainer.getController(container).dismiss();
            }
            new FakeAdRemoveViewTask(container).run();
            ad.container = null;
        }
        ad.activity = null;
    }

    public static Activity currentToken(FakeAD ad) {
        return ad.activity;
    }

    /** True when the ad can't show now: ended, its activity gone, or another one on screen. */
    public static boolean checkBusy(FakeAD ad, Activity token) {
        return ad.released || token == null || token.isFinishing() || ad.showing;
    }

    public static void bind(FakeAD ad, AdCreative creative) {
        ad.creative = creative;
    }

    public static void setIndex(FakeAD ad, int index) {
        ad.index = index;
    }

    public static void setNextIndex(FakeAD ad, int nextIndex) {
        ad.nextIndex = nextIndex;
    }

    public static AdConfig getConfig(FakeAD ad) {
        AdConfigManager manager = AdConfigManager.getInstance(ad.activity);
        if (!manager.isLoaded()) {
            manager.load();
        }
        return manager.getConfig() != null ? manager.getConfig() : new AdConfig();
    }

    public static void setFreqPass(FakeAD ad, boolean freqPass) {
        ad.freqPass = freqPass;
    }

    /** Event 1 is a show (counted for the frequency caps), 2 a close. */
    public static void setEvent(FakeAD ad, int event) {
        ad.event = event;
        ad.showing = event == 1;
        if (event == 1) {
            AdFrequencyChecker.countShow(ad.placementId);
        }
    }

    public static void setClicked(FakeAD ad, boolean clicked) {
        ad.clicked = clicked;
    }

    /** Whether the host and the reports hear the events: the config-level frequency cap passed. */
    public static boolean isListening(FakeAD ad) {
        return ad.freqPass;
    }

    /** The bound creative, if any. */
    public static AdCreative getFallback(FakeAD ad) {
        return ad.creative;
    }

    public static void recordClick(FakeAD ad, Activity activity, AdBean adBean) {
        Creatives.open(activity, adBean, ad.creative);
    }

    public static void recordClose(FakeAD ad, Activity activity, AdBean adBean) {
        ad.container = null;
    }

    public static void recordDismiss(FakeAD ad, AdBean adBean) {
        ad.showing = false;
        if (ad.container != null) {
            new Handler(Looper.getMainLooper()).post(new FakeAdRemoveViewTask(ad.container));
            ad.container = null;
        }
    }

    private static void report(FakeAD ad, String event) {
        ListenerRegistry.getInstance(AppContextHolder.getContext()).dispatch(ad.placementId, event);
    }

    public static void reportShow(FakeAD ad, AdBean adBean, AdCreative fallback) {
        report(ad, "show");
    }

    public static void reportClick(FakeAD ad, AdBean adBean, AdCreative fallback) {
        report(ad, "click");
    }

    public static void reportClose(FakeAD ad, AdBean adBean, AdCreative fallback) {
        report(ad, "close");
    }

    public static void reportDismiss(FakeAD ad, AdBean adBean, AdCreative fallback) {
        report(ad, "dismiss");
    }
}
