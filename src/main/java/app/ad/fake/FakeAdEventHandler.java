/*
 * Relays display events from a fake ad's controller to the caller's listener. Each callback first
 * records state on the FakeAD, then reports the event with the bound creative and notifies the
 * listener only while the ad is listening and a listener exists; otherwise it just logs. On close
 * it also queues removal of the ad view on the main thread.
 */
package app.ad.fake;

import android.os.Handler;
import android.os.Looper;

import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.faking.FakeAD;
import com.xyz.newad.hudong.widgets.faking.FakeAdEventListener;

public final class FakeAdEventHandler implements FakeAdEventListener {
	private FakeAdShowTask showTask;

	
	public FakeAdEventHandler(FakeAdShowTask task) {
		showTask = task;
	}
	
	
	@Override
	public final void onShow() {
		// Event code 1 marks the ad as shown, and the clicked flag is reset for this new showing.
		FakeAD.setEvent(showTask.fakeAd, 1);
		FakeAD.setClicked(showTask.fakeAd, false);
		if (FakeAD.isListening(showTask.fakeAd)) {
			if (showTask.listener != null) {
				FakeAD.reportShow(showTask.fakeAd, 
						showTask.adBean, 
						FakeAD.getBoundCreative(showTask.fakeAd));
				
				showTask.listener.onShow();
			}
		}else {
			DebugLog.debug();
		}
	}
	
	
	@Override
	public final void onClick() {
		// The click is recorded before the listening check, so it is kept even when the listener
		// is not told.
		FakeAD.recordClick(showTask.fakeAd, showTask.activity, showTask.adBean);
		FakeAD.setClicked(showTask.fakeAd, true);
		if (FakeAD.isListening(showTask.fakeAd)) {
			if (showTask.listener != null) {
				FakeAD.reportClick(showTask.fakeAd, 
						showTask.adBean, 
						FakeAD.getBoundCreative(showTask.fakeAd));
				
				showTask.listener.onClick();
			}
		}else {
			DebugLog.debug();
		}
	}
	
	
	@Override
	public final void onClose() {
		FakeAD.setEvent(showTask.fakeAd, 2);
		FakeAD.recordClose(showTask.fakeAd, showTask.activity, showTask.adBean);
		// Removal is posted to the main looper so it always runs on the UI thread, whatever thread
		// delivers onClose.
		new Handler(Looper.getMainLooper())
				.post(new FakeAdRemoveViewTask(showTask.container));
		
		
		if (FakeAD.isListening(showTask.fakeAd)) {
			if (showTask.listener != null) {
				FakeAD.reportClose(showTask.fakeAd, 
						showTask.adBean, 
						FakeAD.getBoundCreative(showTask.fakeAd));
				
				showTask.listener.onClose();
			}
		}else {
			DebugLog.debug();
		}
		
	}
	
	
	@Override
	public final void onDismiss() {
		FakeAD.recordDismiss(showTask.fakeAd, showTask.adBean);
		if (FakeAD.isListening(showTask.fakeAd)) {
			if (showTask.listener != null) {
				FakeAD.reportDismiss(showTask.fakeAd, 
						showTask.adBean, 
						FakeAD.getBoundCreative(showTask.fakeAd));
				
				showTask.listener.onDismiss();
			}
		}else {
			DebugLog.debug();
		}
	}
	
	
}
