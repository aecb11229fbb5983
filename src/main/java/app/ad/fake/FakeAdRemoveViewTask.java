/*
 * Detaches a fake ad's view from its parent and clears the container's controller. A null
 * controller means removal already ran, so a repeated run does nothing.
 */
package app.ad.fake;

import androidx.core.view.ViewCompat;

import com.xyz.newad.hudong.widgets.faking.FakeAdContainer;

public final class FakeAdRemoveViewTask implements Runnable {
	private FakeAdContainer container;
	
	public FakeAdRemoveViewTask(FakeAdContainer fakeAdContainer) {
		container = fakeAdContainer;
	}
	
	
	@Override
	public final void run() {
		if (FakeAdContainer.getController(container) == null) {
			return;
		}
		if (container.adView != null
				&& FakeAdContainer.getParent(container) != null) {
			// Only a view still attached to a window is removed; the controller is cleared either
			// way.
			if (ViewCompat.isAttachedToWindow(container.adView)) {
				FakeAdContainer.getParent(container).removeView(container.adView);
			}
		}
		
		FakeAdContainer.setController(container, null);
	}
	
	
}
