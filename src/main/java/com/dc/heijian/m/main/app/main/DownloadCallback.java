/*
 * Retrofit callback for one file download: a response is handed to a new DownloadThread, which
 * writes its body to localPath through MainHelper.writeResponseBodyToDisk, so disk I/O leaves the
 * callback thread; a failed call is only logged.
 */
package com.dc.heijian.m.main.app.main;

import android.util.Log;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DownloadCallback implements Callback<ResponseBody> {
    final MainHelper helper;
    final String localPath;

    public DownloadCallback(MainHelper helper, String localPath) {
        this.helper = helper;
        this.localPath = localPath;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        new DownloadThread(this, response).start();

    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.e("MainHelper", "downloadFile onFailed ");
    }
}
