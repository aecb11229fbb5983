/*
 * A BaseConfig with no extra behaviour, used as the source passed to DefaultConfig.mix.
 */
package com.dc.lib.dr.res.setting.config;

public class DynamicConfig extends BaseConfig {

}
