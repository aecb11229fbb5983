/*
 * Callback signalling that a floating ad's content is ready for display.
 */
package app.ad.floating;

public interface FloatAdReadyCallback {
	/**
	 * 浮窗广告准备好时回调
	 */
	void onReady();
	
	
}
