/*
 * Snaps a floating magnet view to a screen edge from its current x position, optionally animated,
 * cancelling any running animation first so two moves do not overlap.
 */
package app.ad.floating;

import com.xyz.newad.hudong.widgets.floating.FloatingMagnetView;

public final class FloatingMagnetMoveTask implements Runnable {
	private FloatingMagnetView magnetView;
	private boolean animate;
	
	public FloatingMagnetMoveTask(FloatingMagnetView view, boolean animate) {
		magnetView = view;
		this.animate = animate;
	}
	
	
	@Override
	public final void run() {
		magnetView.cancelAnimation();
		magnetView.moveToEdge(FloatingMagnetView.getCurrentX(magnetView), animate);
	}
	
	
}
