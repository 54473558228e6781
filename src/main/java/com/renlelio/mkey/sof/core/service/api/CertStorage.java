package com.renlelio.mkey.sof.core.service.api;

import android.content.Context;

import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;

/**
 * Opens the screens that ask the user for a PIN, a phone number or a verification code; each
 * answer comes back through the callback.
 */
public interface CertStorage {

    void showPinDialog(Context context, CheckPinResultCallBack callBack);

    void showPinDialog(Context context, SetPinResultCallBack callBack);

    /** Asks for the old and the new PIN. */
    void showPinDialog(Context context, ResetPinResultCallBack callBack);

    void showPhoneInput(Context context, WhiteListPhoneCallBack callBack);

    void showVerificationCodeInput(Context context, VertificationCodeBack callBack);
}
