/*
 * onLoaded receives the parsed bean; onError reports a failed request without details.
 */
package com.xyz.newad.hudong.config;

import com.xyz.newad.hudong.model.AdBean;

/**
 * The result of AdRequester's requests, delivered on the main thread.
 */
public interface AdRequestCallback {
    void onLoaded(AdBean adBean);

    void onError();
}
