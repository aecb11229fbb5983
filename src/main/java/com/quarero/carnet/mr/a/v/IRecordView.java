/*
 * Declares what a mirror screen implements. The on methods receive state, connection, address and
 * auth events with their values, such as the width and height in onMrParams. inflateTopView,
 * inflateImageView and getContext hand back its views and its Activity.
 */
package com.quarero.carnet.mr.a.v;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * The screen side of the mirror service: the events the presenter reports, and the views it shows
 * while mirroring.
 */
public interface IRecordView {
    void onMrStart();

    void onMrStop();

    void onMrConnected();

    void onMrDisconnected();

    void onMrParams(int width, int height);

    void onIpOk(String ip);

    void onIpFail();

    void onBT(String btName, String pin);

    void onRequestAlertPermission();

    void onMrAuthBegin();

    void onMrAuthResult(boolean isAuthSuccess);

    /**
     * Called after inflateTopView; the image inside the top view.
     */
    ImageView inflateImageView();

    View inflateTopView();

    Activity getContext();
}
