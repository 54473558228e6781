package com.symetor.cpc.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes back to the front after all its activities were stopped.
 */
public class OnFrontUtil {

    public interface OnFrontCallback {
        void onFront();
    }

    /**
     * Called from an activity that is in front (as MainActivity does), which counts as the one started activity.
     * The callback runs each time the first activity starts again after the last one stopped.
     */
    public static void listenOnFront(Application application, final OnFrontCallback callback) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started = 1;
            // An activity stopped to be recreated (e.g. on rotation) does not take the app to the back.
            private boolean recreating;

            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0 && !recreating) {
                    callback.onFront();
                }
                recreating = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (started > 0) {
                    started--;
                }
                recreating = activity.isChangingConfigurations();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
