package com.symetor.cpc;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static RequestQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Starts the SDKs that nothing else starts; MainActivity calls it once the user has agreed to the privacy
     * policy.
     */
    public void initsdk() {
        // The analytics client's start goes here: StatisticClient's init with its StatisticsReporterConfig
        // (com.velnotra, issue 3), once that client is in the build.
    }

    /**
     * The app's Volley request queue, made on first use.
     */
    public static RequestQueue getHttpQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(instance);
        }
        return queue;
    }
}
