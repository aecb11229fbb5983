/*
 * Adapts OkHttp's Callback so that subclasses receive results on the Android main thread as plain
 * strings. A transport failure becomes onFailure with code "1000" and the exception message. Any
 * response that arrives, whatever its HTTP status, is read to its body text and passed to
 * onResponse(String). Subclasses implement only the two abstract string methods.
 */
package com.dc.heijian.m.main.lib.common.utils.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkCallback implements Callback {
    private static final String ERROR_1000 = "1000";

    /**
     * A single Handler on the main looper is shared by all instances. OkHttp calls the Callback
     * methods on its worker threads, so every result is posted through this handler.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private boolean isJumpLogin = true;
    private Context context;

    public abstract void onFailure(String code, String msg);

    public abstract void onResponse(String response);

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
                         @Override
                         public void run() {
                             OkCallback.this.onFailure(ERROR_1000, e.getMessage());
                         }
                     }
        );
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here on the worker thread, because reading it does I/O and can be done
        // only once. Only the finished string is handed to the main thread. The status code is not
        // checked, so error statuses also reach onResponse.
        final String json = response.body().string();
        handler.post(new Runnable() {
            @Override
            public void run() {
                OkCallback.this.onResponse(json);
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setJumpLogin(boolean jumpLogin) {
        isJumpLogin = jumpLogin;
    }
}
