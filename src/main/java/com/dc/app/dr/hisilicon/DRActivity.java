/*
 * Activity whose init hook starts PluginHelper with the context from ContextForever, then posts a
 * DCMediaInitedEvent so EventBus subscribers learn that setup has run.
 */
package com.dc.app.dr.hisilicon;

import com.dc.app.common.dr.DrBaseActivity;
import com.dc.app.common.dr.medialist.fragments.DCMediaInitedEvent;
import com.dc.app.dr.hisilicon.helper.PluginHelper;
import com.dc.heijian.m.main.kit.ContextForever;

import org.greenrobot.eventbus.EventBus;

public class DRActivity extends DrBaseActivity {

    @Override
    public void init() {
        PluginHelper.init(ContextForever.get());
        EventBus.getDefault().post(new DCMediaInitedEvent());
    }
}
