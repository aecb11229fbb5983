/*
 * Guards one LinkedList with the object's monitor so producer and consumer can share it. It never
 * blocks or waits, so the consumer must poll.
 */
package com.dc.heijian.p2p.b;

import java.util.LinkedList;

/**
 * Thread-safe FIFO of frames between a receiving thread and a consuming thread. removeHead returns
 * null when the queue is empty.
 */
public class FrameQueue {
    private final LinkedList<Frame> frames = new LinkedList<>();

    public synchronized int getCount() {
        return frames.size();
    }

    public synchronized void addLast(Frame frame) {
        frames.addLast(frame);
    }

    public synchronized Frame removeHead() {
        // The empty check and the removal happen under the same lock, so a concurrent add cannot
        // cause an exception.
        return frames.isEmpty() ? null : frames.removeFirst();
    }

    public synchronized void removeAll() {
        frames.clear();
    }
}
