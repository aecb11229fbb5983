/*
 * Vehicle series entity, shown by its name and sorted by plain String order of that name, not by
 * pinyin.
 */
package com.dc.app.main.login.net.entity;

import androidx.annotation.NonNull;

public class Series implements Comparable<Series> {
    public long     id;
    public long     vehicleBrandId;
    public String   name;
    public String   imageUrl;

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(@NonNull Series o) {
        return name.compareTo(o.name);
    }
}
