/*
 * Network states that RadioFragment checks before starting a radio station.
 */
package com.dc.app.vt.qqmusic.enums;

public enum NetworkEnum {
	WIFI,MOBILE,OTHER,NO_NETWORK;
}
