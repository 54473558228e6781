/*
 * Opens the SDK's PIN, PIN-change and white-list screens by first storing the caller's callback in
 * a static field of the target activity and then starting that activity. Each field holds one
 * callback, so a second call before the screen finishes replaces the first. The verification-code
 * callback is only stored and starts nothing, so it belongs to a white-list screen already opened
 * by showPhoneInput.
 */
package com.renlelio.mkey.sof.core.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renlelio.mkey.sof.activity.ChangePinActivity;
import com.renlelio.mkey.sof.activity.CheckWhiteListActivity;
import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.renlelio.mkey.sof.core.service.api.CertStorage;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;

/**
 * Opens the SDK's input screens; each screen hands what the user typed to the callback given here.
 */
public class CertStorageImpl implements CertStorage {

    @Override
    public void showPinDialog(Context context, CheckPinResultCallBack callBack) {
        // Set before starting so the field is in place when the screen is created; setPinCallBack
        // is left as it was, so both PIN callbacks can be set at once.
        InputPinActivity.checkPinCallBack = callBack;
        start(context, InputPinActivity.class);
    }

    @Override
    public void showPinDialog(Context context, SetPinResultCallBack callBack) {
        InputPinActivity.setPinCallBack = callBack;
        start(context, InputPinActivity.class);
    }

    @Override
    public void showPinDialog(Context context, ResetPinResultCallBack callBack) {
        ChangePinActivity.resetPinCallBack = callBack;
        start(context, ChangePinActivity.class);
    }

    @Override
    public void showPhoneInput(Context context, WhiteListPhoneCallBack callBack) {
        CheckWhiteListActivity.phoneCallBack = callBack;
        // Clears a code callback left from an earlier run before the new screen starts.
        CheckWhiteListActivity.codeCallBack = null;
        start(context, CheckWhiteListActivity.class);
    }

    /** The code goes into the white-list screen that asked for the phone number. */
    @Override
    public void showVerificationCodeInput(Context context, VertificationCodeBack callBack) {
        CheckWhiteListActivity.codeCallBack = callBack;
    }

    private static void start(Context context, Class<? extends Activity> screen) {
        Intent intent = new Intent(context, screen);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application context; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
