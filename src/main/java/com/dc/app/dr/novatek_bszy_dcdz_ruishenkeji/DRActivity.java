/*
 * Sets up the plugin helper with the application-wide context, then posts a DCMediaInitedEvent on
 * the default EventBus so subscribers learn the media side is ready.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji;

import com.dc.app.common.dr.DrBaseActivity;
import com.dc.app.common.dr.medialist.fragments.DCMediaInitedEvent;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.helper.PluginHelper;
import com.dc.heijian.m.main.kit.ContextForever;

import org.greenrobot.eventbus.EventBus;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
        EventBus.getDefault().post(new DCMediaInitedEvent());
    }
}
