/*
 * Login reply; fill() copies the vehicle brand and series ids and names from userVehicleInfo into
 * userInfo.
 */
package com.dc.app.main.login.net.response;

import com.dc.heijian.user.User;
import com.dc.heijian.user.UserVipInfo;
import com.dc.heijian.user.VehicleInfo;

public class ResLogin extends Response {
    public boolean      newUser;
    public  User        userInfo;
    public  UserVipInfo userVipInfo;
    public  VehicleInfo userVehicleInfo;
    public  boolean     bindMobileNo;
    public void fill() {
        // Copies only when both objects are present; otherwise userInfo keeps its own vehicle
        // fields unchanged.
        if (userInfo != null && userVehicleInfo != null) {
            userInfo.vehicleBrandId     = userVehicleInfo.vehicleBrandId;
            userInfo.vehicleBrandName   = userVehicleInfo.vehicleBrandName;
            userInfo.vehicleSeriesId    = userVehicleInfo.vehicleSeriesId;
            userInfo.vehicleSeriesName  = userVehicleInfo.vehicleSeriesName;
        }
    }
}
