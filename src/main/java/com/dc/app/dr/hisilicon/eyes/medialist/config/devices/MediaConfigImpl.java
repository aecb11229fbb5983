/*
 * Defines the media list's three tabs: normal video, emergency video and photo. Each tab holds one
 * default-camera sub-tab carrying a MediaAction code. The getters report which tab ids hold video
 * and photos.
 */
package com.dc.app.dr.hisilicon.eyes.medialist.config.devices;

import com.dc.lib.dr.res.medialist.config.MediaAction;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.config.MediaTab;
import com.dc.lib.dr.res.medialist.config.MediaTabs;
import com.dc.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {
    @Override
    public void onCreateTabs(MediaTabs mediaTabs) {
        List<MediaTab> tabs = new ArrayList<>();
        mediaTabs.setTabs(tabs);

        List<SubMediaTab> subs1 = new ArrayList<>();
        tabs.add(MediaTab.create("一般", 0, subs1));
        subs1.add(SubMediaTab.createVideo("默认摄像头", 0,
                new MediaAction(18)));

        List<SubMediaTab> subs2 = new ArrayList<>();
        tabs.add(MediaTab.create("紧急", 1, subs2));
        // Emergency video uses action code 16, while both normal video and photos use 18.
        subs2.add(SubMediaTab.createVideo("默认摄像头", 0,
                new MediaAction(16)));

        List<SubMediaTab> subs3 = new ArrayList<>();
        // The photo tab's id is 3, not 2. getPhotoTabIdx returns that same 3 and getVideoTabIdx
        // returns the normal tab's 0, so the getters match the ids given to MediaTab.create.
        tabs.add(MediaTab.create("照片", 3, subs3));
        subs3.add(SubMediaTab.createPhoto("默认摄像头", 0,
                new MediaAction(18)));
    }

    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        return 3;
    }
}
