/*
 * Adapts OkHttp's Callback to two abstract methods that always run on the main looper. The body is
 * read on OkHttp's thread and only the resulting values are posted, so subclasses can touch views
 * directly.
 */
package com.dc.heijian.m.main.upgrade.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of an OkHttp request on the main thread: the HTTP status with the body text, or the
 * failure's type and message.
 */
public abstract class OkCallback implements Callback {
    /**
     * One handler is shared by every callback, bound to the main looper at class load.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onFailure(String state, String msg);

    public abstract void onResponse(int code, String response);

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // state is the exception's simple class name, for example
                // "SocketTimeoutException", and msg may be null.
                OkCallback.this.onFailure(e.getClass().getSimpleName(), e.getMessage());
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Status and body are read here, on the OkHttp thread, because string() blocks on the
        // network and consumes and closes the body; reading it after posting would be too late.
        final int code = response.code();
        final String body = response.body().string();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Every status reaches onResponse, including 404 or 500; only transport failures
                // go to onFailure.
                OkCallback.this.onResponse(code, body);
            }
        });
    }
}
