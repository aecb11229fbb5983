/*
 * Static helpers for the vehicle picker. sort runs fill on every brand and then orders the list by
 * Brand's own comparison. The series list is parked here between a successful series load and the
 * screen that reads it.
 */
package com.dc.app.main.login.vehicle;

import com.dc.app.main.login.net.entity.Brand;
import com.dc.app.main.login.net.entity.Series;

import java.util.Collections;
import java.util.List;

public class BrandKit {

    private static List<Series> seriesList;

    public static synchronized List<Series> getSeriesList() {
        return seriesList;
    }

    public static synchronized void setSeriesList(List<Series> seriesList) {
        BrandKit.seriesList = seriesList;
    }

    public static void fill(List<Brand> list) {
        for (Brand brand : list) {
            brand.fill();
        }
    }

    public static void sort(List<Brand> brandList) {
        BrandKit.fill(brandList);
        Collections.sort(brandList);
    }
}
