package com.symetor.cpc.appupdate.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtil {

    /**
     * The installed app's versionCode, or 0 if it can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
