/*
 * Builds the media library's tab layout: general video, emergency video and photo, each added to
 * the shared tab list with one sub-tab for the default camera. Each sub-tab carries a MediaAction
 * code (18 or 16 as written). getVideoTabIdx and getPhotoTabIdx report positions in that list.
 */
package com.dc.app.dr.qz_xxxx_dcdz.eyes.medialist.config.devices;

import com.blankj.utilcode.util.Utils;
import com.dc.app.dr.qz_xxxx_dcdz.R;
import com.dc.lib.dr.res.medialist.config.MediaAction;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.config.MediaTab;
import com.dc.lib.dr.res.medialist.config.MediaTabs;
import com.dc.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

/**
 * DES 媒体库相关自定义配置
 */
public class MediaConfigImpl extends MediaConfig {

    @Override
    public void onCreateTabs(MediaTabs mediaTabs) {
        // Entries are added to this same list object after it has been passed to setTabs.
        List<MediaTab> tabs = new ArrayList<>();
        mediaTabs.setTabs(tabs);
        String defCamera = Utils.getApp().getString(R.string.tab_def_camera);

        List<SubMediaTab> subMediaTabs = new ArrayList<>();
        tabs.add(MediaTab.create(Utils.getApp().getString(R.string.general_video), 0, subMediaTabs));
        subMediaTabs.add(SubMediaTab.createVideo(defCamera, 0, new MediaAction(18)));

        // A new list per tab keeps each tab's sub-tabs separate instead of all sharing one list.
        subMediaTabs = new ArrayList<>();
        tabs.add(MediaTab.create(Utils.getApp().getString(R.string.emergency_video), 1, subMediaTabs));
        subMediaTabs.add(SubMediaTab.createVideo(defCamera, 0, new MediaAction(16)));

        subMediaTabs = new ArrayList<>();
        tabs.add(MediaTab.create(Utils.getApp().getString(R.string.tab_photo), 3, subMediaTabs));
        subMediaTabs.add(SubMediaTab.createPhoto(defCamera, 0, new MediaAction(18)));

    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        // The photo tab is the third entry added, so its list position is 2 even though
        // MediaTab.create received 3 for it.
        return 2;
    }
}
