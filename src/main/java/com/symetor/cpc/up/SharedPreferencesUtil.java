package com.symetor.cpc.up;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values that must outlive an activity (such as the path a photo is being taken to).
 */
public class SharedPreferencesUtil {
    private final SharedPreferences preferences;

    public SharedPreferencesUtil(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * The saved value, or "" if there is none.
     */
    public String read(String key) {
        return preferences.getString(key, "");
    }
}
