/*
 * Process-wide store of notices. set replaces the list with a copy and get hands out a copy. All
 * three methods synchronize on the class, so a reader never sees a list that is half replaced.
 */
package com.dc.heijian.m.main.app.main.utils;

import com.dc.heijian.m.main.app.main.api.response.NoticeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the notices fetched at start until NoticeActivity shows them.
 */
public class NoticeKit {
    private static List<NoticeResponse.NoticeDto> notices = new ArrayList<>();

    /**
     * A null list clears the notices.
     */
    public static synchronized void set(List<NoticeResponse.NoticeDto> list) {
        // Copying keeps later changes to the caller's list out of the store.
        notices = list == null ? new ArrayList<NoticeResponse.NoticeDto>() : new ArrayList<>(list);
    }

    public static synchronized List<NoticeResponse.NoticeDto> get() {
        // Callers may change the returned list without touching the store.
        return new ArrayList<>(notices);
    }

    public static synchronized boolean hasNotice() {
        return !notices.isEmpty();
    }
}
