package com.symetor.cpc;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velnotra.platform.jump.analysis.StatisticClient;
import com.velnotra.platform.jump.analysis.StatisticsReporterConfig;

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
        StatisticClient.init(this, new StatisticsReporterConfig());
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
