package com.symetor.riskstublib;

import android.app.Activity;

import com.galnolio.device.OfflineResultHolder;
import com.misarel.everisk00.core.OfflineType;
import com.misarel.everisk00.core.RiskStubAPI;

/**
 * The app's entry to the risk SDK's offline probe.
 */
public class EsafeProbeOffline {
    private static final EsafeProbeOffline instance = new EsafeProbeOffline();

    public static EsafeProbeOffline getInstance() {
        return instance;
    }

    /**
     * Starts the offline probe, has its results for every OfflineType go to OfflineResultHolder (which
     * RiskStubAPI.getEnvInfo reads), and has the probe watch the given screen. True when the probe started.
     */
    public boolean openRiskManger(Activity activity) {
        boolean started = RiskStubAPI.initOfflineMisarelEverisk(activity.getApplicationContext());
        for (OfflineType type : OfflineType.values()) {
            RiskStubAPI.registerOfflineService(OfflineResultHolder.instance.callback, type);
        }
        RiskStubAPI.addActivityToMonitor(activity);
        return started;
    }
}
