/*
 * Stand-in for Tencent's X5 browser engine SDK (com.tencent.smtt.sdk.QbSdk), a browser engine that no registry
 * serves. Only the members MainActivity.initQbs calls. There is no X5 engine here: initialisation reports that
 * the engine did not load, so the app's WebViews run on the system WebView (as the real SDK falls back).
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {
    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5);

        void onCoreInitFinished();
    }

    public static void preInit(Context context, PreInitCallback callback) {
        initX5Environment(context, callback);
    }

    /** Reports, on the main thread, that the core is set up and that the view runs without X5. */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }

    /** There is no engine to download, so neither setting has anything to act on. */
    public static void setDownloadWithoutWifi(boolean allowed) {
    }

    public static void setTbsListener(TbsListener listener) {
    }
}
