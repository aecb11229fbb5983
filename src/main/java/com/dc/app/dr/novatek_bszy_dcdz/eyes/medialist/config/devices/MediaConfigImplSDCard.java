/*
 * Builds a two-tab media list, 一般 for video and 照片 for photos, each with a single 默认摄像头 sub-tab,
 * and has no 紧急 tab, unlike the other two configs.
 */
package com.dc.app.dr.novatek_bszy_dcdz.eyes.medialist.config.devices;

import com.dc.lib.dr.res.medialist.config.MediaAction;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.config.MediaTab;
import com.dc.lib.dr.res.medialist.config.MediaTabs;
import com.dc.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImplSDCard extends MediaConfig {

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
            tabs.add(MediaTab.create("照片", 3, tmpTabs));
            tmpTabs.add(SubMediaTab.createPhoto("默认摄像头", 0, new MediaAction(18)));
        }
    }

    @Override
    public int getVideoTabIdx() {
        // 0 is 一般, the first tab added.
        return 0;
    }

    @Override
    public int getPhotoTabIdx() {
        // With only two tabs, 照片 sits at position 1, so this value must move if a tab is inserted
        // before it.
        return 1;
    }
}
