package com.dc.heijian.m.main.push.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Keeps one reference-counted helper per helper class. The helper is closed and the entry removed
 * when the count reaches zero.
 */
public class XOpenHelperManager {
    private static final String TAG = "XOpenHelperManager";
    private static final HashMap<Class, XOpenHelperManager> INSTANCES = new HashMap<Class, XOpenHelperManager>();


    /**
     * Written under the manager's locks, but read by callers outside them.
     */
    private volatile OrmLiteSqliteOpenHelper helper = null; // must be volatile
    private Class<? extends OrmLiteSqliteOpenHelper> helperClass = null;
    private int instanceCount;
    private boolean closed = false;


    /**
     * Instances are created only by getHelper, one per helper class.
     */
    private <T extends OrmLiteSqliteOpenHelper> XOpenHelperManager(Class<T> openHelperClass) {
        this.helperClass = openHelperClass;
    }

    /**
     * Creates a helper instance through its public (Context) constructor.
     */
    private static OrmLiteSqliteOpenHelper createHelper(Context context, Class<? extends OrmLiteSqliteOpenHelper> openHelperClass) {
        Constructor<?> constructor;
        try {
            // The helper class must declare a public constructor that takes a single Context. Any
            // reflection failure becomes an IllegalStateException.
            constructor = openHelperClass.getConstructor(Context.class);
        } catch (Exception e) {
            throw new IllegalStateException("Could not find public constructor that has a single (Context) argument for helper class " + openHelperClass, e);
        }
        try {
            return (OrmLiteSqliteOpenHelper) constructor.newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("Could not construct instance of helper class " + openHelperClass, e);
        }
    }

    /**
     * Get an instance of the helper for the associated class and then increment the instance count.
     */
    private <T extends OrmLiteSqliteOpenHelper> T obtainHelper(Context context, Class<T> openHelperClass) {
        if (helper == null) {
            if (closed) {
                Log.d(TAG, "helper was already closed and is being re-opened");
            }
            // A context is needed only when a new helper has to be built.
            if (context == null) {
                throw new IllegalArgumentException("context argument is null");
            }

            // create one and remember it
            Context appContext = context.getApplicationContext();
            helper = createHelper(appContext, openHelperClass);

            Log.d(TAG, "zero instances, created helper {}" + helper);
            // The count restarts with each new helper, so any negative count left from extra
            // releases is discarded.
            instanceCount = 0;
        }

        instanceCount++;
        Log.d(TAG, "returning helper {}, instance count = {} " + helper + instanceCount);

        @SuppressWarnings("unchecked") T castHelper = (T) helper;
        return castHelper;
    }

    /**
     * Get the instance of the helper for the associated class. Each call must be followed by a call to {@link #releaseHelper()}.
     */
    public synchronized static <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context, Class<T> openHelperClass) {
        if (openHelperClass == null) {
            throw new IllegalArgumentException("openHelperClass argument is null");
        }
        XOpenHelperManager manager;
        synchronized (INSTANCES) {
            manager = INSTANCES.get(openHelperClass);
            // if we don't have a manager for this class, create one
            if (manager == null) {
                manager = new XOpenHelperManager(openHelperClass);
                INSTANCES.put(openHelperClass, manager);
            }
        }
        return manager.obtainHelper(context, openHelperClass);
    }

    /**
     * Decrements the instance count; at zero the helper is closed and this manager is removed from INSTANCES.
     */
    public synchronized void releaseHelper() {

        instanceCount--;
        Log.d(TAG, "releasing helper {}, instance count = {}" + helper + instanceCount);
        // Any release that brings the count to zero or below closes the helper. The next getHelper
        // then builds a new manager and a new helper.
        if (instanceCount <= 0) {
            if (helper != null) {
                Log.d(TAG, "zero instances, closing helper {}" + helper);
                helper.close();
                helper = null;
                closed = true;
                synchronized (INSTANCES) {
                    INSTANCES.remove(helperClass);
                    Log.d(TAG,"releaseHelper from HASHMAP");
                }

            }

            if (instanceCount < 0) {
                Log.e(TAG, "too many calls to release helper, instance count = {}" + instanceCount);
            }
        }
    }

    /**
     * Releases one instance of the helper registered for the given class, if any.
     */
    public static synchronized <T extends OrmLiteSqliteOpenHelper> void releaseHelper(Class<T> openHelperClass) {
        synchronized (INSTANCES) {
            XOpenHelperManager manager = INSTANCES.get(openHelperClass);
            if (manager != null) {
                manager.releaseHelper();
            }
        }
    }
}
