/*
 * Starts a floating ad container's entry animation only if its AdBean is valid; unlike the fake ad
 * check, no random ratio gate applies.
 */
package app.ad.floating;

import android.view.View;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.widgets.floating.FloatAdContainer;

public final class FloatingRatioCheckTask implements Runnable {
	private FloatAdContainer container;
	private View adView;
	private float offset;
	private View hostView;
	
	public FloatingRatioCheckTask(FloatAdContainer floatAdContainer, float offset, View adView, View hostView) {
		container = floatAdContainer;
		this.offset = offset;
		this.adView = adView;
		this.hostView = hostView;
	}

	
	@Override
	public final void run() {
		if (AdBean.isValid(container.getAdBean())) {
			FloatAdContainer.startAnimation(container, offset, adView, hostView);
		}
	}
	
	
}
