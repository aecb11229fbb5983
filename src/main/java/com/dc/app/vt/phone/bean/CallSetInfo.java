/*
 * Built by CallSetManager.getCallSet, which sets isEmpty from the stored name and number.
 */
package com.dc.app.vt.phone.bean;

/**
 * One speed-dial slot. An empty slot has isEmpty set and no name or number.
 */
public class CallSetInfo {
    public boolean isEmpty = true;
    public String personName;
    public String number;
}
