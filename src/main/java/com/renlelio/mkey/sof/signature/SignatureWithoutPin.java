package com.renlelio.mkey.sof.signature;

import android.content.Context;

/**
 * 无密码调用的签名句柄；签名结果通过 Context 实现的 SignDataCallBack 返回
 */
public interface SignatureWithoutPin {

	SignatureWithoutPin setContext(Context context);

	/** 对原文字节签名 */
	void signDataWithByte(byte[] data);
}
