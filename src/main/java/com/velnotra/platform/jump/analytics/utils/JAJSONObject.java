/*
 * Wraps an analytics event as a JSON object whose equality and hash depend only on its ts, sid and
 * et fields, so duplicates collapse in hash collections.
 */
package com.velnotra.platform.jump.analytics.utils;

import org.json.JSONObject;

/**
 * 事件
 */
public class JAJSONObject extends JSONObject {
    // 必须要实现hashCode方法
    @Override
    public int hashCode() {
        // XORs the hashes of the same three fields equals compares, so equal events share a hash.
        return (Integer.valueOf(optInt("ts")) != null ? Integer.valueOf(optInt("ts")).hashCode() : 1) ^
                (Integer.valueOf(optInt("sid")) != null ? Integer.valueOf(optInt("sid")).hashCode() : 1) ^
                (optString("et") != null ? optString("et").hashCode() : 1);
    }

    // 必须要实现equals方法
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JAJSONObject)) {
            return false;
        }
        JAJSONObject other = (JAJSONObject) obj;
        return optInt("ts") == other.optInt("ts") && optInt("sid") == other.optInt("sid")
                && optString("et").equals(other.optString("et"));
    }

    /**
     * Builds a key from the argument, not from this object; ts 5, et "open", sid 7 gives "5open7".
     */
    public String getCode(JAJSONObject event) {
        return event.optInt("ts") + event.optString("et") + event.optInt("sid");
    }
}
