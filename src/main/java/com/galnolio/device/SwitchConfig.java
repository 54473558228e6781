/*
 * Holds static white and black lists and two flags that start true. Reading the white list, adding
 * and removing items, and isEnabled are synchronized on the class and pass their arguments to
 * JniLib1695611012.
 */
package com.galnolio.device;

import com.fort.andJni.JniLib1695611012;

import java.util.ArrayList;
import java.util.List;

public class SwitchConfig {
    public static synchronized List<String> getWhiteList() {
        return (List) JniLib1695611012.cL(91);
    }

    /**
     * The int type is passed on together with the item; removeItem takes the same pair.
     */
    public static synchronized void addItem(String item, int type) {
        JniLib1695611012.cV(item, type, 92);
    }

    public static synchronized void addItems(String[] items) {
        JniLib1695611012.cV(items, 93);
    }

    public static synchronized void removeItem(String item, int type) {
        JniLib1695611012.cV(item, type, 94);
    }

    public static synchronized void removeItems(String[] items) {
        JniLib1695611012.cV(items, 95);
    }

    /**
     * Both lists start empty when the class loads.
     */
    public static List<String> whiteList = new ArrayList<>();

    public static List<String> blackList = new ArrayList<>();

    public static boolean enableUpload = true;

    public static boolean enableReport = true;

    public static synchronized boolean isEnabled() {
        return JniLib1695611012.cZ(96);
    }
}
