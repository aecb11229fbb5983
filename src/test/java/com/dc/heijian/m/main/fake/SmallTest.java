/*
 * Checks how Small routes. getIntentOfUri turns a route into an intent whose extras are the
 * URL-decoded query values, and device routes also carry their code and onlyInit flag. An unknown
 * route yields null, and openUri then returns false and starts nothing. A known route started from
 * the application context carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.dc.heijian.m.main.fake;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmallTest {
    /**
     * Uses the Application rather than an Activity as the context, which is why a started intent
     * needs the new-task flag.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void queryBecomesExtrasAndDeviceRouteCarriesItsCode() {
        // "device.4104" resolves to that DRActivity class, the code comes from the number after
        // the dot, and onlyInit=true is read as a boolean.
        Intent intent = Small.getIntentOfUri("device.4104?onlyInit=true", app);
        assertEquals("com.dc.app.dr.qz_xxxx_dcdz.DRActivity", intent.getComponent().getClassName());
        assertEquals("4104", Small.getCode(intent));
        assertTrue(Small.getOnlyInit(intent));

        // The percent-encoded url value arrives decoded in the "url" extra. Without an onlyInit
        // parameter, getOnlyInit returns false.
        intent = Small.getIntentOfUri("main/main?url=http%3A%2F%2Fa.example%2Fp%3Fid%3D1", app);
        assertEquals("http://a.example/p?id=1", intent.getStringExtra("url"));
        assertFalse(Small.getOnlyInit(intent));
    }

    @Test
    public void unknownRouteFailsAsCallersExpect() {
        assertNull(Small.getIntentOfUri("main/nothing", app));
        assertFalse(Small.openUri("main/nothing", app));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(Small.openUri("main/main", app));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the Application.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
