/*
 * The host must also forward its activity results so that screen-capture consent can arrive.
 */
package com.quarero.carnet.mr.a.p;

import android.content.Intent;

/**
 * Mirror service control, driven by the hosting screen.
 */
public interface IRecordPresenter {
    void doStart();

    void doStop();

    void doActivityResult(int requestCode, int resultCode, Intent data);
}
