/*
 * Empty implementation of every AMapGestureListener callback, so a subclass overrides only the
 * gesture events it needs; each method here ignores its coordinates or velocities and returns.
 */
package com.dc.heijian.m.main.app.main.utils;

import com.amap.api.maps.model.AMapGestureListener;

public class AMapGestureAdapter implements AMapGestureListener {
    @Override public void onDoubleTap(float x, float y) {}
    @Override public void onDown(float x, float y) {}
    @Override public void onFling(float velocityX, float velocityY) {}
    @Override public void onLongPress(float x, float y) {}
    @Override public void onMapStable() {}
    @Override public void onScroll(float distanceX, float distanceY) {}
    @Override public void onSingleTap(float x, float y) {}
    @Override public void onUp(float x, float y) {}
}
