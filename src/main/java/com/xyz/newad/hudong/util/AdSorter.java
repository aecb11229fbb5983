/*
 * Sorts a list of listeners in place, using one ListenerKeyComparator per AdSorter.
 */
package com.xyz.newad.hudong.util;

import app.ad.sort.ListenerKeyComparator;

import java.util.Collections;
import java.util.List;

/**
 * Orders a slot's listeners by key (the shared instance is app.ad.sort.AdSorterHolder's).
 */
public final class AdSorter {
    private final ListenerKeyComparator comparator = new ListenerKeyComparator();

    public AdSorter() {
    }

    @SuppressWarnings("unchecked")
    public void sort(List<AdListener> listeners) {
        // Collections.sort is stable, so listeners whose keys compare equal keep their relative
        // order.
        Collections.sort(listeners, comparator);
    }
}
