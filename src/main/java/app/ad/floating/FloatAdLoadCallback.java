/*
 * Receives the result of the float ad request started by FloatAdLoadTask and hands a loaded ad to
 * FloatAD.show with the task's activity, placement and listener; a null ad and an error both mark
 * the FloatAD as failed.
 */
package app.ad.floating;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.config.AdRequestCallback;
import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.floating.FloatAD;

public final class FloatAdLoadCallback implements AdRequestCallback {
	private FloatAdLoadTask loadTask;
	
	public FloatAdLoadCallback(FloatAdLoadTask task) {
		loadTask = task;
	}
	
	
	@Override
	public final void onLoaded(AdBean adBean) {
		DebugLog.info();
		if (adBean == null) {
			FloatAD.notifyFailed(loadTask.floatAd);
			return;
		}
		
		FloatAD.show(loadTask.floatAd, loadTask.activity, loadTask.placementId, adBean, loadTask.listener);
	}
	
	
	@Override
	public final void onError() {
		FloatAD.notifyFailed(loadTask.floatAd);
	}
	
	
}
