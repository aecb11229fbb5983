/*
 * Holds one creative as Gson fills it from the ad JSON; afterwards only loadTime and index can be
 * set. Gson skips the transient index in both directions, so AdBean.parse sets it again after each
 * parse and toJson leaves it out.
 */
package com.xyz.newad.hudong.bean;

/**
 * One creative of an ad: its image or video, where a click leads (clickUrl, opened in packageName
 * when that is set), how long it may be shown after loading, and when it was loaded.
 */
public class AdCreative {
    private String imageUrl;
    private String videoUrl;
    private String clickUrl;
    private String packageName;
    private long expireDuration;
    private long loadTime;
    /** Its place in the ad's creative list, set by AdBean.parse. */
    private transient int index;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getExpireDuration() {
        return expireDuration;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
