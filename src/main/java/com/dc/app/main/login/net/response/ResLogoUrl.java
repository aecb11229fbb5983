/*
 * Reply to a logo update, returning the user and vehicle info.
 */
package com.dc.app.main.login.net.response;

import com.dc.heijian.user.User;
import com.dc.heijian.user.VehicleInfo;

public class ResLogoUrl extends Response {
    public User        userInfo;
    public VehicleInfo userVehicleInfo;
}
