/*
 * Downloads one notice's picture on its own thread through MainHelper.fetchNoticePic, then checks
 * whether every notice of the same answer is done, so that the last one to finish can save the
 * list.
 */
package com.dc.heijian.m.main.app.main;

import android.util.Log;

import com.dc.heijian.m.main.app.main.api.response.NoticeResponse;

class NoticeFetchThread extends Thread {
    private final NoticeCallback callback;
    private final NoticeResponse.NoticeDto noticeDto;
    private final String folder;
    private final NoticeResponse response;

    public NoticeFetchThread(NoticeCallback callback, NoticeResponse.NoticeDto noticeDto,
                             String folder, NoticeResponse response) {
        this.callback = callback;
        this.noticeDto = noticeDto;
        this.folder = folder;
        this.response = response;
    }

    @Override
    public void run() {
        Log.d("MainHelper", "Downloading notice picture:" + noticeDto.picUrl);
        long thisTime = System.currentTimeMillis();
        Log.d("MainHelper", "Begin fetchPic:" + noticeDto.picUrl + ", time:" + System
                .currentTimeMillis());
        // picCache, which is null on failure, is set before fetched, so allFetched never sees a
        // finished notice without its result.
        noticeDto.picCache = callback.helper.fetchNoticePic(noticeDto.picUrl, folder);
        noticeDto.fetched = true;
        Log.d("MainHelper", "End fetchPic:" + noticeDto.picUrl + ", cost time:" + (System
                .currentTimeMillis() - thisTime));

        if (callback.allFetched(response.list)) {
            callback.saveNotices(response.list);
        }
    }
}
