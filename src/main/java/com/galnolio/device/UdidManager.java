/*
 * Picks a device udid once per instance and records where it came from. The order is: the "tmp_d5"
 * entry in the "tmp_d2" preferences, then the older keys, then a value derived from hardware
 * identifiers, and last a random one. Stored values pass through ValueCodec.decode, and any value
 * listed in blockedUdids is discarded. Derived and random udids are encoded and written back under
 * "tmp_d4", which the fallback lookup reads on later runs. After setting its fields, the
 * constructor calls checkState and pushes the udid into UdidHolder.instance when that instance
 * exists.
 */
package com.galnolio.device;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fort.andJni.JniLib1695611012;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class UdidManager {
    public String udid;
    /**
     * Set to "server", "share", "construction" or "random" according to which step supplied the
     * udid.
     */
    public String udidSource;
    public boolean allowFallback;

    /**
     * Checked in this order after "tmp_d5"; the first key that holds a value wins, so "tmp_d4",
     * where this class writes, comes first.
     */
    public static final String[] fallbackPrefKeys = {"tmp_d4", "tmp_d3", "key_udid"};

    /**
     * A udid found in this list is treated as absent, even if it was read from preferences, so
     * derivation runs instead.
     */
    public static final ArrayList<String> blockedUdids = new ArrayList<String>() {
        {
            add("152d459f-09d3-3c16-b83e-e16144607802");
        }
    };

    public static UdidManager instance;

    public final Context context;

    public boolean ready = false;

    public Condition condition;

    public ReentrantLock lock = new ReentrantLock();

    public UdidManager(Context context, boolean allowFallback) {
        condition = lock.newCondition();
        this.allowFallback = false;
        // Keeping the application context means the stored context outlives any Activity passed
        // in.
        this.context = context.getApplicationContext();
        this.allowFallback = allowFallback;
        String udid = null;
        String source = "server";
        try {
            // A failure while reading preferences or decoding leaves udid null, so the next step
            // runs.
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("tmp_d2", Context.MODE_PRIVATE);
            String encodedUdid = sharedPreferences.getString("tmp_d5", null);
            if (encodedUdid != null) {
                udid = ValueCodec.decode(encodedUdid);
            }
        } catch (Exception e) {
        }
        // Fall back to a value stored under one of the older keys
        if (udid == null) {
            try {
                SharedPreferences sharedPreferences = this.context.getSharedPreferences("tmp_d2", Context.MODE_PRIVATE);
                for (String key : fallbackPrefKeys) {
                    String encodedUdid = sharedPreferences.getString(key, null);
                    if (encodedUdid != null) {
                        udid = ValueCodec.decode(encodedUdid);
                        break;
                    }
                }
            } catch (Exception e) {
            }
            // Only a value from an older key sets "share"; a value from "tmp_d5" keeps the default
            // "server".
            if (udid != null) {
                source = "share";
            }
        }
        // contains(null) is false, so this only clears a udid that was actually found.
        if (UdidManager.blockedUdids.contains(udid)) {
            udid = null;
        }
        // Derive the udid from device identifiers: mac, then imei, serial and android id
        if (udid == null) {
            DeviceIdentifiers identifiers = new DeviceIdentifiers(this.context);
            JSONObject json = new JSONObject();
            try {
                String mac = identifiers.getMac();
                if (!TextUtils.isEmpty(mac)) {
                    IdentifierCache.put("mac", mac, true);
                }
                json.put("mac", mac);
            } catch (JSONException e) {
            }
            String androidId;
            try {
                // A failure to read ANDROID_ID gives "unknown", which is not cached but is still
                // written to json as "aid".
                androidId = Settings.Secure.getString(identifiers.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                androidId = "unknown";
            }
            if (!"unknown".equals(androidId)) {
                IdentifierCache.put("android_id", androidId, false);
            }
            try {
                json.put("aid", androidId);
            } catch (JSONException e) {
            }
            String imei = null;
            try {
                // The IMEI is read only below Android 10 and only with READ_PHONE_STATE granted;
                // any throwable or null result becomes "unknown".
                imei = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && DeviceIdentifiers.hasPermission(identifiers.context, Manifest.permission.READ_PHONE_STATE) ? ((TelephonyManager) identifiers.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() : null;
            } catch (Throwable th) {
            }
            if (imei == null) {
                imei = "unknown";
            }
            if (!"unknown".equals(imei)) {
                IdentifierCache.put("imei", imei, false);
            }
            try {
                json.put("imei", imei);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String serial = null;
            try {
                // Below Android 8, Build.SERIAL is read without a check; from Android 8,
                // Build.getSerial is called only when READ_PHONE_STATE is granted.
                serial = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Build.SERIAL : DeviceIdentifiers.hasPermission(identifiers.context, Manifest.permission.READ_PHONE_STATE) ? Build.getSerial() : null;
            } catch (Exception e) {
            }
            if (serial == null) {
                serial = "unknown";
            }
            if (!"unknown".equals(serial)) {
                IdentifierCache.put("serial", serial, false);
            }
            try {
                json.put("serial", serial);
            } catch (JSONException e) {
            }
            // Factor priority is mac, imei, serial, then aid, with each step taken only when
            // isValid rejects the current value. For example, a mac starting with a listed prefix,
            // together with a valid imei, gives the imei.
            String factor = json.optString("mac", "unknown");
            if (identifiers.isValid(factor)) {
                boolean matched = false;
                for (String prefix : DeviceIdentifiers.invalidMacPrefixes) {
                    if (factor.startsWith(prefix)) {
                        matched = true;
                        break;
                    }
                }
                // A mac with one of these prefixes is not used
                if (matched) {
                    factor = json.optString("imei", "unknown");
                }
            } else {
                factor = json.optString("imei", "unknown");
            }
            if (!identifiers.isValid(factor)) {
                factor = json.optString("serial", "unknown");
            }
            if (!identifiers.isValid(factor)) {
                factor = json.optString("aid", "unknown");
            }
            // If no factor survives, json is dropped and no udid is derived from the identifiers.
            if (TextUtils.isEmpty(factor) || factor.equals("unknown") || !identifiers.isValid(factor)) {
                json = null;
            } else {
                try {
                    // nameUUIDFromBytes builds a name-based (MD5) UUID, so the same factor always
                    // gives the same udid; getBytes uses the platform default charset.
                    json.put("udid", UUID.nameUUIDFromBytes(factor.getBytes()).toString());
                    json.put("fg_factor", factor);
                } catch (JSONException e) {
                }
            }
            if (json == null || TextUtils.isEmpty(json.optString("udid"))) {
                udid = null;
            } else {
                // The identifiers, the factor and the udid are saved through
                // DataUtils.saveFingerprint only when derivation succeeds.
                DataUtils.saveFingerprint(this.context, json.toString());
                udid = json.optString("udid");
            }
            if (udid != null) {
                source = "construction";
            }
        }
        if (udid == null) {
            // The seed is a random double's decimal string; it is saved as fg_factor, and its hash
            // becomes the udid.
            String seed = Double.toString(new SecureRandom().nextDouble());
            try {
                DataUtils.saveFingerprint(this.context, new JSONObject().put("fg_factor", seed).toString());
            } catch (JSONException e) {
            }
            udid = UUID.nameUUIDFromBytes(seed.getBytes()).toString();
            source = "random";
        }
        this.udid = udid;
        this.udidSource = source;
        // Values read from preferences aren't rewritten. A derived or random udid is stored under
        // "tmp_d4", so a later run finds it through the fallback keys and reports "share".
        if ("construction".equals(source) || "random".equals(source)) {
            try {
                String encoded = ValueCodec.encode(this.udid);
                this.context.getSharedPreferences("tmp_d2", Context.MODE_PRIVATE).edit().putString("tmp_d4", encoded).apply();
            } catch (Exception e) {
            }
        }
        // The boolean returned by checkState is ignored, and the call comes before UdidHolder is
        // updated.
        checkState();
        UdidHolder holder = UdidHolder.instance;
        if (holder != null) {
            holder.setUdid(this.udid);
        }
        String.format("setup -> app_udid : %s(%s).", this.udid, this.udidSource);
    }

    /**
     * Reads the static instance rather than this object, and throws NullPointerException while
     * instance is unset; getUdidSource does the same.
     */
    public String getUdid() {
        return instance.udid;
    }

    public String getUdidSource() {
        return instance.udidSource;
    }

    /**
     * Synchronized on the class; passes the context and flag to JniLib1695611012.
     */
    public static synchronized void initialize(Context context, boolean allowFallback) {
        JniLib1695611012.cV(context, allowFallback, 77);
    }

    public void dispatch(Object listener) {
        JniLib1695611012.cV(this, listener, 75);
    }

    public boolean checkState() {
        return JniLib1695611012.cZ(this, 76);
    }

}
