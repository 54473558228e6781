package com.galnolio.device;

import com.fort.andJni.JniLib1695611012;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolRegistry {
    public JSONObject keys = new JSONObject();

    public static synchronized ProtocolRegistry getInstance() {
        return (ProtocolRegistry) JniLib1695611012.cL(82);
    }

    /**
     * A null list is ignored; anything else must be an ArrayList of strings or the cast throws.
     */
    public void addKeys(Object keyList) {
        if (keyList == null) {
            return;
        }
        for (String key : (ArrayList<String>) keyList) {
            try {
                // Every key maps to 0, so adding a key twice leaves a single entry.
                this.keys.put(key, 0);
            } catch (JSONException e) {
            }
        }
    }

    public void register(Object listener) {
        JniLib1695611012.cV(this, listener, 81);
    }


    public static ProtocolRegistry instance;
}
