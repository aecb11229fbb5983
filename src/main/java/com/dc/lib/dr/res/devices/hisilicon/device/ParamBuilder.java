/*
 * Fluent builder for the string query maps that DeviceApi sends.
 */
package com.dc.lib.dr.res.devices.hisilicon.device;

import java.util.HashMap;

/**
 * DVR参数构造器
 *
 */
public class ParamBuilder {

    private HashMap<String, String> params;

    public ParamBuilder() {
        params = new HashMap<>();
    }

    public ParamBuilder add(String key, String value) {
        // A repeated key overwrites the earlier value.
        params.put(key, value);
        return this;
    }

    public HashMap<String, String> build() {
        // Returns the builder's own map, so later add calls still change it.
        return params;
    }

    public static HashMap<String, String> build(String key, String value) {
        return new ParamBuilder().add(key, value).build();
    }
}
