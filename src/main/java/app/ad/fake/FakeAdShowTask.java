/*
 * Fills a fake ad container from a loaded AdBean, then either displays it or reports failure. It
 * installs a FakeAdEventHandler on the controller so later show, click, close and dismiss events
 * reach the listener, and binds the first creative that has a video URL. Two frequency checks run:
 * the configured one only sets the FakeAD's freq-pass flag, while the AdBean's own frequency
 * decides whether display goes ahead.
 */
package app.ad.fake;

import android.app.Activity;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.bean.AdCreative;
import com.xyz.newad.hudong.util.AdFrequencyChecker;
import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.FakeListener;
import com.xyz.newad.hudong.widgets.faking.FakeAD;
import com.xyz.newad.hudong.widgets.faking.FakeAdContainer;
import com.xyz.newad.hudong.widgets.faking.FakeAdController;

import java.util.List;

public final class FakeAdShowTask implements Runnable {
	public final FakeAD fakeAd;
	public final FakeAdContainer container;
	public final AdBean adBean;
	public final FakeListener listener;
	public final Activity activity;
	private FakeAdController controller;
	private String placementId;

	
	public FakeAdShowTask(FakeAD ad, FakeAdContainer fakeAdContainer, AdBean adBean,
			FakeAdController controller, FakeListener l, Activity act, String placement) {
		fakeAd = ad;
		container = fakeAdContainer;
		this.adBean = adBean;
		this.controller = controller;
		listener = l;
		activity = act;
		placementId = placement;
	}
	
	
	@Override
	public final void run() {
		// Returns without touching the container while the FakeAD is busy for its current token.
		if (FakeAD.checkBusy(fakeAd, FakeAD.currentToken(fakeAd))) {
			return;
		}
		container.clear();
		container.setTitle(adBean.getTitle());
		container.setIcon(adBean.getIcon());
		
		List<AdCreative> creatives = adBean.getCreatives();
		if (creatives != null && creatives.size() > 0) {
			container.setImage(creatives.get(0).getImageUrl());	//多套创意时取首条数据
		}
		// The handler keeps this task, so its public fields are what event callbacks read.
		FakeAdEventHandler eventHandler = new FakeAdEventHandler(this);
		
		controller.setListener(eventHandler);
		container.setView(controller.getView());
		
		
		if (adBean != null && container != null) {
			creatives = adBean.getCreatives();
			if (creatives == null) {
				FakeAD.notifyFailed(fakeAd);
				return;
			}
			
			// Only the first creative with a non-null video URL is bound; for creatives [image
			// only, video, video] index 1 is bound. If none has a video URL, nothing is bound
			// here.
			for (int i = 0; i < creatives.size(); i++) {
				AdCreative creative = creatives.get(i);
				if (creative != null && creative.getVideoUrl() != null) {
					FakeAD.bind(fakeAd, creative);
					FakeAD.setIndex(fakeAd,  i);
					break;
				}
			}
			
			boolean freqPass = AdFrequencyChecker.check(FakeAD.getConfig(fakeAd).getFrequency(),
					placementId);
			FakeAD.setFreqPass(fakeAd, freqPass);
			
			// freqPass is reused: from here it holds the AdBean frequency result, which alone
			// gates display.
			freqPass = AdFrequencyChecker.check(adBean.getFrequency(), placementId);
			DebugLog.debug();
			
			if(freqPass) {
				FakeAD.display(fakeAd, activity, adBean, container);
				return;
			}
			
			// When display is blocked and a creative is bound, its index becomes the next index
			// before failure is reported.
			DebugLog.debug();
			if (null != FakeAD.getBoundCreative(fakeAd)) {
				FakeAD.setNextIndex(fakeAd, FakeAD.getBoundCreative(fakeAd).getIndex());
			}
			FakeAD.notifyFailed(fakeAd);
		}else {
			FakeAD.notifyFailed(fakeAd);
		}
	}
	
	
}
