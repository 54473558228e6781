package com.galnolio.device;

import android.content.Context;

import com.misarel.everisk00.core.RiskStubAPI;

/**
 * Starts the risk SDK from a dialog (LightDialogActivity.initSdk): its offline start needs only the Context.
 */
public class SdkStarter {
    public static void start(Context context) {
        RiskStubAPI.initOfflineMisarelEverisk(context);
    }
}
