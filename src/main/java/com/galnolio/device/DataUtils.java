package com.galnolio.device;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
    /**
     * Copies the outer message's fields into the child; the child's own fields, its protol_type first, win.
     */
    public static JSONObject merge(JSONObject child, JSONObject outer) {
        Iterator<String> keys = outer.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                if (!child.has(key)) {
                    child.put(key, outer.get(key));
                }
            } catch (JSONException e) {
            }
        }
        return child;
    }

    /**
     * Keeps the record of the factors the device id was made from beside the id, in preferences "tmp_d2".
     */
    public static void saveFingerprint(Context context, String json) {
        context.getSharedPreferences("tmp_d2", Context.MODE_PRIVATE).edit().putString("tmp_fg", ValueCodec.encode(json)).apply();
    }
}
