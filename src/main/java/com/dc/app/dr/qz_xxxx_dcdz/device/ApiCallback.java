/*
 * Carries the response class and the sync flag that DeviceHttpEngine reads before each request,
 * plus no-op onSuccess and onFailure hooks to override for async results. The no-argument and
 * boolean constructors find the class by reflection on the generic superclass. That only yields a
 * class when a subclass fixes the type argument, which is why the factories end with an empty
 * body.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device;

import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {
    public Class<T> classz;

    public boolean sync;

    public ApiCallback() {
        initType();
        this.sync = false;
    }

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

    public ApiCallback(boolean sync) {
        this.sync = sync;
        initType();
    }

    /**
     * Skips reflection and takes the class as given.
     */
    public ApiCallback(Class<T> clazz, boolean sync) {
        this.classz = clazz;
        this.sync = sync;
    }

    public void onSuccess(T data) {
    }

    public void onFailure(int code, String msg) {
    }

    // Resolves the response class from the generic type argument of the subclass
    private void initType() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getActualTypeArguments()[0];

            try {
                this.classz = (Class<T>) type;
            } catch (Exception e) {
                e.printStackTrace();
                this.classz = null;
            }
        }
    }

}
