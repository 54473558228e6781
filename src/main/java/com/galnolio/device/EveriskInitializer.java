package com.galnolio.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.misarel.everisk00.core.RiskStubAPI;

import java.util.Map;

/**
 * The online start from RiskStubAPI's Param map: CONTEXT and KEY where the leading arguments are null, and
 * START_DELAY (milliseconds) to start later on the main thread.
 */
public class EveriskInitializer {
    public static boolean init(Context context, String key, Map<RiskStubAPI.Param, Object> param) {
        if (context == null) {
            context = (Context) param.get(RiskStubAPI.Param.CONTEXT);
        }
        if (key == null) {
            key = (String) param.get(RiskStubAPI.Param.KEY);
        }
        Object delay = param.get(RiskStubAPI.Param.START_DELAY);
        if (delay instanceof Number && ((Number) delay).longValue() > 0) {
            final Context startContext = context;
            final String startKey = key;
            return new Handler(Looper.getMainLooper()).postDelayed(
                    () -> RiskStubAPI.initMisarelEverisk(startContext, startKey), ((Number) delay).longValue());
        }
        return RiskStubAPI.initMisarelEverisk(context, key);
    }
}
