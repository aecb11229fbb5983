/*
 * Connects Tutk to a device registered with IOTCAPIs and collects video and audio frames through
 * the IP2PListener into two FrameQueues. It then checks the codec bytes, and that consecutive
 * video frames carry increasing IDs and timestamps. startAV must return 0 before frames arrive,
 * and stopAV ends the stream before the queues are read.
 */
package com.dc.heijian.p2p.m.tutk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dc.heijian.p2p.b.Frame;
import com.dc.heijian.p2p.b.FrameQueue;
import com.dc.heijian.p2p.b.P2PError;
import com.dc.heijian.p2p.m.IP2PListener;
import com.tutk.IOTC.IOTCAPIs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutkTest {

    @Test
    public void framesComeInOrderWithCodecAndTimestampOfTheirHeader() throws Exception {
        IOTCAPIs.registerDevice("STANDIN-UID-0004", "admin", "888888");
        final FrameQueue video = new FrameQueue();
        final FrameQueue audio = new FrameQueue();
        // The same UID and credentials as the registration, so the session can open.
        Tutk tutk = new Tutk("STANDIN-UID-0004", "admin", "888888", new IP2PListener() {
            @Override
            public void onRecvFrame(Frame frame) {
                video.addLast(frame);
            }

            @Override
            public void onRecvAudio(Frame frame) {
                audio.addLast(frame);
            }

            @Override
            public void onError(P2PError error) {
            }
        });
        assertEquals(0, tutk.startAV());
        // Polls for up to 250 × 20 ms (5 s), stopping early once two video frames and one audio
        // frame are queued.
        for (int i = 0; i < 250 && (video.getCount() < 2 || audio.getCount() < 1); i++) {
            Thread.sleep(20);
        }
        tutk.stopAV();
        Frame first = video.removeHead();
        Frame second = video.removeHead();
        assertEquals(0x4E, first.mCodec); // H.264
        assertEquals(0x88, audio.removeHead().mCodec); // AAC
        assertEquals(first.mID + 1, second.mID);
        assertTrue(second.mTimestamp > first.mTimestamp);
    }
}
