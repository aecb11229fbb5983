/*
 * Builds a media list of three top-level tabs, 一般, 紧急 and 照片, each holding one 默认摄像头 sub-tab, and
 * reports which list position is the video tab and which the photo tab. The video sub-tabs carry
 * MediaAction 18 and 16, and the photo sub-tab carries 18.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.medialist.config.devices;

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

        {
            List<SubMediaTab> tmpTabs = new ArrayList<>();
            tabs.add(MediaTab.create("一般", 0, tmpTabs));
            tmpTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(18)));
        }

        {
            List<SubMediaTab> tmpTabs = new ArrayList<>();
            tabs.add(MediaTab.create("紧急", 1, tmpTabs));
            tmpTabs.add(SubMediaTab.createVideo("默认摄像头", 0, new MediaAction(16)));
        }

        {
            List<SubMediaTab> tmpTabs = new ArrayList<>();
            tabs.add(MediaTab.create("照片", 3, tmpTabs));
            tmpTabs.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
        }
    }

    /**
     * Position 0 in the list built by onCreateTabs is the 一般 tab.
     */
    @Override
    public int getVideoTabIdx() {
        return 0;
    }

    /**
     * Position 2 is 照片, the third tab added; the 3 passed to MediaTab.create for it is a separate
     * argument, not this index.
     */
    @Override
    public int getPhotoTabIdx() {
        return 2;
    }
}
