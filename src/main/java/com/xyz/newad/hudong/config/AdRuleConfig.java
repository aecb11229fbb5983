/*
 * Gson fills both fields from the rule object. Absent fields stay null and 0, so a missing
 * requestUrl reads as empty through AdBean.isEmpty.
 */
package com.xyz.newad.hudong.config;

/**
 * The request rules of assets/ad_config.json "rule": the ad request URL (empty for the built-in
 * one on TimaConfig's HOST_AD) and how long a loaded ad stays in the cache, in milliseconds.
 */
public class AdRuleConfig {
    private String requestUrl;
    private long cacheDuration;

    public String getRequestUrl() {
        return requestUrl;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }
}
