/*
 * Stand-in for ijkplayer (not served; a native video renderer): there are no native libraries to
 * load or profile, so these calls do nothing.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
