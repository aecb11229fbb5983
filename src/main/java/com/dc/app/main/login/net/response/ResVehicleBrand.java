/*
 * Reply listing brands; call fill() on each one before sorting them by initials.
 */
package com.dc.app.main.login.net.response;

import com.dc.app.main.login.net.entity.Brand;

import java.util.List;

public class ResVehicleBrand extends Response {
    public List<Brand> list;
}
