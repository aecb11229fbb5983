/*
 * One setting: the choices the device offers and the current choice.
 */
package com.dc.lib.dr.res.devices.grain.device.beans;

import java.util.List;

@SuppressWarnings("all")
public class SingleSetting {
    public List<String> options;
    public String current;
}
