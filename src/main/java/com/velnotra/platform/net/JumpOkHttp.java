package com.velnotra.platform.net;

import okhttp3.OkHttpClient;

/**
 * Holds the HTTP client that the analytics SDK sends through; StatisticClient.init installs it.
 */
public class JumpOkHttp {
    private static volatile OkHttpClient client;

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        return client;
    }
}
