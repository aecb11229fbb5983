/*
 * Packs the permitted media operations into an int of bit flags and tests each flag separately.
 */
package com.dc.lib.dr.res.medialist.config;

public class MediaAction {

    public static final int DELETE = 0x02;
    public static final int LOCK = 0x04;
    public static final int UNLOCK = 0x08;
    public static final int DOWNLOAD = 0x10;

    public final int actions;

    /**
     * Combine flags with bitwise or: MediaAction(DELETE | DOWNLOAD) holds 0x12, so hasDelete and
     * hasDownload are true while hasLock and hasUnlock are false.
     */
    public MediaAction(int actions) {
        this.actions = actions;
    }

    public boolean hasDelete() {
        return (actions & DELETE) != 0;
    }

    public boolean hasDownload() {
        return (actions & DOWNLOAD) != 0;
    }

    public boolean hasLock() {
        return (actions & LOCK) != 0;
    }

    public boolean hasUnlock() {
        return (actions & UNLOCK) != 0;
    }
}
