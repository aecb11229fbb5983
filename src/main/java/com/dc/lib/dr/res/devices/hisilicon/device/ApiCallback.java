/*
 * Describes how one device request reports back. The sync flag picks blocking or queued execution
 * in DeviceHttpEngine, and classz names the response type the engine creates and fills. For
 * anonymous subclasses the type is read from the generic superclass; sync(Class) passes it in
 * directly.
 */
package com.dc.lib.dr.res.devices.hisilicon.device;

import com.dc.lib.dr.res.devices.hisilicon.device.beans.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Hisi设备API回调类
 *
 */
public abstract class ApiCallback<T extends DeviceResponse> {

    /**
     * 是否同步
     */
    public boolean sync;

    /**
     * 泛型类型
     */
    public Class<T> classz;

    /**
     * Like sync(), this is an empty anonymous subclass, so resolveClass can read DeviceResponse as
     * the type argument.
     */
    public static ApiCallback async() {
        return new ApiCallback<DeviceResponse>(false) {};
    }

    public static ApiCallback sync() {
        return new ApiCallback<DeviceResponse>(true) {};
    }

    /**
     * The class is passed explicitly because inside this generic method the subclass's type
     * argument is only the variable T, not a Class.
     */
    public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> classz) {
        return new ApiCallback<T>(classz,true) {};
    }

    /**
     * 构造函数
     *
     * @param sync 是否同步
     */
    public ApiCallback(boolean sync) {
        this.sync = sync;
        resolveClass();
    }

    /**
     * 构造函数
     *
     * @param sync 是否同步
     * @param classz 泛型类型
     */
    public ApiCallback(Class<T> classz,boolean sync) {
        this.classz = classz;
        this.sync = sync;
    }


    public ApiCallback() {
        resolveClass();
        this.sync = false;
    }

    /**
     * Resolves only when the runtime class directly extends ApiCallback with a concrete type.
     * Otherwise classz stays or becomes null, and the engine falls back to a plain DeviceResponse.
     */
    private void resolveClass() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) superclass;
            Type type = pt.getActualTypeArguments()[0];
            try {
                classz = (Class) type;
            } catch (Exception e) {
                e.printStackTrace();
                classz = null;
            }
        }
    }

    /**
     * 回调成功
     *
     * @param response 回调数据
     */
    public void onSuccess(T response) {
    }

    /**
     * 回调失败
     *
     * @param status 状态码
     * @param err 错误信息
     */
    public void onFailure(int status, String err) {
    }
}
