/*
 * Builder that collects header fields into one JSONObject: each named setter writes a fixed key,
 * and custom writes any non-empty key. Setters return the builder for chaining, and calling one
 * again or reusing a key overwrites the earlier value. toJson returns the live object the setters
 * write into, so later setter calls also change an object already handed out.
 */
package com.velnotra.platform.jump.analysis;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 统计事件头构建类
 */

public class StatisticEventHeader {
    private JSONObject map;

    /**
     * Private, so instances come only from builder(), each starting with an empty object.
     */
    private StatisticEventHeader() {
        map = new JSONObject();
    }

    public static StatisticEventHeader builder() {
        return new StatisticEventHeader();
    }

    public StatisticEventHeader appName(String appName) {
        try {
            // Under org.json a null value removes the key instead of storing null; the same holds
            // for every setter here.
            map.put("app_name", appName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader mobile(String mobile) {
        try {
            map.put("mobile_no", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader userId(String userId) {
        try {
            map.put("user_id", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader customId(String customId) {
        try {
            map.put("cst_id", customId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader nickName(String nickName) {
        try {
            map.put("nick_name", nickName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader channel(String channel) {
        try {
            map.put("down_chnl", channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader city(String city) {
        try {
            map.put("city", city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader province(String province) {
        try {
            map.put("province", province);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader country(String country) {
        try {
            map.put("country_name", country);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader longitude(String longitude) {
        try {
            // Coordinates are stored as strings exactly as given, with no parsing or range check.
            map.put("longitude", longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader latitude(String latitude) {
        try {
            map.put("latitude", latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatisticEventHeader custom(String key, String value) {
        try {
            // Null or empty keys are skipped; a key equal to a fixed one such as city replaces
            // that value.
            if (!TextUtils.isEmpty(key)) {
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Returns the same instance on every call.
     */
    public synchronized JSONObject toJson() {
        return map;
    }
}
