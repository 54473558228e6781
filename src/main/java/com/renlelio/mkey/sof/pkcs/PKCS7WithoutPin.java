package com.renlelio.mkey.sof.pkcs;

import android.content.Context;

/**
 * 无密码调用的PKCS7句柄；解信封结果通过 Context 实现的 DisEnvDataCallBack 返回
 */
public interface PKCS7WithoutPin extends PKCS7 {

	PKCS7WithoutPin setContext(Context context);

	/** 解数字信封 */
	void disEnvData(String envData);

	@Override
	void finalize();
}
