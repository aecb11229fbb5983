/*
 * Lifecycle contract for the session, AV and RDT parts of one connection, plus the two RDT sends.
 */
package com.dc.heijian.p2p.m;

/**
 * A P2P connection to one device. The start calls return 0 on success, otherwise an error code.
 */
public interface IP2P {
    int start();

    int startAV();

    int startRdt();

    void stop();

    void stopAV();

    void stopRdt();

    void sendRdtCmd(int frameNum, byte[] data, int len);

    void sendRdtAudio(int frameNum, byte[] data, int len);

    void halt();
}
