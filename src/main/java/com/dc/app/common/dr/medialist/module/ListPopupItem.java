/*
 * Holds the integer id and display title of one popup list row; both are fixed at construction.
 */
package com.dc.app.common.dr.medialist.module;

public class ListPopupItem {
    private int id;
    private String title;
    public ListPopupItem(int id,String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
