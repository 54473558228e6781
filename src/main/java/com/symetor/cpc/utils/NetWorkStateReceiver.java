package com.symetor.cpc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by MainActivity for CONNECTIVITY_ACTION: keeps Constants.NETWORK up to date and tells the user
 * when the connection is lost.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (Constants.NETWORK && !connected) {
            MyToast.myToast(context, "网络连接已断开，请检查网络", "NetWorkStateReceiver");
        }
        Constants.NETWORK = connected;
    }
}
