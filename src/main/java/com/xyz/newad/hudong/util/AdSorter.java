package com.xyz.newad.hudong.util;

import app.ad.sort.ItemKeyComparator;

import java.util.Collections;
import java.util.List;

/**
 * Orders a slot's listeners by key (the shared instance is app.ad.sort.ComparatorHolder's).
 */
public final class AdSorter {
    private final ItemKeyComparator comparator = new ItemKeyComparator();

    public AdSorter(byte unused) {
    }

    @SuppressWarnings("unchecked")
    public void sort(List<AdListener> listeners) {
        Collections.sort(listeners, comparator);
    }
}
