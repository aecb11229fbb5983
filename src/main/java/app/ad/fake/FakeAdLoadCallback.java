/*
 * Receives the result of the notification ad request started by FakeAdLoadTask and hands a loaded
 * ad to FakeAD.show with the task's activity, placement and listener; a null ad and an error both
 * mark the FakeAD as failed.
 */
package app.ad.fake;

import com.xyz.newad.hudong.model.AdBean;
import com.xyz.newad.hudong.config.AdRequestCallback;
import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.faking.FakeAD;

public final class FakeAdLoadCallback implements AdRequestCallback {
	private FakeAdLoadTask loadTask;
	
	public FakeAdLoadCallback(FakeAdLoadTask task) {
		loadTask = task;
	}
	
	
	@Override
	public final void onLoaded(AdBean adBean) {
		DebugLog.info();
		if (adBean == null) {
			FakeAD.notifyFailed(loadTask.fakeAd);
			return;
		}
		//得到adBean之后，就交给AD业务模型展示广告
		FakeAD.show(loadTask.fakeAd, loadTask.activity, loadTask.placementId, 
				adBean, loadTask.listener);
	}
	
	
	@Override
	public final void onError() {
		FakeAD.notifyFailed(loadTask.fakeAd);
	}
}
