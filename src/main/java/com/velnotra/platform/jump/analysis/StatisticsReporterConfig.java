/*
 * Holds reporting settings: request type, upload URL, an optional ICustom held softly, app id and
 * secret. Its interval and size setters write static fields of Constants, and the event-map
 * registrations write static fields here. Those settings therefore take effect process-wide
 * whichever instance is used, while the other fields belong to the instance.
 */
package com.velnotra.platform.jump.analysis;

import android.webkit.URLUtil;

import com.velnotra.platform.jump.analytics.stat.Constants;
import com.velnotra.platform.jump.analytics.stat.JumpAnalyticsSDK;
import com.velnotra.platform.model.KeyModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 统计报告配置类
 */

public class StatisticsReporterConfig {
    //请求类型
    public static final String GET = "get";
    public static final String POST = "post";


    public String getSDKVersion() {
        return "3.0.2";
    }


    private String type = GET;//默认为get请求

    private String url = "http://localhost:3000";
    private SoftReference<ICustom> softCustom = null;
    private String appId = "unknown";
    private String appSecret;

    /**
     * 设置自动调用flush的时间间隔
     *
     * @param second 单位：s
     */
    public void setTimeInterval(int second) {
        // Seconds become milliseconds, e.g. 30 gives 30000; inputs above 2147483 overflow int.
        Constants.FLUSH_INTERVAL = second * 1000;
    }

    /**
     * 设置本地数据的最大上限
     *
     * @param maxSize
     */
    public void setMaxSizeCache(int maxSize) {
        Constants.MAX_LOCAL_SIZE = maxSize;
    }

    /**
     * 设置session间隔，以此判断启动时是否发送事件
     *
     * @param second 单位：s
     */
    public void setSessionInterval(int second) {
        // Uses the same seconds-to-milliseconds conversion as the flush interval.
        Constants.SESSION_EXCEED = second * 1000;
    }

    /**
     * 设置最大上传尺寸限制
     *
     * @param uploadSize 单位：B
     */
    public void setUploadLimit(int uploadSize) {
        Constants.UPLOAD_LIMIT_SIZE = uploadSize;
    }

    /**
     * 获取请求类型
     */
    public String getType() {
        return type;
    }

    /**
     * 设置http请求类型
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 设置数据上报url
     */
    public void setUrl(String url) {
        // Only http or https URLs lose one trailing slash, e.g. a base ending in /api/ becomes
        // /api; other strings are kept unchanged.
        if (URLUtil.isNetworkUrl(url) && url.endsWith("/")) {
            this.url = url.substring(0, url.length() - 1);
        } else {
            this.url = url;
        }
    }

    public String getCustomIUrl() {
        if (softCustom != null) {
            try {
                // If the soft reference has been cleared, get() yields null, the call throws, the
                // trace is printed and null is returned.
                return softCustom.get().getURL();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setCustom(ICustom custom) {
        if (custom != null) {
            // Held by SoftReference, so the caller must keep its own strong reference or the
            // callback may be collected under memory pressure.
            softCustom = new SoftReference<>(custom);
        } else {
            softCustom = null;
        }
    }

    public ICustom getCustom() {
        if (softCustom != null) {
            return softCustom.get();
        } else {
            return null;
        }
    }

    /**
     * 打开调试日志
     */
    public void openDebug(boolean isDebug) {
        // Passing false does not turn logging off; it only skips the call.
        if (isDebug) {
            JumpAnalyticsSDK.getInstance().openLog();
        }
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 设置appId
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * 设置AppSecret
     */
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }


    public static HashMap<String, JSONObject> pageEventMap;
    public static HashMap<KeyModel, JSONObject> clickEventMap;

    /**
     * 注册页面事件
     */
    public void registerPageEventMap(HashMap<String, JSONObject> pageEventMap) {
        // Stored by reference, not copied, so later changes to the caller's map are seen.
        StatisticsReporterConfig.pageEventMap = pageEventMap;
    }

    /**
     * 注册点击事件
     */
    public void registerClickEventMap(HashMap<KeyModel, JSONObject> clickEventMap) {
        StatisticsReporterConfig.clickEventMap = clickEventMap;
    }
}
