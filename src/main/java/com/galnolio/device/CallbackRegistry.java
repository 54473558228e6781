/*
 * Keeps one shared map from CountDownLatch to Listener next to a singleton instance; getInstance
 * and dispatch pass their work on to JniLib1695611012 calls.
 */
package com.galnolio.device;

import com.fort.andJni.JniLib1695611012;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class CallbackRegistry {
    public class Listener {
        public void onMessage(String message) {
        }
    }

    /**
     * Collections.synchronizedMap makes single puts and gets lock on the map, but iterating over
     * it still needs a manual lock on the map.
     */
    public static Map<CountDownLatch, Listener> pendingLatches = Collections.synchronizedMap(new HashMap<>());

    public static CallbackRegistry instance;

    public static synchronized CallbackRegistry getInstance() {
        return (CallbackRegistry) JniLib1695611012.cL(84);
    }

    public void dispatch(Object listener) {
        JniLib1695611012.cV(this, listener, 83);
    }
}
