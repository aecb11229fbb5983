/*
 * Handles the notice API answer. A failed return flag or a missing list clears NoticeKit;
 * otherwise each notice gets a NoticeFetchThread that caches its picture in the cache folder. The
 * threads mark their notices fetched, and whichever sees all of them fetched calls saveNotices,
 * which stores the list and asks MainHelper to show it.
 */
package com.dc.heijian.m.main.app.main;

import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.app.main.api.ApiCallback;
import com.dc.heijian.m.main.app.main.api.response.NoticeResponse;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.app.main.utils.NoticeKit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class NoticeCallback extends ApiCallback<NoticeResponse> {
    final MainHelper helper;

    public NoticeCallback(MainHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(NoticeResponse rs, boolean isCache) {
        Log.d("MainHelper", "checkNotice onSuccess:" + rs);
        if (!rs.returnSuccess) {
            Log.e("MainHelper", "Notice API Error!");
            NoticeKit.set(null);
            return;
        }
        // An empty list starts no thread and leaves NoticeKit as it was.
        if (rs.list != null) {
            String folder = helper.getContext().getCacheDir() + "/";
            File folderFile = new File(folder);
            if (!folderFile.exists()) {
                if (!folderFile.mkdirs()) {
                    Log.w("MainHelper", "Can't create notice cache folder");
                    return;
                }
            }
            for (final NoticeResponse.NoticeDto dto : rs.list) {
                new NoticeFetchThread(this, dto, folder, rs).start();
            }
        } else {
            Log.e("MainHelper", "No Notice");
            NoticeKit.set(null);
        }
    }

    /**
     * Synchronized on this callback, which all fetch threads of one answer share.
     */
    synchronized boolean allFetched(List<NoticeResponse.NoticeDto> list) {
        for (NoticeResponse.NoticeDto dto : list) {
            if (!dto.fetched) return false;
        }
        return true;
    }

    void saveNotices(List<NoticeResponse.NoticeDto> list) {
        List<NoticeResponse.NoticeDto> validList = new ArrayList<>();
        for (final NoticeResponse.NoticeDto dto : list) {
            if (!TextUtils.isEmpty(dto.picCache)) {
                validList.add(dto);
            }
        }

        // The full list is stored once at least one picture is cached, and entries without a
        // picture are stored too. With none cached, nothing is stored or shown.
        if (validList.size() > 0) {
            NoticeKit.set(list);
            helper.noticeDataReady = true;
            helper.showNoticeLazy();
        }
    }

    @Override
    public void onFailed(Response rs) {
        Log.d("MainHelper", "checkNotice onFailed");
        super.onFailed(rs);
    }
}
