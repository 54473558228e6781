/*
 * Stand-in for Umeng's update agent (com.umeng.update.UmengUpdateAgent), a discontinued vendor library whose
 * update check asks Umeng's service; neither can be had here. Only the members WebAppInterface.checkUpdateVersion
 * calls. The check answers on the main thread, to the listener set by then: 3 (time out) without a network, else
 * 1 (no update: no update service stands behind this stand-in).
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void forceUpdate(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        final int status = network != null && network.isConnected() ? 1 : 3;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onUpdateReturned(status, null);
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog).setPositiveButton("确定", null).show();
    }
}
