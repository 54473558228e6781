/*
 * Wraps one listener call as a Runnable, so whoever runs it picks the delivering thread; listener
 * and type are kept as Object and matched only in run.
 */
package com.galnolio.device;

import com.misarel.everisk00.core.CallBack;
import com.misarel.everisk00.core.OfflineCallBack;
import com.misarel.everisk00.core.OfflineType;
import com.misarel.everisk00.core.Type;

import org.json.JSONObject;

/**
 * Hands one routed message to one listener: a CallBack for a Type, an OfflineCallBack for an OfflineType.
 */
public class DispatchTask implements Runnable {
    private final Object listener;
    private final Object type;
    private final JSONObject message;

    public DispatchTask(MessageDispatcher dispatcher, Object listener, Object type, JSONObject message) {
        this.listener = listener;
        this.type = type;
        this.message = message;
    }

    @Override
    public void run() {
        // A mismatched pair, such as a CallBack with an OfflineType, or a null on either side,
        // delivers nothing.
        if (type instanceof Type && listener instanceof CallBack) {
            ((CallBack) listener).onResult((Type) type, message);
        } else if (type instanceof OfflineType && listener instanceof OfflineCallBack) {
            ((OfflineCallBack) listener).onResult((OfflineType) type, message);
        }
    }
}
