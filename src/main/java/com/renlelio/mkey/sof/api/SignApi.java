/*
 * Declares the signing contract: synchronous sign and verify calls that return a SignResultVo or a
 * boolean directly, and asynchronous variants that deliver their outcome to a SignDataCallBack
 * instead of returning it. The setup entry points are init, which takes an Android Context;
 * signWithParams, which takes session, application, account, container, handle and algorithm
 * values; and setHandle.
 */
package com.renlelio.mkey.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;

public interface SignApi {

	/**
	 * Takes only the signature, whereas verifySignature also takes the signed data and a
	 * certificate as separate arguments.
	 */
	boolean verifyAttachedSignature(String signature);

	/** 签名接口 */
	SignResultVo signHash(String inData, String pin);

	SignResultVo signData(String inData, String pin);

	SignResultVo signSource(String inData, String pin);

	boolean verifySignature(String signature, String inData, String cert);

	void signEnvelopeAsync(String inData, SignDataCallBack signDataCallBack);

    void signFileAsync(String filePath, SignDataCallBack signDataCallBack);

    /**
     * Signs the bytes (P1) with the cached PIN.
     */
    void signRawBytesAsync(byte[] data, SignDataCallBack signDataCallBack);

	// 同步方法：验证签名
	boolean isSignatureValid(String signature, String originalData);

	// 异步方法：验证签名
	void verifyAsync(String signature, SignDataCallBack signDataCallBack);

	void signSourceAsync(String data, SignDataCallBack signDataCallBack);

	void signBytesAsync(byte[] bytes, SignDataCallBack signDataCallBack);

	void signHashAsync(String data, SignDataCallBack signDataCallBack);

	void signDataAsync(String data, SignDataCallBack signDataCallBack);

	void init(Context context);

	void signWithParams(String netSessionId, String appName, String account, Long appHandle, String containerName, Long keyHandle, String asyAlgName, String signAlgName);



    /** 设置句柄 */
	void setHandle(Long hashHandle);
}
