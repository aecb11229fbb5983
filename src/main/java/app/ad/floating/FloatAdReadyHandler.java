/*
 * When the floating ad is ready, asks its container to schedule the entry animation with the
 * container's current offset, the given view and the container's ad view.
 */
package app.ad.floating;

import android.view.View;

import com.xyz.newad.hudong.widgets.floating.FloatAdContainer;

public final class FloatAdReadyHandler implements FloatAdReadyCallback {
	private FloatAdContainer container;
	private View view;
	
	public FloatAdReadyHandler(FloatAdContainer floatAdContainer, View v) {
		container = floatAdContainer;
		view = v;
	}
	
	@Override
	public final void onReady() {
		container.scheduleAnimation(container.getOffset(), view, container.adView);
	}


}
