/*
 * Detaches a floating ad's view from its parent and clears the container's controller. A null
 * controller means removal already ran, so a repeated run does nothing.
 */
package app.ad.floating;

import androidx.core.view.ViewCompat;

import com.xyz.newad.hudong.widgets.floating.FloatAdContainer;

public final class FloatingViewRemoveTask implements Runnable {
	private FloatAdContainer container;
	
	public FloatingViewRemoveTask(FloatAdContainer floatAdContainer) {
		container = floatAdContainer;
	}
	
	
	@Override
	public final void run() {
		if (FloatAdContainer.getController(container) == null) {
			return;
		}
		if (container.adView != null
				&& FloatAdContainer.getParent(container) != null) {
			// Only a view still attached to a window is removed; the controller is cleared either
			// way.
			if (ViewCompat.isAttachedToWindow(container.adView)) {
				FloatAdContainer.getParent(container).removeView(container.adView);
			}
		}
		
		FloatAdContainer.setController(container, null);
	}
	
	
}
