/*
 * Receives a PIN change or reset outcome together with the Context it belongs to.
 */
package com.renlelio.mkey.sof.interfaces;

import android.content.Context;
import com.renlelio.mkey.sof.entity.PinResultVo;

/**
 * PIN 修改/重置结果回调
 */
public interface ResetPinResultCallBack {

	void callBackResetPin(Context context, PinResultVo pinResultVo);
}
