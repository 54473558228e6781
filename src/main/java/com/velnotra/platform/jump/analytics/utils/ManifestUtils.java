/*
 * Reads the APPKEY and CHANNEL meta-data entries from the app's manifest and returns them in a
 * two-slot array, key first.
 */
package com.velnotra.platform.jump.analytics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {
    private static final String TAG = "JumpAnalyticsSDK.Manifest";

    public static String[] getManifestInfo(Context context) {
        String[] info = new String[2];
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            info[0] = applicationInfo.metaData.getString("APPKEY");
            info[1] = applicationInfo.metaData.getString("CHANNEL");
        } catch (Exception e) {
            JALogger.handleException(TAG, "获取应用信息失败，请检查Manifest，确保设置APPKEY和CHANNEL", e);
            // Any lookup failure, including absent meta-data, leaves both slots holding the text
            // "null" rather than a null reference.
            info[0] = "null";
            info[1] = "null";
        }

        return info;
    }
}
