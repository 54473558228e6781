package com.symetor.cpc.utils;

import android.content.Context;

import java.io.File;

public class ClearWebviewCache {

    /**
     * At login: drops the WebView's cached pages and its databases, so that the new user gets fresh pages.
     * Cookies and web storage stay (the page's session lives there).
     */
    public static void Loginin(Context context) {
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        delete(new File(context.getCacheDir(), "WebView"));
        delete(new File(context.getCacheDir(), "webviewCache"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
