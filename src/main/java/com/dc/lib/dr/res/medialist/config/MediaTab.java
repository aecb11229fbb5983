/*
 * Describes one top-level tab: a label, a type and the list of its sub-tabs.
 */
package com.dc.lib.dr.res.medialist.config;

import java.util.List;

public class MediaTab {

    public String name;
    public int type; //0 video, 1 photo
    public List<SubMediaTab> subs;

    private MediaTab(String name, int type, List<SubMediaTab> subs) {
        this.name = name;
        this.type = type;
        this.subs = subs;
    }

    public static MediaTab create(String name, int type, List<SubMediaTab> subs) {
        return new MediaTab(name, type, subs);
    }

    /**
     * Reads the sub-tab list directly, so an index outside it throws IndexOutOfBoundsException.
     */
    public SubMediaTab getSub(int subIdx) {
        return subs.get(subIdx);
    }
}
