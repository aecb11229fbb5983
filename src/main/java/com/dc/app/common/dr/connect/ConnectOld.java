/*
 * Callback with a single hook for finishing the connect UI.
 */
package com.dc.app.common.dr.connect;

public interface ConnectOld {
    void doFinishUI();
}
