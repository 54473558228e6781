package com.renlelio.mkey.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ForgetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

/**
 * PIN handling of one application session; PinManagerImpl implements it. A PinResultVo that
 * reports SAR_OK carries the PIN hash in getSetPin().
 */
public interface DeviceInfoStore {

    /** Binds the session; every other call uses appHandle. */
    void setupSession(long appHandle, String appId, String userName, String asyAlgName, String containerName);

    void setContext(Context context);

    PinResultVo getPinLockInfo(String lastPin);

    /** Checks pin; with verifyType 0 the lock state is checked first. */
    PinResultVo verifyPin(String pin, int verifyType);

    /** Asks the user for the PIN every time. */
    void checkPin(CheckPinResultCallBack callBack);

    /** Uses the cached PIN while its cache time lasts, else asks the user. */
    void checkCachedPin(CheckPinResultCallBack callBack);

    /** Asks the user for a new PIN. */
    void setPin(SetPinResultCallBack callBack);

    void changePin(ResetPinResultCallBack callBack);

    void resetPin(ResetPinResultCallBack callBack);

    PinResultVo modifyPin(String appId, Long appHandle, String containerName, String asyAlgName, String thresholdNo,
            String oldPin, String newPin);

    void onForgetPin(ForgetPinResultCallBack callBack);

    void forgetPin(ForgetPinResultCallBack callBack);

    void forgetPinWithCode(String code, ForgetPinResultCallBack callBack);

    void finalize();
}
