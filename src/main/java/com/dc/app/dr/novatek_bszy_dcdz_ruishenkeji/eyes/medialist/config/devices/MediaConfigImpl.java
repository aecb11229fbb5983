/*
 * Builds the media list's tab layout: three tabs titled 一般, 紧急 and 照片, created with ids 0, 1 and
 * 3. The first two hold one video sub-tab each and the last holds one photo sub-tab, all named
 * 默认分类 and given MediaAction(18). It also reports which tab index holds videos and which holds
 * photos.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.medialist.config.devices;

import com.dc.lib.dr.res.medialist.config.MediaAction;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.config.MediaTab;
import com.dc.lib.dr.res.medialist.config.MediaTabs;
import com.dc.lib.dr.res.medialist.config.SubMediaTab;

import java.util.ArrayList;
import java.util.List;

public class MediaConfigImpl extends MediaConfig {
    @Override
    public void onCreateTabs(MediaTabs tabs) {
        List<MediaTab> mediaTabs = new ArrayList<>();
        tabs.setTabs(mediaTabs);

        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            // The tab is added to the list before its sub-tab is created; the same subTabs list
            // object is handed to MediaTab.create and then filled.
            mediaTabs.add(MediaTab.create("一般", 0, subTabs));

            subTabs.add(SubMediaTab.createVideo("默认分类", 0, new MediaAction(18)));
        }

        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            mediaTabs.add(MediaTab.create("紧急", 1, subTabs));

            subTabs.add(SubMediaTab.createVideo("默认分类", 0, new MediaAction(18)));
        }

        {
            List<SubMediaTab> subTabs = new ArrayList<>();
            mediaTabs.add(MediaTab.create("照片", 3, subTabs));

            subTabs.add(SubMediaTab.createPhoto("默认分类", 0, new MediaAction(18)));
        }
    }

    @Override
    public int getVideoTabIdx() {
        return 0;   //视频
    }

    @Override
    public int getPhotoTabIdx() {
        // 2 is the photo tab's position in the list built above (the third entry), not the id 3
        // passed to MediaTab.create.
        return 2;   //照片
    }
}
