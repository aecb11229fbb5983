/*
 * Shared ad constants in a class that can't be instantiated. RATIO_NOT_SET is -1 so it can't be
 * mistaken for a 0 to 100 percent.
 */
package com.xyz.newad.hudong.constant;

public final class AdConstants {
    /** The extra parameter of native-notification requests (__EXTRA__). */
    public static final String NOTIFICATION_PARAM = "notification";
    /** A container's ratio when none is configured: the ad slides in when its bean is valid. */
    public static final int RATIO_NOT_SET = -1;

    private AdConstants() {
    }
}
