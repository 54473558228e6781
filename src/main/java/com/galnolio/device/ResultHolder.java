/*
 * Holds a single results object that starts with udid "-1" and is_root and is_emulator at -1,
 * guarded by the holder's lock. An online CallBack and an OfflineCallBack are created with it, and
 * both pass each result they get to JniLib1695611012.
 */
package com.galnolio.device;

import com.misarel.everisk00.core.CallBack;
import com.misarel.everisk00.core.OfflineCallBack;
import com.misarel.everisk00.core.OfflineType;
import com.misarel.everisk00.core.Type;
import com.fort.andJni.JniLib1695611012;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultHolder {
    /**
     * Created eagerly when the class loads.
     */
    public static ResultHolder instance = new ResultHolder();

    public CallBack callback;

    public OfflineCallBack offlineCallback;

    public JSONObject data;

    public ResultHolder() {
        // Inside each onResult, the this passed on refers to the anonymous callback object, not to
        // the ResultHolder.
        this.offlineCallback = new OfflineCallBack() {
            @Override
            public void onResult(OfflineType type, Object result) {
                JniLib1695611012.cV(this, type, result, 89);
            }
        };
        this.callback = new CallBack() {
            @Override
            public void onResult(Type type, Object result) {
                JniLib1695611012.cV(this, type, result, 90);
            }
        };
        this.data = null;
        try {
            // If parsing threw, data would stay null and putValue would then throw
            // NullPointerException, which its JSONException catch does not catch.
            this.data = new JSONObject("{\"udid\":\"-1\",\"is_root\":-1,\"is_emulator\":-1}");
        } catch (JSONException e) {
        }
    }

    public JSONObject getData() {
        synchronized (this) {
            return this.data;
        }
    }

    /**
     * put replaces any earlier value stored under the same key.
     */
    public void putValue(String key, Object data) {
        synchronized (this) {
            try {
                this.data.put(key, data);
            } catch (JSONException e) {
            }
        }
    }
}
