/*
 * Describes how one device request's reply is handled: the response class that DeviceHttpEngine
 * creates and parses into, whether the call blocks (sync) or is enqueued, and success and failure
 * hooks that do nothing unless overridden. The class is either passed in or read from the type
 * argument of an anonymous subclass, which is what the static factories create.
 */
package com.dc.lib.dr.res.devices.novatek.device;

import com.dc.lib.dr.res.devices.novatek.device.beans.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {

    /**
     * Null when it can't be resolved, and DeviceHttpEngine then falls back to a plain
     * DeviceResponse.
     */
    public Class<T> classz;
    public boolean sync;

    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
        };
    }

    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {
        };
    }

    public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> clazz) {
        return new ApiCallback<T>(clazz, true) {
        };
    }

    public ApiCallback(boolean synced) {
        this.sync = synced;
        resolveResponseClass();
    }

    public ApiCallback(Class<T> clazz, boolean synced) {
        this.classz = clazz;
        this.sync = synced;
    }

    public ApiCallback() {
        resolveResponseClass();
        this.sync = false;
    }

    // Takes the response class from the type argument of the concrete subclass
    private void resolveResponseClass() {
        Type type = getClass().getGenericSuperclass();
        // A type argument that is not a Class, such as a type variable, fails the cast below and
        // leaves classz null.
        if (type instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) type).getActualTypeArguments();
            Type param = types[0];
            try {
                classz = (Class<T>) param;
            } catch (Exception e) {
                e.printStackTrace();
                classz = null;
            }
        }
    }

    public void onSuccess(T response) {

    }

    public void onFailure(int code, String msg) {

    }
}
