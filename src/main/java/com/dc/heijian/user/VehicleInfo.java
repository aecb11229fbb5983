/*
 * A plain Gson holder; fields absent from the JSON stay 0 or null.
 */
package com.dc.heijian.user;

/**
 * "userVehicleInfo" of the login and logo replies: the user's car brand and series. An id of 0
 * means none.
 */
public class VehicleInfo {
    public long     vehicleBrandId;
    public String   vehicleBrandName;
    public long     vehicleSeriesId;
    public String   vehicleSeriesName;
}
