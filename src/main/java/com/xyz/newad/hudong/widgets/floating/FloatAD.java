/*
 * Drives one floating ad's life on an activity. load() hands off to a load task, and show() builds
 * a controller and container and runs the show task. display() then puts the filled view on
 * screen, and release() tears it down. destroy() moves the release onto the main thread. The
 * static methods take the ad explicitly and update its fields. The container field is what
 * display(), finish() and release() share: each ad holds at most one, and the old view is removed
 * before it is replaced or cleared.
 */
package com.xyz.newad.hudong.widgets.floating;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.ad.floating.FloatAdReleaseTask;
import app.ad.floating.FloatAdLoadTask;
import app.ad.floating.FloatAdReadyHandler;
import app.ad.floating.FloatAdShowTask;
import app.ad.floating.FloatingViewRemoveTask;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.bean.AdCreative;
import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.BaseAD;
import com.xyz.newad.hudong.widgets.FloatListener;

/**
 * The floating ad: load() requests an ad for a slot (AdRequester, on the library's threads) and
 * shows it on the activity as a draggable view that snaps to the side edges, within the slot's
 * frequency caps. Its events go to the FloatListener and, as reports, to the slot's listeners
 * (ListenerRegistry). destroy() takes it off the activity.
 */
public final class FloatAD extends BaseAD {
    /**
     * The container whose view is on the activity; null before display() and after finish() or
     * release().
     */
    private FloatAdContainer container;
    /**
     * Follows the show/close event codes and the visible/invisible records.
     */
    private boolean visible;
    private boolean pending;

    public void load(Activity activity, String placementId, FloatListener listener) {
        startLoad(activity, placementId, new FloatAdLoadTask(this, placementId, activity, listener));
    }

    public void destroy() {
        // Posted to the main looper because the release removes views, which Android allows only
        // on the UI thread.
        new Handler(Looper.getMainLooper()).post(new FloatAdReleaseTask(this));
    }

    /** The ad is done on this activity (closed). */
    public void finish(Activity activity) {
        // A finish from another activity is ignored, so an older activity cannot clear a container
        // shown on the current one.
        if (activity == this.activity) {
            showing = false;
            container = null;
        }
    }

    public static void show(FloatAD ad, Activity activity, String placementId, AdBean adBean, FloatListener listener) {
        ad.activity = activity;
        ad.placementId = placementId;
        FloatAdController controller = new FloatAdController(activity);
        FloatAdContainer container = new FloatAdContainer(activity, controller);
        new FloatAdShowTask(ad, container, adBean, controller, listener, activity, placementId).run();
    }

    /** Adds the filled view, hidden, at the lower right of the activity; the ready handler then slides it in. */
    public static void display(FloatAD ad, Activity activity, AdBean adBean, FloatAdContainer container) {
        // Removes the view of an earlier display, so one ad never leaves two floating views on the
        // screen.
        if (ad.container != null) {
            new FloatingViewRemoveTask(ad.container).run();
        }
        ad.container = container;
        container.setAdBean(adBean);
        // Added invisible, so it takes part in layout and can be measured without appearing at its
        // final spot first.
        container.adView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        // 120 dp above the bottom, converted to pixels: at density 3.0 this is 360 px.
        lp.bottomMargin = (int) (120 * activity.getResources().getDisplayMetrics().density);
        FloatAdContainer.getParent(container).addView(container.adView, lp);
        new FloatAdReadyHandler(container, container.adView).onReady();
    }

    public static void notifyFailed(FloatAD ad) {
        DebugLog.warn();
    }

    /** Dismisses a shown ad, removes its view and ends the ad. */
    public static void release(FloatAD ad) {
        ad.released = true;
        FloatAdContainer container = ad.container;
        if (container != null) {
            // Dismiss is sent only when the ad was showing, so an ad released before it appeared
            // reports no dismissal.
            if (ad.showing && FloatAdContainer.getController(container) != null) {
                FloatAdContainer.getController(container).dismiss();
            }
            new FloatingViewRemoveTask(container).run();
            ad.container = null;
        }
        // Cleared even when there was no container, so a release while loading still leaves the ad
        // not showing and detached from its activity.
        ad.showing = false;
        ad.activity = null;
    }

    /** Whether the host and the reports hear the events: the config-level frequency cap passed. */
    public static boolean isCallbackFreqPass(FloatAD ad) {
        return ad.freqPass;
    }

    /** Set while the bean-level frequency cap holds the ad back. */
    public static void setPending(FloatAD ad, boolean pending) {
        ad.pending = pending;
    }

    /** As BaseAD.setEvent; a show also makes the ad visible, a close not. */
    public static void setEvent(FloatAD ad, int event) {
        BaseAD.setEvent(ad, event);
        // Any event code other than 1 clears visible.
        ad.visible = event == 1;
    }

    public static void recordClose(FloatAD ad, Activity activity, AdBean adBean) {
        ad.visible = false;
    }

    public static void recordVisible(FloatAD ad, Activity activity, AdBean adBean) {
        ad.visible = true;
    }

    public static void recordInvisible(FloatAD ad, Activity activity, AdBean adBean) {
        ad.visible = false;
    }

    public static void reportVisible(FloatAD ad, AdBean adBean, AdCreative creative) {
        report(ad, "visible");
    }

    public static void reportInvisible(FloatAD ad, AdBean adBean, AdCreative creative) {
        report(ad, "invisible");
    }
}
