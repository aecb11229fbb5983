/*
 * Data holder for an ad's numeric id and media URL, with public fields and no behavior.
 */
package com.dc.heijian.m.main.app.main.function.message.adnew.bean;

/**
 * Head-unit ad as the server sends it and as it is cached (JSON) and handed to the head unit.
 */
public class VtAdInfo {
    public long id;
    /**
     * URL of the ad's media file; its extension names the local copy.
     */
    public String mediaSource;
}
