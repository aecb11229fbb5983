/*
 * Wraps one FakeAD so its static release call can be queued and run later as a Runnable on any
 * thread.
 */
package app.ad.fake;

import com.xyz.newad.hudong.widgets.faking.FakeAD;

/**
 * Runs FakeAD.release for the held ad on whichever thread runs this task.
 */
public final class FakeAdReleaseTask implements Runnable {
	private FakeAD fakeAd;
	
	public FakeAdReleaseTask(FakeAD ad) {
		fakeAd = ad;
	}
	
	
	@Override
	public final void run() {
		FakeAD.release(fakeAd);
	}
	
	
}
