/*
 * Pairs cached text with the millisecond time it was saved.
 */
package com.dc.app.main.sns.dao.cache;

public class CacheObj {
    public long timestamp;
    public String data;
}
