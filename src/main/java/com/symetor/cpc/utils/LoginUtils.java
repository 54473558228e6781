package com.symetor.cpc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's local key/value file (the "location file") and the logged-in user kept in it.
 * init must run first; MainActivity and PrivacyActivity call it in onCreate.
 */
public class LoginUtils {
    private static final String FILE = "location";
    /** The user's keys, as the callers read them. */
    private static final String[] USER_KEYS = {"TOKEN", "APPTOKEN", "USERID", "BUSINUSSCODE",
            "USERNAME", "PHONE", "IDCARDNO", "LAWFULLYNO"};
    private static SharedPreferences location;

    public static void init(Context context) {
        location = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        // The portal's pages (MainActivity builds rootUrl + PAGE_URL_PREFIRX + WEBVEW_MAIN_URL).
        SharedPreferences.Editor e = location.edit();
        if (!location.contains("rootUrl")) {
            e.putString("rootUrl", "https://portal.example");
        }
        if (!location.contains("PAGE_URL_PREFIRX")) {
            e.putString("PAGE_URL_PREFIRX", "/html/index.html#");
        }
        if (!location.contains("WEBVEW_MAIN_URL")) {
            e.putString("WEBVEW_MAIN_URL", "wxapp/appMain");
        }
        e.commit();
    }

    private static void open(Context context) {
        if (location == null) {
            init(context);
        }
    }

    /**
     * The value stored under the key, or null.
     */
    public static String readLocationValue(String key) {
        return location.getString(key, null);
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public static void writeLocationFile(String key, String value) {
        if (value == null) {
            location.edit().remove(key).commit();
        } else {
            location.edit().putString(key, value).commit();
        }
    }

    /**
     * Keeps the user that the page has logged in. The page hands its session token over in the password slot;
     * it is the token of the page's requests (TOKEN) and of the e-seal server (APPTOKEN). lawfullyNo is the
     * e-seal business code.
     */
    public static void submitLogin(Context context, String userName, String password, String phone, String userId,
                                   String idCardNo, String lawfullyNo) {
        open(context);
        String[] values = {password, password, userId, lawfullyNo, userName, phone, idCardNo, lawfullyNo};
        SharedPreferences.Editor e = location.edit();
        for (int i = 0; i < USER_KEYS.length; i++) {
            e.putString(USER_KEYS[i], values[i]);
        }
        e.putString("in_out_type", "1").commit();
    }

    /**
     * The logged-in user's values by key (TOKEN, USERID, APPTOKEN, BUSINUSSCODE, ...); empty after logOut.
     */
    public static Map<String, String> getUser(Context context) {
        open(context);
        Map<String, String> user = new HashMap<>();
        for (String key : USER_KEYS) {
            if (location.contains(key)) {
                user.put(key, location.getString(key, null));
            }
        }
        return user;
    }

    public static boolean getLoginFlag(Context context) {
        open(context);
        return "1".equals(readLocationValue("in_out_type"));
    }

    public static void logOut(Context context) {
        open(context);
        SharedPreferences.Editor e = location.edit();
        for (String key : USER_KEYS) {
            e.remove(key);
        }
        e.putString("in_out_type", "0").commit();
    }
}
