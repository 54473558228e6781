package com.renlelio.mkey.sof.factory;

import com.renlelio.mkey.sof.mkey.MKeyWithoutPin;
import com.renlelio.mkey.sof.mkey.impl.MKeyWithoutPinImpl;

/**
 * mKey实例工厂
 */
public class MKeyFactory {

	private static MKeyWithoutPin mKeyWithoutPin;

	/**
	 * 获取缓存的无密码调用 mKey 实例：第一次调用时创建，之后返回同一个实例。
	 * The caller binds its Context with setContext before each use; that Context receives the callbacks.
	 */
	public static synchronized MKeyWithoutPin getMKeyWithoutPinCacheInstance() {
		if (mKeyWithoutPin == null) {
			mKeyWithoutPin = new MKeyWithoutPinImpl();
		}
		return mKeyWithoutPin;
	}
}
