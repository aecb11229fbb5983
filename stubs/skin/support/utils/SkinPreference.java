/* Stand-in for skin-support (not served): the current skin's name and strategy, kept in SharedPreferences. */
package skin.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinPreference {
    private static final String PREFS = "skin_support";
    private static final String KEY_NAME = "skin_name";
    private static final String KEY_STRATEGY = "skin_strategy";
    private static final SkinPreference INSTANCE = new SkinPreference();

    private SharedPreferences prefs;

    public static void init(Context context) {
        INSTANCE.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns an instance even before init, unlike skin-support, whose getInstance gives null
     * until init has run.
     */
    public static SkinPreference getInstance() {
        return INSTANCE;
    }

    /** "" for the default theme, also before init */
    public String getSkinName() {
        return prefs == null ? "" : prefs.getString(KEY_NAME, "");
    }

    public int getSkinStrategy() {
        return prefs == null ? 0 : prefs.getInt(KEY_STRATEGY, 0);
    }

    public void setSkin(String name, int strategy) {
        if (prefs != null) {
            prefs.edit().putString(KEY_NAME, name).putInt(KEY_STRATEGY, strategy).apply();
        }
    }
}
