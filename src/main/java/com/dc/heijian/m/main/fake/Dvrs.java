/*
 * Points DRApplication's static app at the stored Application once. Later calls leave a value that
 * is already set alone.
 */
package com.dc.heijian.m.main.fake;

import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.lib.dr.res.DRApplication;

/**
 * Start-up of the dash-cam (DVR) parts, in place of the application start each plug-in had of its
 * own. Each variant's DRActivity sets up its device layer when it opens; what must be ready
 * before that is DRApplication's Application, from which it reads the device code and details
 * saved by an earlier run.
 */
public class Dvrs {

    /**
     * Runs after ContextForever.setApp.
     */
    public static void init() {
        // If this runs before setApp, get() returns null and app stays null, so a later call can
        // still set it.
        if (DRApplication.app == null) {
            DRApplication.app = ContextForever.get();
        }
    }
}
