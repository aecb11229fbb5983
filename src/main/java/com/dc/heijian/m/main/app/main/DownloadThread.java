/*
 * Runs one download's disk write on its own thread, passing the callback's path and the response
 * body (null for an error response) to MainHelper.writeResponseBodyToDisk.
 */
package com.dc.heijian.m.main.app.main;

import okhttp3.ResponseBody;

import retrofit2.Response;

class DownloadThread extends Thread {
    private final DownloadCallback callback;
    private final Response<ResponseBody> response;

    public DownloadThread(DownloadCallback callback, Response<ResponseBody> response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.helper.writeResponseBodyToDisk(callback.localPath, response.body());
    }
}
