/*
 * Decides, on the host view's thread, whether a fake ad container starts its entry animation.
 */
package app.ad.fake;

import android.view.View;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.constant.AdConstants;
import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.faking.FakeAdContainer;

import java.util.Random;

public final class FakeAdRatioCheckTask implements Runnable {
	private FakeAdContainer container;
	private View adView;
	private float offset;
	private View hostView;
	
	public FakeAdRatioCheckTask(FakeAdContainer fakeAdContainer, float offset, View adView, View hostView) {
		container = fakeAdContainer;
		this.offset = offset;
		this.adView = adView;
		this.hostView = hostView;
	}
	
	
	@Override
	public final void run() {
		boolean isPass;
		// A configured ratio acts as a pass percentage: nextInt(100) gives 0 to 99, so a ratio of
		// 30 passes on draws 0 to 29, about 30% of runs; 0 never passes and 100 or more always
		// does.
		if (container.getRatioCheckNum() != AdConstants.RATIO_NOT_SET) {
			int ratioCheckNum = container.getRatioCheckNum();
			float ratio = (new Random()).nextInt(100);
			DebugLog.warn();
			isPass = ratio < ratioCheckNum;
		}else{
			// With no ratio configured, the animation starts only if the container's AdBean is
			// valid.
			isPass = AdBean.isValid(container.getAdBean());
		}
		DebugLog.warn();
		if (isPass) {
			FakeAdContainer.startAnimation(container, offset, adView, hostView);
		}
	}
	
	
}
