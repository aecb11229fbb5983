/*
 * Runnable that requests a native floating ad for its placement through the shared AdRequester,
 * built from the application context. Its fields are public so FloatAdLoadCallback can read the
 * float ad, activity and listener when the result arrives.
 */
package app.ad.floating;

import android.app.Activity;

import com.xyz.newad.hudong.config.AdRequester;
import com.xyz.newad.hudong.widgets.FloatListener;
import com.xyz.newad.hudong.widgets.core.AppContextHolder;
import com.xyz.newad.hudong.widgets.floating.FloatAD;

/**
 * 浮窗广告加载任务，承载具体执行逻辑
 */
public final class FloatAdLoadTask implements Runnable {
	public final String placementId;
	public final FloatAD floatAd;
	public final FloatListener listener;
	public final Activity activity;

	
	public FloatAdLoadTask(FloatAD ad, String placement, Activity act, FloatListener l) {
		floatAd = ad;
		placementId = placement;
		activity = act;
		listener = l;
	}
	
	
	@Override
	public final void run() {
		AdRequester.getInstance(AppContextHolder.getContext())
				.requestNativeFloat(placementId,
									new FloatAdLoadCallback(this));
	}
	
	
}
