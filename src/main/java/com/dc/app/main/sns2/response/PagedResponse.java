/*
 * Adds page-number paging fields current, pages, size and total, each 0 if absent.
 */
package com.dc.app.main.sns2.response;

public class PagedResponse extends Response {
    public int current;
    public int pages;
    public int size;
    public int total;
}
