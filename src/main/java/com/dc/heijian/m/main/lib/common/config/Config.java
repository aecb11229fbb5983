/*
 * Republishes MobileInfoUtil's root directory path through this common config class.
 */
package com.dc.heijian.m.main.lib.common.config;

import com.dc.heijian.util.MobileInfoUtil;

/**
 * The app's folder on external storage, ending in "/".
 */
public class Config {
    public static final String ROOTDIR = MobileInfoUtil.ROOTDIR;
}
