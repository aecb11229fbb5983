/*
 * A single-method contract that gives implementers an onDestroy teardown hook.
 */
package com.dc.video.trimmer;

public interface IVideoTrimmerView {

    void onDestroy();
}
