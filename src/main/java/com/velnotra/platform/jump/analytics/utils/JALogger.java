package com.velnotra.platform.jump.analytics.utils;

import android.util.Log;

/**
 * The analytics SDK's error log.
 */
public class JALogger {

    public static void handleException(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
