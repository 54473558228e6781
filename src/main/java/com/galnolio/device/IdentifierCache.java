package com.galnolio.device;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The device identifiers found in this process. The MAC address can change (it may be randomized per network), so
 * it is put with replace set; the others keep the first value found.
 */
public class IdentifierCache {
    public static final Map<String, String> values = Collections.synchronizedMap(new HashMap<>());

    public static void put(String key, String value, boolean replace) {
        if (replace) {
            values.put(key, value);
        } else {
            values.putIfAbsent(key, value);
        }
    }
}
