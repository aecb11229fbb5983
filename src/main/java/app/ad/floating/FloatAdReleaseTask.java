/*
 * Defers releasing one FloatAD to whatever thread runs the task, making an argument-less
 * DebugLog.debug call just before the static release.
 */
package app.ad.floating;

import com.xyz.newad.hudong.util.DebugLog;
import com.xyz.newad.hudong.widgets.floating.FloatAD;

/**
 * Runs FloatAD.release for the held ad on whichever thread runs this task.
 */
public final class FloatAdReleaseTask implements Runnable {
	private FloatAD floatAd;
	
	public FloatAdReleaseTask(FloatAD ad) {
		floatAd = ad;
	}
	
	
	@Override
	public final void run() {
		DebugLog.debug();
		FloatAD.release(floatAd);
	}
	
	
}
