/*
 * Routes incoming JSON messages by their "protol_type" field to the listeners waiting on matching
 * event types, running each delivery as a task on a cached thread pool. routes turns each protocol
 * name into one or two Type or OfflineType values, and waiters turns each of those values into its
 * listeners. A "start_info" message is unpacked into its child messages, each merged with the
 * outer fields and dispatched recursively, with the "start" child held back until the others are
 * sent. Each listener gets its own parsed copy of the message, so concurrent tasks never share one
 * JSONObject.
 */
package com.galnolio.device;

import android.text.TextUtils;

import com.misarel.everisk00.core.OfflineType;
import com.misarel.everisk00.core.Type;
import com.fort.andJni.JniLib1695611012;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {
    /**
     * A cached pool creates threads on demand and reuses idle ones, so a slow listener doesn't
     * hold up deliveries to the others.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Keyed by the Type or OfflineType values that appear in routes; dispatch hands the message to
     * every listener under each matched key.
     */
    public final Map<Object, List<Object>> waiters = new HashMap<>();

    /**
     * A fixed table filled in the instance initializer of an anonymous HashMap subclass; a name
     * with two entries, such as "start" giving Type.START and OfflineType.RUN, reaches listeners
     * of both types.
     */
    public final Map<String, List<Object>> routes = new HashMap<String, List<Object>>() {
        {
            put("devinfo", Collections.<Object>singletonList(Type.DEVINFO));
            put("apkinfo", Collections.<Object>singletonList(Type.APKINFO));
            put("start", Arrays.<Object>asList(Type.START, OfflineType.RUN));
            put("crash", Collections.<Object>singletonList(Type.CRASH));
            put("emulator", Arrays.<Object>asList(Type.EMULATOR, OfflineType.EMULATOR));
            put("location", Collections.<Object>singletonList(Type.LOCATION));
            put("env_check", Collections.<Object>singletonList(Type.ENV_CHECK));
            put("host_fraud", Collections.<Object>singletonList(Type.HOST_FRAUD));
            put("moc_dev", Arrays.<Object>asList(Type.DEVICES_REUSE, Type.MOC_DEV));
            put("inject", Arrays.<Object>asList(Type.INJECT, OfflineType.INJECT));
            put("debug", Arrays.<Object>asList(Type.DEBUG, OfflineType.DEBUG));
            put("game_plugin", Collections.<Object>singletonList(Type.GAME_PLUGIN));
            put("multi_open", Arrays.<Object>asList(Type.MULTI_OPEN, OfflineType.MULTI_OPEN));
            put("modify", Collections.<Object>singletonList(Type.MODIFY));
            put("udid", Arrays.<Object>asList(Type.UDID, OfflineType.UDID));
            put("new_root", Arrays.<Object>asList(Type.ROOT, OfflineType.ROOT));
            put("https", Collections.<Object>singletonList(Type.HTTPS));
            put("httpproxy", Arrays.<Object>asList(Type.HTTPPROXY, OfflineType.HTTP_PROXY));
            put("vpnproxy", Collections.<Object>singletonList(Type.VPNPROXY));
            put("risk_frame", Collections.<Object>singletonList(OfflineType.RISK_FRAME));
            put("risk_env", Collections.<Object>singletonList(OfflineType.RISK_ENV));
        }
    };

    public final void dispatch(JSONObject jsonObject) {
        // optString returns "" for a missing field, so a message without a type stops at the
        // isEmpty check.
        String protolType = jsonObject.optString("protol_type");
        if (TextUtils.isEmpty(protolType)) {
            return;
        }
        // A start_info message bundles several messages; the "start" one is delivered last
        if (protolType.equals("start_info")) {
            JSONArray children = jsonObject.optJSONArray("data");
            if (children == null) {
                return;
            }
            // Strips the child array and the outer type so that only the shared outer fields are
            // passed to DataUtils.merge with each child.
            jsonObject.remove("data");
            jsonObject.remove("protol_type");
            JSONObject startInfo = null;
            for (int i = 0; i < children.length(); i++) {
                // A null element in the array is replaced by an empty JSONObject before merging.
                JSONObject childMessage = DataUtils.merge(children.optJSONObject(i) == null ? new JSONObject() : children.optJSONObject(i), jsonObject);
                // If several children have type "start", each overwrites startInfo, so only the
                // last one is dispatched.
                if (childMessage.optString("protol_type", "").equals("start")) {
                    startInfo = childMessage;
                } else {
                    dispatch(childMessage);
                }
            }
            if (startInfo != null) {
                dispatch(startInfo);
            }
            return;
        }
        // A type name with no entry in routes, such as a misspelt one, is ignored.
        List<Object> types = this.routes.get(protolType);
        if (types == null) {
            return;
        }
        Iterator<Object> iterator = types.iterator();
        while (iterator.hasNext()) {
            Object type = iterator.next();
            if (this.waiters.containsKey(type)) {
                Iterator<Object> listeners = this.waiters.get(type).iterator();
                while (listeners.hasNext()) {
                    Object listener = listeners.next();
                    // getClass throws NullPointerException on a null listener before any copy or
                    // task is made.
                    listener.getClass();
                    try {
                        // Reparsing the string form gives each task its own copy; a JSONException
                        // while parsing drops only this listener's delivery.
                        JSONObject json = new JSONObject(jsonObject.toString());
                        executor.execute(new DispatchTask(this, listener, type, json));
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class; returns the boolean from a JniLib1695611012 call made with both
     * arguments.
     */
    public static synchronized boolean matches(Object type, Object listener) {
        return JniLib1695611012.cZ(type, listener, 85);
    }

    public static MessageDispatcher instance;

    public static synchronized void report(JSONObject jsonObject) {
        JniLib1695611012.cV(jsonObject, 86);
    }
}
