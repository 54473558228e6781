package com.renlelio.mkey.sof.utils.network.okutils.okhttputils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * HTTP requests over okhttp3. Requests run on okhttp's threads; their callbacks run on the main
 * thread (of the Context set here, else the process's main looper).
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static Context context;

    public static void setContext(Context context) {
        OkHttpUtils.context = context;
    }

    /**
     * A POST whose body is a string (text/plain;charset=utf-8).
     */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static Handler getMainHandler() {
        return new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper());
    }
}
