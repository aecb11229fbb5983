/*
 * Activity whose init step first initializes PluginHelper with the long-lived context from
 * ContextForever, then posts a DCMediaInitedEvent on the default EventBus, in that order.
 */
package com.dc.app.dr.qz_xxxx_dcdz;

import com.dc.app.common.dr.DrBaseActivity;
import com.dc.app.common.dr.medialist.fragments.DCMediaInitedEvent;
import com.dc.app.dr.qz_xxxx_dcdz.helper.PluginHelper;
import com.dc.heijian.m.main.kit.ContextForever;

import org.greenrobot.eventbus.EventBus;

public class DRActivity extends DrBaseActivity {
    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
        EventBus.getDefault().post(new DCMediaInitedEvent());
    }
}
