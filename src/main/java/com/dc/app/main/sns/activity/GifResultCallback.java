/*
 * Carries one export's mode back to the activity: success posts a DeliverGifRunnable to the UI
 * thread, and failure hides the loading dialog and toasts ffmpeg's message after a failure prefix.
 */
package com.dc.app.main.sns.activity;

public class GifResultCallback implements CreateGIFActivity.GifCreationListener {

    public final CreateGIFActivity activity;
    public final int mode;

    public GifResultCallback(CreateGIFActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onGifCreated(final String gif) {
        activity.runOnUiThread(new DeliverGifRunnable(this, gif));
    }

    @Override
    public void onFailed(String toast) {
        CreateGIFActivity.hideLoadingFromCallback(activity);
        CreateGIFActivity.showToastFromCallback(activity, "创建GIF失败：" + toast);
    }
}
