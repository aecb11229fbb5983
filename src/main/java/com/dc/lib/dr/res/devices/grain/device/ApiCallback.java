/*
 * Carries a response class and a sync flag into DeviceHttpEngine.action, and receives onSuccess or
 * onFailure when a request runs asynchronously. An anonymous subclass such as new
 * ApiCallback<FileList>() {} gets classz from its generic superclass. The sync(Class) factory and
 * the two-argument constructor set classz directly instead.
 */
package com.dc.lib.dr.res.devices.grain.device;

import com.dc.lib.dr.res.devices.grain.device.beans.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

@SuppressWarnings("all")
public abstract class ApiCallback<T extends DeviceResponse> {
    public Class<T> classz;
    public boolean sync;

    public ApiCallback() {
        resolveResponseClass();
        this.sync = false;
    }

    /**
     * Only the immediate superclass is read, so the type argument must be written on a direct
     * anonymous or named subclass; if that argument is not a Class, the failed cast leaves classz
     * null and the engine falls back to DeviceResponse.
     */
    private void resolveResponseClass() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type type1 = parameterizedType.getActualTypeArguments()[0];
            try {
                classz = (Class<T>) type1;
            } catch (Exception e) {
                e.printStackTrace();
                classz = null;
            }
        }

    }

    /**
     * Both factories resolve classz to DeviceResponse, because their anonymous subclasses name it
     * as the type argument.
     */
    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {
        };
    }

    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {
        };


    }

    public ApiCallback(boolean sync) {
        this.sync = sync;
        resolveResponseClass();

    }

    public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> classz) {
        return new ApiCallback<T>(classz, true) {
        };
    }

    public ApiCallback(Class<T> classz, boolean sync) {
        this.classz = classz;
        this.sync = sync;

    }

    /**
     * Both callbacks are empty by default and are only invoked on the asynchronous path;
     * synchronous callers read the returned object instead.
     */
    public void onSuccess(T response) {

    }

    public void onFailure(int error, String msg) {

    }
}
