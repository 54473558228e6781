/*
 * Static facade that configures an OkHttp client and the JumpAnalyticsSDK singleton, then forwards
 * tracking, identity, header and property calls to that SDK. init must run first: it stores the
 * config that EventBuilder.setDefault requires and the application context that the context-free
 * track overload uses. Most wrappers catch and print exceptions, but mergeHeader,
 * setSuperProperty, openAutoTrack and setClientEnable let them reach the caller. The enable flag
 * is mirrored into the SDK, and the track methods here do not read it.
 */
package com.velnotra.platform.jump.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.velnotra.platform.jump.analysis.dns.IPv4First;
import com.velnotra.platform.jump.analytics.stat.JumpAnalyticsSDK;
import com.velnotra.platform.net.JumpOkHttp;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * 数据分析客户端
 */

public class StatisticClient {
    /**
     * Application context kept so track(eventName, jsonObject) works without a Context; null until
     * init succeeds.
     */
    private static Context appContext;
    /**
     * Null until init succeeds; getConfig returns it as is, so callers must handle null.
     */
    private static StatisticsReporterConfig config;

    private static boolean enable = true;//是否允许传输数据

    public static StatisticsReporterConfig getConfig() {
        return config;
    }

    /**
     * 初始化客户端
     *
     * @param context
     * @param mConfig
     */
    public static void init(Context context, StatisticsReporterConfig mConfig) {
        // Null arguments return silently, leaving any earlier config and context in place.
        if (context == null || mConfig == null) {
            return;
        }

        try {
            // Runs before config is saved, so if installing the HTTP client throws, config and
            // appContext stay unset and the SDK is never initialised.
            JumpOkHttp.initClient(getOkHttpClient());

            config = mConfig;
            appContext = context.getApplicationContext();

            JumpAnalyticsSDK.getInstance().openExceptionTrack();
            // The SDK receives the caller's context, not the application context saved above,
            // along with the app id read from the config and a fixed string.
            JumpAnalyticsSDK.getInstance().init(context, mConfig.getAppId(), "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否允许传输数据
     */
    public static void setClientEnable(boolean isEnable) {
        enable = isEnable;
        // isClientEnable returns the local field, not the SDK's own state.
        JumpAnalyticsSDK.getInstance().setClientEnable(isEnable);
    }

    public static boolean isClientEnable() {
        return enable;
    }


    /**
     * 设置公共消息头
     *
     * @param jsonObject
     */
    public static void mergeHeader(JSONObject jsonObject) {
        JumpAnalyticsSDK.getInstance().setCcbHeader(jsonObject);
    }

    /**
     * 设置公共数据键值对
     *
     * @param jsonObject
     */
    public static void setPlatform(JSONObject jsonObject) {
        try {
            JumpAnalyticsSDK.getInstance().setPlatform(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置超级属性
     *
     * @param jsonObject
     */
    public static void setSuperProperty(JSONObject jsonObject) {
        JumpAnalyticsSDK.getInstance().setSuperProperty(jsonObject);
    }

    /**
     * 打开自动追踪
     */
    public static void openAutoTrack() {
        JumpAnalyticsSDK.getInstance().addAutoMethod();
        JumpAnalyticsSDK.getInstance().openAutoTrack();
    }

    /**
     * 绑定ID
     */
    public static void identify(Context context, String distinctId, JSONObject jsonObject) {
        try {
            // A null or empty distinctId is dropped silently; jsonObject may be null here.
            if (TextUtils.isEmpty(distinctId)) {
                return;
            }
            JumpAnalyticsSDK.getInstance().identify(context, distinctId, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定ID
     */
    public static void identify(Context context, String distinctId, HashMap<String, Object> hashMap) {
        try {
            // Converts the map to JSON before delegating, so the empty-id check in the other
            // overload still applies.
            identify(context, distinctId, new JSONObject(hashMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录事件
     *
     * @param context
     * @param eventName
     * @param jsonObject
     */
    public static void track(Context context, String eventName, JSONObject jsonObject) {
        try {
            // Empty names and null properties are dropped without reaching the SDK.
            if (TextUtils.isEmpty(eventName) || jsonObject == null) {
                return;
            }
            JumpAnalyticsSDK.getInstance().track(context, eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录事件
     *
     * @param context
     * @param eventName
     * @param hashMap
     */
    public static void track(Context context, String eventName, HashMap<String, Object> hashMap) {
        // A null map returns here; an empty event name is caught by the JSON overload.
        if (hashMap == null) {
            return;
        }
        try {
            track(context, eventName, new JSONObject(hashMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跟踪事件
     */
    public static void track(String eventName, JSONObject jsonObject) {
        try {
            // appContext is null before init succeeds, and in that case null is passed on as the
            // context.
            track(appContext, eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动事件追踪
     *
     * @param eventName
     */
    public static void startTrack(String eventName) {
        try {
            JumpAnalyticsSDK.getInstance().startTrack(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束事件追踪
     *
     * @param eventName
     */
    public static void endTrack(String eventName) {
        try {
            // Same as endTrack(eventName, null).
            JumpAnalyticsSDK.getInstance().endTrack(eventName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束事件追踪
     *
     * @param eventName
     * @param jsonObject
     */
    public static void endTrack(String eventName, JSONObject jsonObject) {
        try {
            JumpAnalyticsSDK.getInstance().endTrack(eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 整理剩余的分析事件并提交
     */
    public static void flush() {
        try {
            JumpAnalyticsSDK.getInstance().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建使用系统默认证书校验的http客户端
     *
     * @return
     */
    private static OkHttpClient getOkHttpClient() {
        // Connect and read timeouts are 10 * 1000 ms, that is 10 seconds each, with name lookup
        // done through IPv4First.
        return new OkHttpClient.Builder().dns(new IPv4First())
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS).build();
    }
}
