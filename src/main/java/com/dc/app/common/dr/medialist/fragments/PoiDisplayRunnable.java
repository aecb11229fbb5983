/*
 * Posted to the UI thread by PoiLoadThread. It clears the fragment's current POIs and then shows
 * the loaded POI list, together with the start and stop trace points, for the thread's video item.
 */
package com.dc.app.common.dr.medialist.fragments;

import java.util.List;

public class PoiDisplayRunnable implements Runnable {
    private final PoiLoadThread thread;
    final List pois;
    final List tracePoisStart;
    final List tracePoisStop;

    public PoiDisplayRunnable(PoiLoadThread poiLoadThread, List list, List list2, List list3) {
        this.thread = poiLoadThread;
        this.pois = list;
        this.tracePoisStart = list2;
        this.tracePoisStop = list3;
    }

    @Override
    public void run() {
        MediaListFragment.clearPois(this.thread.fragment);
        MediaListFragment.showPois(this.thread.fragment, this.thread.videoItem, this.pois, this.tracePoisStart, this.tracePoisStop);
    }
}
