/*
 * Holds one lazily created executor that the whole library shares, with four threads, a queue of
 * 64 tasks and a handler for tasks that arrive past it. init must run before getExecutor, which
 * returns null until then; both methods are synchronized, so only one executor is ever created.
 */
package com.xyz.newad.hudong.thread;

import app.ad.executor.DiscardingRejectHandler;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The library's worker threads: ad requests, slot initialisation, listener registration and
 * creative downloads. Tasks past a full queue are dropped.
 */
public final class ThreadPool {
    private static ThreadPoolExecutor executor;

    private ThreadPool() {
    }

    public static synchronized void init() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(64),
                    new DiscardingRejectHandler());
            // Core threads also end after 30 idle seconds, so the pool keeps no threads while
            // unused.
            executor.allowCoreThreadTimeOut(true);
        }
    }

    public static synchronized Executor getExecutor() {
        return executor;
    }
}
