/*
 * Click listener for a floating ad's close control that forwards to the floating view's events,
 * doing nothing if none are set.
 */
package app.ad.floating;

import android.view.View;

import com.xyz.newad.hudong.widgets.floating.EnFloatingView;

public final class FloatAdCloseClickListener implements View.OnClickListener {
	private EnFloatingView floatingView;

	public FloatAdCloseClickListener(EnFloatingView fView) {
		floatingView = fView;
	}
	
	@Override
	public final void onClick(View v) {
		if (null != floatingView.events) {
			floatingView.events.onClose();
		}
	}
	
	
}
