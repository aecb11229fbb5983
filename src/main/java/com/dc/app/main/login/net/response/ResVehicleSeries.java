/*
 * Reply listing series, which sort by name through Series.compareTo.
 */
package com.dc.app.main.login.net.response;

import com.dc.app.main.login.net.entity.Series;

import java.util.List;

public class ResVehicleSeries extends Response {
    public List<Series>list;
}
