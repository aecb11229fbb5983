/*
 * Stores strings in a SharedPreferences file with the save time prefixed, and reads them back
 * split into timestamp and data. init must run first: it records the application context and
 * creates the default instance, and getInstance throws until then. createInstance opens other
 * named files with the stored context. getCacheKey appends the current user name so each user's
 * entries are kept apart.
 */
package com.dc.app.main.sns.dao.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.dc.heijian.user.UserManage;

public class CacheManager {
    private static final String defaultDbName = "sns_cache_db";
    private static final String separator = "_";
    private static CacheManager instance;

    private static Context appContext;
    private SharedPreferences prefs;

    /**
     * For key "topics" and user name "u1" this yields "cache_5_0_key_topics_name_u1".
     */
    public static String getCacheKey(String key){
        //对不同的用户缓存文件不一样
        return "cache_5_0_key_" + key + "_name_" + UserManage.getInstance().getUserName();
    }

    /**
     * Before init, appContext is null and the constructor fails when it calls
     * getSharedPreferences.
     */
    public static CacheManager createInstance(String name){
        return new CacheManager(appContext,name);
    }

    public static CacheManager getInstance(){
        if(instance == null)
            throw new RuntimeException("Call init first!");
        return instance;
    }

    public static void init(Context context){
        appContext = context;
        // A repeat call updates appContext but keeps the first instance.
        if(instance == null){
            instance = new CacheManager(context, defaultDbName);
        }
    }

    private CacheManager(Context context, String dbName){
        prefs = context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
    }

    public String load(String key){
        CacheObj obj = loadWithTime(key);
        if(obj != null)
            return obj.data;
        return null;
    }

    public CacheObj loadWithTime(String key){
        String dataWithTime = prefs.getString(key,null);
        if(dataWithTime == null) return null;
        CacheObj obj = null;
        // The split is at the first separator, and the digits of the timestamp contain none, so
        // "123_a_b" gives timestamp 123 and data "a_b".
        int pos = dataWithTime.indexOf(separator);
        // A stored value without a separator yields null, just like a missing key. A non-numeric
        // prefix makes parseLong throw NumberFormatException.
        if(pos != -1){
            obj = new CacheObj();
            obj.timestamp = Long.parseLong(dataWithTime.substring(0,pos));
            obj.data = dataWithTime.substring(pos+1);
        }
        return obj;
    }

    public void save(String key, String data){
        // Saving null deletes the key, so a later load returns null.
        if(data == null)
            prefs.edit().remove(key).apply();
        else {
            data = System.currentTimeMillis() + separator + data;
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString(key, data).apply();
        }
    }
}
