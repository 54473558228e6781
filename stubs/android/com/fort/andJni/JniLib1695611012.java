/*
 * Plain stand-in for the native dispatcher com.fort.andJni.JniLib1695611012: the real class hands each call of the
 * risk SDK (com.misarel.everisk00, com.galnolio.device) to a native library that holds the SDK's hidden logic, and
 * that library can't be had. This stand-in decodes nothing and rebuilds no hidden behaviour. The last argument is
 * the index. The getInstance indices give the class's single instance (78 StorageStore, which also keeps the
 * Context it is given: loadOldUdid calls it for that; 82 ProtocolRegistry; 84 CallbackRegistry; 97 AppInfoHolder).
 * Every other index gives a neutral default: false, null, or nothing done.
 */
package com.fort.andJni;

import android.content.Context;

import com.galnolio.device.AppInfoHolder;
import com.galnolio.device.CallbackRegistry;
import com.galnolio.device.ProtocolRegistry;
import com.galnolio.device.StorageStore;

public class JniLib1695611012 {
    public static boolean cZ(Object... args) {
        return false;
    }

    public static Object cL(Object... args) {
        switch ((Integer) args[args.length - 1]) {
            case 78:
                if (args[0] != null) {
                    StorageStore.context = ((Context) args[0]).getApplicationContext();
                }
                if (StorageStore.instance == null) {
                    StorageStore.instance = new StorageStore();
                }
                return StorageStore.instance;
            case 82:
                if (ProtocolRegistry.instance == null) {
                    ProtocolRegistry.instance = new ProtocolRegistry();
                }
                return ProtocolRegistry.instance;
            case 84:
                if (CallbackRegistry.instance == null) {
                    CallbackRegistry.instance = new CallbackRegistry();
                }
                return CallbackRegistry.instance;
            case 97:
                if (AppInfoHolder.instance == null) {
                    AppInfoHolder.instance = new AppInfoHolder();
                }
                return AppInfoHolder.instance;
            default:
                return null;
        }
    }

    public static void cV(Object... args) {
    }
}
