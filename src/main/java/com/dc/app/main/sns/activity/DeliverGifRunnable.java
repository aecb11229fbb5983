/*
 * Runs on the UI thread after a successful encode, hiding the loading dialog and then applying the
 * callback's save or share mode to the finished GIF.
 */
package com.dc.app.main.sns.activity;

public class DeliverGifRunnable implements Runnable {

    public final GifResultCallback callback;
    public final String gifPath;

    public DeliverGifRunnable(GifResultCallback callback, String gifPath) {
        this.callback = callback;
        this.gifPath = gifPath;
    }

    @Override
    public void run() {
        CreateGIFActivity.hideLoadingFor(callback.activity);
        CreateGIFActivity.handleGifActionFor(callback.activity, gifPath, callback.mode);
    }
}
