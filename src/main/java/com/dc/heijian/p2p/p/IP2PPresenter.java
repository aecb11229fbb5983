/*
 * Operations that a screen calls to control the live stream and talk-back.
 */
package com.dc.heijian.p2p.p;

public interface IP2PPresenter {
    void startAV();

    void stopAV();

    void startRdt();

    void stopRdt();

    boolean useRdt();

    /**
     * @return the picture file of the frame shown last, or null when none was shown
     */
    String snapshot();
}
