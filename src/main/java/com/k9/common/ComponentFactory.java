/*
 * Creates plugin objects by reflection from the class names that K9Sdk maps to config keys. Any
 * failure in lookup, loading or construction is printed and returns null, so callers must check
 * the result.
 */
package com.k9.common;

import android.app.Activity;

import com.k9.abstractsdk.out.K9Sdk;

public class ComponentFactory {

	/**
	 * 创建需要用户实现的插件,需要继承特定的父类,有Activity参数
	 */
	public static Object initComponentHasAct(String keyName) {
		Object object = null;
		try {
			String nameType = K9Sdk.getInstance().getDataName(keyName);
			Class<?> cls = Class.forName(nameType);
			// The class must declare a constructor that takes exactly one Activity, and K9Sdk's
			// context is passed to it.
			object = cls.getDeclaredConstructor(Activity.class).newInstance(
					K9Sdk.getInstance().getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 创建默认的插件,不需要继承特定的父类,无参数Activity
	 */
	public static Object initComponentNoAct(String keyName) {
		Object object = null;
		try {
			String nameType = K9Sdk.getInstance().getDataName(keyName);
			Class<?> cls = Class.forName(nameType);
			object = cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
