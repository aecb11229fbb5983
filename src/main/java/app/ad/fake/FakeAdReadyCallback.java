/*
 * Callback signalling that a fake ad's content is ready for display.
 */
package app.ad.fake;

public interface FakeAdReadyCallback {
	/**
	 * fake广告准备好时回调
	 */
	void onReady();
	
	
}
