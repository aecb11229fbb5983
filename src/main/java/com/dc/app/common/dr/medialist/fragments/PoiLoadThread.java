/*
 * Loads, off the UI thread, the POIs for a video's url and its start and stop trace points, then
 * posts a PoiDisplayRunnable to show them.
 */
package com.dc.app.common.dr.medialist.fragments;

import android.app.Activity;

import com.dc.lib.dr.res.medialist.beans.MediaItem;

import java.util.List;

public class PoiLoadThread extends Thread {

    final MediaListFragment fragment;
    final MediaItem videoItem;

    public PoiLoadThread(MediaListFragment fm, MediaItem videoItem2) {
        this.fragment = fm;
        this.videoItem = videoItem2;
    }

    @Override
    public void run() {
        System.currentTimeMillis();
        // The three loads run one after another on this thread.
        final List pois = MediaListFragment.loadPois(this.fragment, this.videoItem.url);
        List tracePoisStart = MediaListFragment.loadTracePois(this.fragment, this.videoItem, true);
        final List tracePoisStop = MediaListFragment.loadTracePois(this.fragment, this.videoItem, false);
        Activity activity = this.fragment.getActivity();
        // With no activity, the fragment is detached and the loaded results are dropped.
        if (activity != null) {
            activity.runOnUiThread(new PoiDisplayRunnable(this, pois, tracePoisStart, tracePoisStop));
        }
        // The fragment's loader reference is cleared whether or not the results were posted.
        MediaListFragment.setPoiLoader(this.fragment, null);
    }
}
