/*
 * Describes one sub-tab: its label, whether it lists videos or photos, the file type it shows, the
 * actions it allows and whether it lists local files.
 */
package com.dc.lib.dr.res.medialist.config;

public class SubMediaTab {

    public String name;//名字
    public boolean video;//true:视频  false:照片
    public int type; //指定文件的type
    public MediaAction action; //具体操作
    public boolean local;//是否本地

    private SubMediaTab(String name, int type, boolean video, MediaAction action, boolean local) {
        this.name = name;
        this.type = type;
        this.video = video;
        this.action = action;
        this.local = local;
    }

    public static SubMediaTab create(String name, int type, boolean video,
            MediaAction action, boolean local) {
        return new SubMediaTab(name, type, video, action, local);
    }

    /**
     * createPhoto and createVideo fix the video flag and always mark the sub-tab as not local;
     * only create lets the caller choose local.
     */
    public static SubMediaTab createPhoto(String name, int type, MediaAction action) {
        return new SubMediaTab(name, type, false, action, false);
    }

    public static SubMediaTab createVideo(String name, int type, MediaAction action) {
        return new SubMediaTab(name, type, true, action, false);
    }
}
