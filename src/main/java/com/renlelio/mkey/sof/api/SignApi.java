package com.renlelio.mkey.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;

/**
 * Signing and verification entry point; the *Async methods report only through SignDataCallBack.
 */
public interface SignApi {

	boolean hasCertificate(String containerName);

	/** 签名接口 */
	SignResultVo signHash(String containerName, String inData);

	SignResultVo signData(String containerName, String inData);

	SignResultVo signSource(String containerName, String inData);

	/**
	 * Unlike isSignatureValid, the certificate to verify against is passed in explicitly.
	 */
	boolean verifySignature(String inData, String inSignData, String cert);

	void signEnvelopeAsync(String pinContainerName, SignDataCallBack signDataCallBack);

    void signFileAsync(String pinContainerName, SignDataCallBack signDataCallBack);

    /**
     * The only async signer taking a byte array, despite the parameter name.
     */
    void signRawBytesAsync(byte[] containerName, SignDataCallBack signDataCallBack);

	// 同步方法：验证签名
	boolean isSignatureValid(String signature, String originalData);

	// 异步方法：验证签名
	void verifyAsync(String signature, SignDataCallBack signDataCallBack);

	void signSourceAsync(String data, SignDataCallBack signDataCallBack);

	void signBytesAsync(byte[] bytes, SignDataCallBack signDataCallBack);

	void signHashAsync(String data, SignDataCallBack signDataCallBack);

	void signDataAsync(String data, SignDataCallBack signDataCallBack);

	void init(Context context);

	/**
	 * Returns nothing and takes no callback, so no result reaches the caller through this
	 * interface.
	 */
	void signWithParams(String plainText, String firstParam, String secondParam, Long firstLongParam, String thirdParam, Long secondLongParam, String fourthParam, String fifthParam);



    /** 设置句柄 */
	void setHandle(Long pkcs7Handle);
}
