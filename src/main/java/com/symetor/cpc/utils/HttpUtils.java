package com.symetor.cpc.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Synchronous requests to the portal's server (rootUrl of the location file).
 */
public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GETs rootUrl + path with each parameter as a query parameter (values that are not text as JSON). Returns the
     * answer's body, or null when the server can't be reached. headers (the callers pass null) is not used.
     */
    public static String get(String path, JSONObject params, Map<String, String> headers) {
        HttpUrl.Builder url = HttpUrl.get(LoginUtils.readLocationValue("rootUrl") + path).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object v = e.getValue();
                url.addQueryParameter(e.getKey(), v == null || v instanceof String ? (String) v : JSON.toJSONString(v));
            }
        }
        Request request = new Request.Builder().url(url.build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            Log.e("HttpUtils", path + ": " + e);
            return null;
        }
    }
}
