/*
 * startServer belongs before the app under test is built, since it repoints HOST_AD and clears the
 * static AdRequester instance; waitFor then polls while main-thread work runs.
 */
package com.xyz.newad.hudong;

import com.dc.heijian.m.main.kit.TimaConfig;
import com.xyz.newad.hudong.config.AdRequester;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The ad tests' shared steps: the cloud stand-in as the ad server, and waiting on the main looper. */
final class AdTestSupport {
    private AdTestSupport() {
    }

    /** Starts the stand-in, points HOST_AD at base + path and drops the requester of an earlier test's app. */
    static CloudServer startServer(String path) throws Exception {
        // The URL takes its port from server.port() rather than from the argument.
        CloudServer server = CloudServer.start(0);
        TimaConfig.hosts().HOST_AD = "http://127.0.0.1:" + server.port() + path;
        // Clearing the static field by reflection stops a later test's app from picking up a
        // requester left by an earlier test.
        Field instance = AdRequester.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return server;
    }

    /** Runs the main looper (its clock in 20 ms steps) until the condition holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper's virtual clock 20 ms and also sleeps 20 ms of real time,
            // so posted main-thread work and work on other threads both get to run between checks.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
