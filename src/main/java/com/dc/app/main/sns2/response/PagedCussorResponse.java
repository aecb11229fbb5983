/*
 * Holds cursor-style paging data (cursor, next, size and total) with the status fields; it carries
 * no item list of its own.
 */
package com.dc.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

public class PagedCussorResponse extends Response {
    @SerializedName("cursor")
    private long cursor;

    @SerializedName("next")
    private boolean next;

    @SerializedName("size")
    private int size;

    @SerializedName("total")
    private long total;

    public long getCursor() {
        return this.cursor;
    }

    /**
     * The accessor is named getNext, not isNext; it yields false when the key was absent.
     */
    public boolean getNext() {
        return this.next;
    }

    public int getSize() {
        return this.size;
    }

    public long getTotal() {
        return this.total;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
