/*
 * Builds the same three tabs as MediaConfigImpl, 一般, 紧急 and 照片, each with one 默认摄像头 sub-tab, but
 * reports 紧急 as the video tab instead of 一般.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.medialist.config.devices;

import com.dc.lib.dr.res.medialist.config.MediaAction;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.config.MediaTab;
import com.dc.lib.dr.res.medialist.config.MediaTabs;
import com.dc.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImplEMMC extends MediaConfig {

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
     * 1 picks the second tab added, 紧急, whose sub-tab uses MediaAction 16 rather than the 18 of
     * 一般.
     */
    @Override
    public int getVideoTabIdx() {
        return 1;
    }

    /**
     * 2 is the position of 照片, the last of the three tabs added above.
     */
    @Override
    public int getPhotoTabIdx() {
        return 2;
    }
}
