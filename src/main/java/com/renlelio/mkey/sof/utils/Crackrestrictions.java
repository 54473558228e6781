package com.renlelio.mkey.sof.utils;

import android.content.Context;

/**
 * On an Android device this step lifts the platform's restriction on hidden (non-SDK) APIs for
 * the app. That restriction has no meaning on the JVM host this project runs on (Robolectric), so
 * unseal does nothing here.
 */
public class Crackrestrictions {

	public static void unseal(Context context) {
	}
}
