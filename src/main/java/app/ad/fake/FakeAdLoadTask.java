/*
 * Runnable that requests a native notification ad for its placement through the shared
 * AdRequester, built from the application context. Its fields are public so FakeAdLoadCallback can
 * read the fake ad, activity and listener when the result arrives.
 */
package app.ad.fake;

import android.app.Activity;

import com.xyz.newad.hudong.config.AdRequester;
import com.xyz.newad.hudong.widgets.FakeListener;
import com.xyz.newad.hudong.widgets.core.AppContextHolder;
import com.xyz.newad.hudong.widgets.faking.FakeAD;

/**
 * fake广告加载任务，承载具体执行逻辑
 */
public final class FakeAdLoadTask implements Runnable {
	public final String placementId;
	public final FakeAD fakeAd;
	public final FakeListener listener;
	public final Activity activity;

	
	public FakeAdLoadTask(FakeAD ad, String placement, Activity act, FakeListener l) {
		fakeAd = ad;
		placementId = placement;
		activity = act;
		listener = l;
	}
	
	
	@Override
	public final void run() {
		AdRequester.getInstance(AppContextHolder.getContext()).requestNativeNotification(placementId,
								new FakeAdLoadCallback(this));
	}
	
	
}
