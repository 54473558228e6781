package com.galnolio.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Process;

/**
 * Reads the device's hardware identifiers that UdidManager derives the device id from.
 */
public class DeviceIdentifiers {
    /**
     * Addresses that the system hands out in place of the real one (Android 6 and later give 02:00:00:00:00:00).
     */
    public static final String[] invalidMacPrefixes = {"02:00:00:00:00", "00:00:00:00:00"};

    public final Context context;

    public DeviceIdentifiers(Context context) {
        this.context = context;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The Wi-Fi MAC address, or null when it can't be read.
     */
    public String getMac() {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * False for a missing value: empty, "unknown", or only zeros and separators.
     */
    public boolean isValid(String value) {
        return value != null && !"unknown".equalsIgnoreCase(value) && !value.matches("[0:\\-\\s]*");
    }
}
