/*
 * Test Application whose only added step runs before SmallApp's own start-up.
 */
package com.dc.heijian.m.main;

/**
 * The app under Robolectric (robolectric.properties names it). Retrofit picks its platform once, from
 * java.vm.name: on a phone ("Dalvik") it answers on the main thread, on the JVM on OkHttp's threads.
 * This sets it up as on a phone before SmallApp builds its API clients, then starts SmallApp as it is.
 */
public class TestSmallApp extends SmallApp {

    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Loading with initialize true runs Platform's static initialisation now, while the
            // property still reads "Dalvik"; after that, the property no longer matters to it.
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored in finally, so the rest of the JVM sees the real VM name even if the class
            // cannot be loaded.
            System.setProperty("java.vm.name", vm);
        }
        // SmallApp builds its API clients here, after the platform is already fixed.
        super.onCreate();
    }
}
