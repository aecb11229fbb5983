/*
 * Its init hook first initializes PluginHelper with the ContextForever context, then posts a
 * DCMediaInitedEvent on the default EventBus, so subscribers react only after that setup has
 * returned.
 */
package com.dc.app.dr.novatek_bszy_dcdz;

import com.dc.app.common.dr.DrBaseActivity;
import com.dc.app.common.dr.medialist.fragments.DCMediaInitedEvent;
import com.dc.app.dr.novatek_bszy_dcdz.helper.PluginHelper;
import com.dc.heijian.m.main.kit.ContextForever;

import org.greenrobot.eventbus.EventBus;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());

        EventBus.getDefault().post(new DCMediaInitedEvent());
    }
}
