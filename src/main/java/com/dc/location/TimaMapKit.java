/*
 * Resolves coordinates to a one-line address off the main thread and hands it back through a
 * listener. The single process-wide instance keeps only the application context, so it holds no
 * activity alive. Each getRegeoAddress call starts its own thread, so concurrent requests run in
 * parallel and may answer in any order.
 */
package com.dc.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's reverse geocoding (its search service can't be reached here). The address
 * comes from the coordinates given: the platform Geocoder's first address line where it answers,
 * otherwise the coordinates themselves. Replies arrive later, on the main thread.
 */
public class TimaMapKit {

    public interface RegeocodeListener {
        void onRegeoCodeGet(String address);
    }

    private static TimaMapKit instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TimaMapKit(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TimaMapKit getInstance(Context context) {
        if (instance == null) {
            instance = new TimaMapKit(context);
        }
        return instance;
    }

    public void getRegeoAddress(final double lat, final double lng, final RegeocodeListener listener) {
        new Thread() {
            @Override
            public void run() {
                final String address = regeo(lat, lng);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is called without a null check, so callers must pass one.
                        listener.onRegeoCodeGet(address);
                    }
                });
            }
        }.start();
    }

    private String regeo(double lat, double lng) {
        if (Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
                // getMaxAddressLineIndex is -1 when the address has no lines, which falls through
                // to the coordinate text.
                if (list != null && list.size() > 0 && list.get(0).getMaxAddressLineIndex() >= 0) {
                    return list.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language; for
        // example, 12.3456789 and 45.6789012 become "12.34568, 45.67890".
        return String.format(Locale.US, "%.5f, %.5f", lat, lng);
    }
}
