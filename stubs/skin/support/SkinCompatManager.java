/*
 * Stand-in for skin-support (not served): keeps the chosen skin's name in SkinPreference and reports
 * the load to its listener. No skin resources are swapped in here.
 */
package skin.support;

import android.app.Application;
import android.text.TextUtils;

import skin.support.app.SkinAppCompatViewInflater;
import skin.support.utils.SkinPreference;

public class SkinCompatManager {

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private static SkinCompatManager instance;

    public static synchronized SkinCompatManager init(Application application) {
        SkinPreference.init(application);
        if (instance == null) {
            instance = new SkinCompatManager();
        }
        return instance;
    }

    public static synchronized SkinCompatManager getInstance() {
        if (instance == null) {
            instance = new SkinCompatManager();
        }
        return instance;
    }

    /** As no skin is swapped in, neither the inflaters nor the status bar and window background switches change anything. */
    public SkinCompatManager addInflater(SkinAppCompatViewInflater inflater) {
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        return this;
    }

    /** Loads the skin saved by an earlier run, if any. */
    public void loadSkin() {
        SkinPreference preference = SkinPreference.getInstance();
        String name = preference.getSkinName();
        if (!TextUtils.isEmpty(name)) {
            loadSkin(name, null, preference.getSkinStrategy());
        }
    }

    /**
     * Calls onStart and then onSuccess at once on the calling thread and never onFailed;
     * skin-support loads the skin in a background task and reports a failed load through onFailed.
     */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        if (listener != null) {
            listener.onStart();
        }
        SkinPreference.getInstance().setSkin(skinName, strategy);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void restoreDefaultTheme() {
        SkinPreference.getInstance().setSkin("", 0);
    }
}
