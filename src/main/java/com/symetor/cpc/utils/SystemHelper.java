/*
 * Queries Android's PackageManager and ActivityManager. It checks whether a package is installed
 * and whether this app's process is in the foreground. When the app is not in the foreground, it
 * brings this app's task to the front by scanning the running tasks.
 */
package com.symetor.cpc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class SystemHelper {
    /**
     * 判断应用是否已安装
     * @return true 已安装，false 未安装
     */
    public static boolean appIsExist(Context context,String packageName) {
        // packageName must not be null because trim is called on it. A name of only whitespace
        // returns false without a lookup.
        if ("".equals(packageName.trim())) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // The flag also returns packages that were uninstalled but kept their data, so those also
        // count as present.
        List<PackageInfo> pList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo pinfo : pList) {
            // The match is exact and case-sensitive.
            if (pinfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 程序不在前台时，将其任务切换到前台
     */
    public   static void setTopApp(Context context) {
        // Nothing happens when the app is already in the foreground.
        if (!isRunningForeground(context)) {
            /**获取ActivityManager*/
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            /**获得当前运行的task*/
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo rti : taskList) {
                /**找到当前应用的task，并启动task的界面*/
                if (rti.topActivity.getPackageName().equals(context.getPackageName())) {
                    activityManager.moveTaskToFront(rti.id, 0);
                    return;
                }
            }
        }
    }


    /**判断当前app在前台还是后台*/
    public static   boolean isRunningForeground(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The process name from ApplicationInfo is used for comparison. A component running in a
        // separately named process will not match it.
        String packageName = context.getApplicationInfo().processName;
        /**获得当前运行的进程*/
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : appList) {
            // Only IMPORTANCE_FOREGROUND counts. A process that is merely visible is treated as
            // not in the foreground.
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && app.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
