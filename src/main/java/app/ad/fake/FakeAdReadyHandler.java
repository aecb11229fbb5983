/*
 * On readiness, posts a ratio check onto the container's host view with the current offset, then
 * marks the container ready.
 */
package app.ad.fake;

import android.view.View;

import com.xyz.newad.hudong.widgets.faking.FakeAdContainer;

public final class FakeAdReadyHandler implements FakeAdReadyCallback {
	private FakeAdContainer container;
	private View adView;
	
	public FakeAdReadyHandler(FakeAdContainer fakeAdContainer, View view) {
		container = fakeAdContainer;
		adView = view;
	}
	
	
	@Override
	public final void onReady() {
		float offset = container.getOffset();
		View hostView = container.adView;
		// With no host view nothing is posted and no animation starts, yet the container is still
		// flagged ready.
		if (hostView != null) {
			hostView.post(new FakeAdRatioCheckTask(container, offset, adView, hostView));
		}
		container.ready = true;
	}
	
	
}
