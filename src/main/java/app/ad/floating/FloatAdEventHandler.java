/*
 * Relays floating ad events from its controller to the caller's FloatListener. Each callback first
 * records the event on the FloatAD where it applies, then reports it with the bound creative and
 * notifies the listener only if the ad's callback frequency check passed and a listener exists;
 * otherwise it logs. Besides show, click and close, it forwards visibility changes and dismissal.
 */
package app.ad.floating;

import android.os.Handler;
import android.os.Looper;

import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.floating.FloatAD;
import com.xyz.newad.hudong.widgets.floating.FloatAdEvents;

public final class FloatAdEventHandler implements FloatAdEvents {
	private FloatAdShowTask showTask;

	
	public FloatAdEventHandler(FloatAdShowTask task) {
		showTask = task;
	}
	
	
	@Override
	public final void onShow() {
		// Event code 1 marks the ad as shown and clears the clicked flag for the new showing.
		FloatAD.setEvent(showTask.floatAd, 1);
		FloatAD.setClicked(showTask.floatAd, false);
		if (FloatAD.isCallbackFreqPass(showTask.floatAd)) {
			if (showTask.listener != null) {
				FloatAD.reportShow(showTask.floatAd, 
						showTask.adBean, 
						FloatAD.getBoundCreative(showTask.floatAd));
				
				showTask.listener.onShow();
			}
		}else {
			DebugLog.debug();
		}
	}
	
	
	@Override
	public final void onClick() {
		// The click is recorded before the frequency check, so it is kept even when the listener
		// is not told.
		FloatAD.recordClick(showTask.floatAd, showTask.activity, showTask.adBean);
		FloatAD.setClicked(showTask.floatAd, true);
		if (FloatAD.isCallbackFreqPass(showTask.floatAd)) {
			if (showTask.listener != null) {
				FloatAD.reportClick(showTask.floatAd, showTask.adBean, FloatAD.getBoundCreative(showTask.floatAd));
				showTask.listener.onClick();
			}
		}else {
			DebugLog.debug();
		}
			
	}
	
	
	@Override
	public final void onClose() {
		// Event code 2 marks the close; view removal is posted to the main looper and the ad is
		// finished with the activity before the listener is told.
		FloatAD.setEvent(showTask.floatAd, 2);
		FloatAD.recordClose(showTask.floatAd, showTask.activity, showTask.adBean);
		new Handler(Looper.getMainLooper()).post(new FloatingViewRemoveTask(showTask.container));
		showTask.floatAd.finish(showTask.activity);
		
		if (FloatAD.isCallbackFreqPass(showTask.floatAd)) {
			if (showTask.listener != null) {
				FloatAD.reportClose(showTask.floatAd, showTask.adBean, FloatAD.getBoundCreative(showTask.floatAd));
				showTask.listener.onClose();
			}
		}else {
			DebugLog.debug();
		}
	}
	
	
	@Override
	public final void onVisible() {
		FloatAD.recordVisible(showTask.floatAd, showTask.activity, showTask.adBean);
		if (FloatAD.isCallbackFreqPass(showTask.floatAd)) {
			if (showTask.listener != null) {
				FloatAD.reportVisible(showTask.floatAd, showTask.adBean, FloatAD.getBoundCreative(showTask.floatAd));
				showTask.listener.onVisible();
			}
		}else {
			DebugLog.debug();
		}
			
	}
	
	
	@Override
	public final void onInvisible() {
		FloatAD.recordInvisible(showTask.floatAd, showTask.activity, showTask.adBean);
		if (FloatAD.isCallbackFreqPass(showTask.floatAd)) {
			if (showTask.listener != null) {
				FloatAD.reportInvisible(showTask.floatAd, showTask.adBean, FloatAD.getBoundCreative(showTask.floatAd));
				showTask.listener.onInvisible();
			}
		}else {
			DebugLog.debug();
		}
	}
	
	
	/**
	 * Dismissal records and reports nothing; it only notifies the listener.
	 */
	@Override
	public final void onDismiss() {
		if (FloatAD.isCallbackFreqPass(showTask.floatAd)) {
			if (showTask.listener != null) {
				showTask.listener.onDismiss();
			}
		}else {
			DebugLog.debug();
		}
	}
	
	
}
