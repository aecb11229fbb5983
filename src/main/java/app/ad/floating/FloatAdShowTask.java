/*
 * Fills a floating ad container from a loaded AdBean, then either displays it or reports failure,
 * installing a FloatAdEventHandler on the controller for later events. The configured frequency
 * check only sets the FloatAD's freq-pass flag; the AdBean's own frequency decides display. A
 * pending flag is set false when display goes ahead and true when the frequency check holds it
 * back.
 */
package app.ad.floating;

import android.app.Activity;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.bean.AdCreative;
import com.xyz.newad.hudong.util.AdFrequencyChecker;
import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.FloatListener;
import com.xyz.newad.hudong.widgets.floating.FloatAD;
import com.xyz.newad.hudong.widgets.floating.FloatAdContainer;
import com.xyz.newad.hudong.widgets.floating.FloatAdController;

import java.util.List;

public final class FloatAdShowTask implements Runnable {
	public final FloatAD floatAd;
	public final FloatAdContainer container;
	public final AdBean adBean;
	public final FloatListener listener;
	public final Activity activity;
	private FloatAdController controller;
	private String placementId;
	
	
	public FloatAdShowTask(FloatAD ad, FloatAdContainer floatAdContainer, AdBean adBean,
			FloatAdController controller, FloatListener l, Activity act, String placement) {
		floatAd = ad;
		container = floatAdContainer;
		this.adBean = adBean;
		this.controller = controller;
		listener = l;
		activity = act;
		placementId = placement;
	}
	
	
	@Override
	public final void run() {
		// Returns without touching the container while the FloatAD is busy for its current token.
		if (FloatAD.checkBusy(floatAd, FloatAD.currentToken(floatAd))) {
			return;
		}
		container.setTitle(adBean.getTitle());
		container.setIcon(adBean.getIcon());
		
		FloatAdEventHandler eventHandler = new FloatAdEventHandler(this);
		controller.setListener(eventHandler);
		container.setView(controller.getView());
		
		
		boolean freqPass = AdFrequencyChecker.check(FloatAD.getConfig(floatAd).getFrequency(), 
				placementId);
		FloatAD.setFreqPass(floatAd, freqPass);
		DebugLog.debug();
		
		// freqPass now holds the AdBean frequency result; it is computed before the null checks
		// below and gates display.
		freqPass = AdFrequencyChecker.check(adBean.getFrequency(), placementId);
		
		DebugLog.debug();
		if (adBean != null && container != null) {
			List<AdCreative> creatives = adBean.getCreatives();
			if (creatives == null) {
				FloatAD.notifyFailed(floatAd);
				return;
			}
			// Binds only the first creative with a non-null video URL and records its list index;
			// with none, nothing is bound here.
			for(int i = 0; i < creatives.size(); i++) {
				AdCreative creative = creatives.get(i);
				if (creative != null && creative.getVideoUrl() != null) {
					FloatAD.bind(floatAd, creative);
					FloatAD.setIndex(floatAd, i);
					break;
				}
			}
			
			if(freqPass) {
				FloatAD.setPending(floatAd, false);
				container.clear();
				FloatAD.display(floatAd, activity, adBean, container);
				return;
			}
			
			FloatAD.setPending(floatAd, true);
			DebugLog.debug();
			
			// When a creative is bound, its index becomes the next index before failure is reported.
			if (null != FloatAD.getBoundCreative(floatAd)) {
				FloatAD.setNextIndex(floatAd, FloatAD.getBoundCreative(floatAd).getIndex());
			}
			FloatAD.notifyFailed(floatAd);
		}else {
			FloatAD.notifyFailed(floatAd);
		}
		
		
	}
	
	
}
