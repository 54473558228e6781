package com.galnolio.sea01;

import android.content.Context;

import com.galnolio.device.SdkStarter;

/**
 * Starts the risk SDK from the dark dialog (DarkDialogActivity.initSdk), as SdkStarter does for the light one.
 */
public class Launcher {
    public static void start(Context context) {
        SdkStarter.start(context);
    }
}
