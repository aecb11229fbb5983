/*
 * Body that sets the user's vehicle brand and series by id, sent with the userToken.
 */
package com.dc.app.main.login.net.request;

public class ReqVehicleBrand extends Request {
    public long     vehicleBrandId;
    public long     vehicleSeriesId;
}
