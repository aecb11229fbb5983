/*
 * Wraps the list of top-level tabs and gives index-based access to the tabs and their sub-tabs.
 */
package com.dc.lib.dr.res.medialist.config;

import java.util.ArrayList;
import java.util.List;

public class MediaTabs {

    /**
     * Starts as null, so setTabs must run before any getter; after that it is never null.
     */
    private List<MediaTab> tabs;

    public int getSize() {
        return tabs.size();
    }

    public int getSubSize(int idx) {
        return tabs.get(idx).subs.size();
    }

    public SubMediaTab getSubTab(int idx, int idxSub) {
        return tabs.get(idx).subs.get(idxSub);
    }

    public List<SubMediaTab> getSubTabs(int idx) {
        return tabs.get(idx).subs;
    }

    public MediaTab getTab(int idx) {
        return tabs.get(idx);
    }

    public List<MediaTab> getTabs() {
        return tabs;
    }

    /**
     * A null argument becomes an empty list. A non-null list is kept by reference, so later
     * changes to it show here.
     */
    public void setTabs(List<MediaTab> tabs) {
        this.tabs = tabs == null ? new ArrayList<MediaTab>() : tabs;
    }
}
