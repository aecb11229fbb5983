/*
 * Carries the response type and the sync/async mode into DeviceHttpEngine.action. The engine
 * instantiates classz reflectively to hold the result, and in async mode it reports the outcome
 * through onSuccess or onFailure. The factories build anonymous subclasses so that the generic
 * argument survives erasure and can be read back by resolveResponseClass.
 */
package com.dc.lib.dr.res.devices.mstar.device;

import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse709;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {

    /**
     * When true, action blocks and returns the parsed response without calling onSuccess or
     * onFailure.
     */
    public boolean sync;
    /**
     * The engine creates this class with newInstance; if it is null or cannot be instantiated, a
     * plain DeviceResponse is used instead.
     */
    public Class<T> classz;

    public ApiCallback() {
        resolveResponseClass();
        sync = false;
    }

    // Reads the response class from the generic type argument of the anonymous subclass
    private void resolveResponseClass() {
        Type type = this.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type type1 = ((ParameterizedType) type).getActualTypeArguments()[0];
            try {
                this.classz = (Class<T>) type1;
            } catch (Exception e) {
                e.printStackTrace();
                this.classz = null;
            }
        }
    }

    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
        };
    }

    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {
        };
    }

    public static ApiCallback sync709() {
        return new ApiCallback<DeviceResponse709>(true) {
        };
    }

    public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> tClass) {
        // T here is a type variable rather than a class, so reflection could not recover it and
        // the class is passed in directly.
        return new ApiCallback<T>(tClass, true) {
        };
    }

    public ApiCallback(boolean isSync) {
        sync = isSync;
        resolveResponseClass();
    }

    public ApiCallback(Class<T> classz, boolean isSync) {
        this.classz = classz;
        this.sync = isSync;
    }

    public void onSuccess(T t) {
    }

    public void onFailure(int status, String message) {
    }

}
