/*
 * Application subclass that hands its base context to Crackrestrictions.unseal as soon as that
 * context is attached, before onCreate runs.
 */
package com.renlelio.eseal.application;

import android.app.Application;
import android.content.Context;

import com.renlelio.mkey.sof.utils.Crackrestrictions;

public class FaceApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Crackrestrictions.unseal(base);
    }
}
