/*
 * Holds a token string in a singleton whose instance getInstance obtains through a
 * JniLib1695611012 call.
 */
package com.galnolio.device;

import com.fort.andJni.JniLib1695611012;

public class AppInfoHolder {
    public static AppInfoHolder instance;

    public String token;

    public static synchronized AppInfoHolder getInstance() {
        return (AppInfoHolder) JniLib1695611012.cL(97);
    }
}
