/*
 * Drives one native-notification ad through its tasks. load starts FakeAdLoadTask on the executor.
 * show builds a new controller and a container sized by the config's ratio, then runs
 * FakeAdShowTask. display attaches the container's view to the activity. Dismiss, close and
 * release clear the container so that only one view stays attached. destroy posts release to the
 * main thread, where the views are removed.
 */
package com.xyz.newad.hudong.widgets.faking;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.ad.fake.FakeAdReleaseTask;
import app.ad.fake.FakeAdLoadTask;
import app.ad.fake.FakeAdReadyHandler;
import app.ad.fake.FakeAdRemoveViewTask;
import app.ad.fake.FakeAdShowTask;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.bean.AdCreative;
import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.BaseAD;
import com.xyz.newad.hudong.widgets.FakeListener;

/**
 * The native-notification ad: load() requests an ad for a slot (AdRequester, on the library's
 * threads) and shows it on the activity as a banner styled as a notification, which slides in by
 * its ratio check, within the slot's frequency caps. Its events go to the FakeListener and, as
 * reports, to the slot's listeners (ListenerRegistry). destroy() takes it off the activity.
 */
public final class FakeAD extends BaseAD {
    private FakeAdContainer container;

    public void load(Activity activity, String placementId, FakeListener listener) {
        startLoad(activity, placementId, new FakeAdLoadTask(this, placementId, activity, listener));
    }

    public void destroy() {
        // Release touches views, so it is posted to the main looper instead of running on the
        // calling thread.
        new Handler(Looper.getMainLooper()).post(new FakeAdReleaseTask(this));
    }

    public static void show(FakeAD ad, Activity activity, String placementId, AdBean adBean, FakeListener listener) {
        // The activity and slot are set again, because show can run for an ad whose fields were
        // cleared by an earlier release.
        ad.activity = activity;
        ad.placementId = placementId;
        // Each show gets its own controller and container, so the events of an earlier show cannot
        // reach this one.
        FakeAdController controller = new FakeAdController(activity);
        FakeAdContainer container = new FakeAdContainer(activity, controller, getConfig(ad).getRatio());
        // The show task runs at once on the calling thread.
        new FakeAdShowTask(ad, container, adBean, controller, listener, activity, placementId).run();
    }

    /** Adds the filled view, hidden, to the activity; the ready handler then runs the ratio check. */
    public static void display(FakeAD ad, Activity activity, AdBean adBean, FakeAdContainer container) {
        if (ad.container != null) {
            // The previous container's view is removed first, so at most one ad view is attached
            // to the activity.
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
        // released is set first, so checkBusy refuses any show that is still pending while the
        // views are torn down.
        ad.released = true;
        FakeAdContainer container = ad.container;
        if (container != null) {
            // Only a showing ad is dismissed, so the controller's onDismiss fires for an ad that
            // was actually shown.
            if (ad.showing && FakeAdContainer.getController(container) != null) {
                FakeAdContainer.getController(container).dismiss();
            }
            new FakeAdRemoveViewTask(container).run();
            ad.container = null;
        }
        // Dropping the activity lets currentToken return null after release.
        ad.activity = null;
    }

    /** Whether the host and the reports hear the events: the config-level frequency cap passed. */
    public static boolean isListening(FakeAD ad) {
        return ad.freqPass;
    }

    public static void recordClose(FakeAD ad, Activity activity, AdBean adBean) {
        // Only the reference is cleared, so a later release or dismiss does not touch this
        // container.
        ad.container = null;
    }

    public static void recordDismiss(FakeAD ad, AdBean adBean) {
        // showing is cleared so that checkBusy allows the next show.
        ad.showing = false;
        if (ad.container != null) {
            new Handler(Looper.getMainLooper()).post(new FakeAdRemoveViewTask(ad.container));
            // The reference is cleared at once, so a second dismiss does not post another removal.
            ad.container = null;
        }
    }

    public static void reportDismiss(FakeAD ad, AdBean adBean, AdCreative creative) {
        report(ad, "dismiss");
    }
}
