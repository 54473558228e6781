/*
 * Stand-in for Umeng's update agent (com.umeng.update.UmengUpdateAgent), a discontinued vendor library whose
 * update check asks Umeng's service; neither can be had here. Only the members WebAppInterface.checkUpdateVersion
 * calls. The check asks the update service named by the manifest's meta-data UMENG_UPDATE_URL (the portal
 * replacement answers it) with the app's package and versionCode, and answers on the main thread, to the listener
 * set by then: 0 with the offered version when the service has a newer one, 1 when not, 3 (time out) without a
 * network or an answer. The update dialog offers the version's download (the system's DownloadManager).
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void forceUpdate(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Thread(() -> {
            UpdateResponse response = null;
            int status = 3;
            try {
                if (online) {
                    response = check(context);
                    status = response == null ? 1 : 0;
                }
            } catch (Exception e) {
                response = null; // no answer: time out
            }
            final int result = status;
            final UpdateResponse info = response;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onUpdateReturned(result, info);
                }
            });
        }).start();
    }

    /** The service's newer version, or null if it has none. */
    private static UpdateResponse check(Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        String name = context.getPackageName();
        String url = pm.getApplicationInfo(name, PackageManager.GET_META_DATA).metaData.getString("UMENG_UPDATE_URL");
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?package=" + URLEncoder.encode(name, "UTF-8")
                + "&version_code=" + pm.getPackageInfo(name, 0).versionCode).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        JSONObject answer;
        try (InputStream in = connection.getInputStream()) {
            answer = new JSONObject(okio.Okio.buffer(okio.Okio.source(in)).readString(StandardCharsets.UTF_8));
        }
        if (!answer.optBoolean("update")) {
            return null;
        }
        UpdateResponse response = new UpdateResponse();
        response.version = answer.getString("version");
        response.updateLog = answer.optString("update_log");
        response.path = answer.getString("path");
        return response;
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version).setMessage(response.updateLog)
                .setPositiveButton("立即更新", (dialog, which) -> ((DownloadManager) context.getSystemService(
                        Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(response.path))
                        .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk")))
                .setNegativeButton("以后再说", null).show();
    }
}
