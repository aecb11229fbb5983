/*
 * A plain data holder that Gson fills from server JSON and that UserManage and UserManage2 write
 * back as JSON. Fields missing from the JSON keep Java defaults.
 */
package com.dc.heijian.user;

/**
 * The signed-in user as the account server sends it ("userInfo" of the login replies), and as
 * UserManage keeps it. The vehicle fields are filled from "userVehicleInfo" (ResLogin.fill).
 */
public class User {
    public long     userId;
    public String   userName;
    public String   userToken;
    public String   nickName;
    public String   logoUrl;
    public String   introduction;
    public long     vehicleBrandId;
    public String   vehicleBrandName;
    public long     vehicleSeriesId;
    public String   vehicleSeriesName;

    public String getIntroduction() {
        return introduction;
    }
}
