/*
 * Holds a caller's choice of blocking or queued delivery, the response class that DeviceHttpEngine
 * should create, and empty onSuccess/onFailure hooks for subclasses to override. Most constructors
 * and factories read that class from the subclass's generic type argument. That is why each
 * factory returns an anonymous subclass rather than a plain instance.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device;

import com.dc.lib.dr.res.devices.mstar_llht.device.beans.DeviceResponse;
import com.dc.lib.dr.res.devices.mstar_llht.device.beans.DeviceResponse709;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {
	public boolean sync;
	public Class<T> classz;

	public ApiCallback() {
		resolveClass();
		sync = false;
	}

	/**
	 * This works only when getClass() is a direct parameterized subclass, such as new
	 * ApiCallback<DeviceResponse709>(true){}. In any other case classz stays null. A type argument
	 * that is not a plain class fails the cast, and classz is also left null.
	 */
	private void resolveClass() {
		final Type superclass = getClass().getGenericSuperclass();
		if (superclass instanceof ParameterizedType) {
			final Type t = ((ParameterizedType) superclass).getActualTypeArguments()[0];
			try {
				classz = (Class<T>) t;
			} catch (Exception e) {
				e.printStackTrace();
				classz = null;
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

	public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> classz) {
		return new ApiCallback<T>(classz, true) {
		};
	}

	public ApiCallback(boolean synch) {
		this.sync = synch;
		resolveClass();
	}

	/**
	 * This constructor skips resolveClass, so the class passed in is used as given. Generic code
	 * can supply T at runtime this way.
	 */
	public ApiCallback(Class<T> classz, boolean synch) {
		this.classz = classz;
		this.sync = synch;
	}

	public void onFailure(int code, String msg) {
	}

	public void onSuccess(final T t) {
	}
}
