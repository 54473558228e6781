/*
 * Collects offline check results in one JSONObject whose fields all start at -1 (udid at "-1"), so
 * a result never reported reads as -1. Reads and writes lock on the holder, and the
 * OfflineCallBack created here passes every result to JniLib1695611012.
 */
package com.galnolio.device;

import com.misarel.everisk00.core.OfflineCallBack;
import com.misarel.everisk00.core.OfflineType;
import com.fort.andJni.JniLib1695611012;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineResultHolder {
    /**
     * Created eagerly when the class loads.
     */
    public static OfflineResultHolder instance = new OfflineResultHolder();

    public OfflineCallBack callback;

    public JSONObject data;

    public OfflineResultHolder() {
        this.callback = new OfflineCallBack() {
            @Override
            public void onResult(OfflineType type, Object result) {
                JniLib1695611012.cV(this, type, result, 87);
            }
        };
        this.data = null;
        try {
            this.data = new JSONObject("{\"udid\":\"-1\",\"is_root\":-1,\"is_emulator\":-1,\"is_multi_open\":-1,\"is_inject\":-1,\"is_debug\":-1,\"is_http_proxy\":-1,\"is_risk_frame\":-1,\"is_risk_env\":-1}");
        } catch (JSONException e) {
        }
    }

    /**
     * Returns the shared object itself; the lock covers only fetching the reference.
     */
    public JSONObject getData() {
        synchronized (this) {
            return this.data;
        }
    }

    public void putValue(String key, Object data) {
        synchronized (this) {
            try {
                // put replaces any earlier value for the key; a JSONException, such as for a null
                // key or a non-finite number, drops the value silently.
                this.data.put(key, data);
            } catch (JSONException e) {
            }
        }
    }

    public void reset() {
        JniLib1695611012.cV(this, 88);
    }
}
