/*
 * Hands the entered verification code, in a WhiteListInfo, back with its Context.
 */
package com.renlelio.mkey.sof.interfaces;

import android.content.Context;
import com.renlelio.mkey.sof.entity.WhiteListInfo;

/**
 * 白名单验证码输入回调
 */
public interface VertificationCodeBack {

	void vertificationCodeBack(Context context, WhiteListInfo whiteListInfo);
}
