/*
 * Declares the SOF entry point: lifecycle calls (init, initialize, isReady, getInitResult,
 * finalize), a version query, and factory methods that hand out handles for signatures, symmetric
 * and asymmetric keys, PKCS#7 processing and certificate operations. Each handle type comes in two
 * forms. The WithPin form's factory takes a container name and PIN. The WithoutPin form is
 * selected by user CN and algorithm names, or by container name, and the ByAlias methods return
 * those same WithoutPin types.
 */
package com.renlelio.mkey.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.asymmetric.AsymmetricWithPin;
import com.renlelio.mkey.sof.asymmetric.AsymmetricWithoutPin;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.pkcs.PKCS7WithPin;
import com.renlelio.mkey.sof.pkcs.PKCS7WithoutPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.symmetric.SymmetricWithPin;
import com.renlelio.mkey.sof.symmetric.SymmetricWithoutPin;

public interface SofApi {
	
	ResultVo getInitResult();
	
	/** 判断是否可用 */
	boolean isValid(String clientId);
	/** 判断是否就绪 */
	boolean isReady();
	
	/**
	 * An implementing class makes this a public override of Object.finalize, so the garbage
	 * collector may call it as well as explicit callers.
	 */
	void finalize();

	void init(Context context);

	/**
	 * The outcome arrives through initializeCallBack rather than a return value. In SofApiImpl
	 * that call can come from a network callback after this method has returned, and when
	 * preparation yields -2 that method does not make the call itself.
	 */
	void initialize(String appId, String appKey, String secret, InitializeCallBack initializeCallBack);

	/** 获取版本信息 */
	String getVersion();

	/** 签名验签接口 */
	SignatureWithPin getSignatureWithPin(String containerName, String pin, String digestAlg);

	/** 签名句柄：用户标识、非对称算法（"RSA"、"SM2_1"）、签名算法（"SHA256_RSA"、"SM3_SM2"…） */
	SignatureWithoutPin getSignatureByAlias(String userCN, String asyAlgName, String signAlgName);

	/** 对称算法 */
	SymmetricWithPin getSymmetricKeyWithPin(String containerName, String pin, String symmAlg);

	/** 对称算法 */
	SymmetricWithoutPin getSymmetricKey(String containerName,  String pin, String symmAlg);

	/** 非对称算法 */
	AsymmetricWithPin getAsymmetricKeyWithPin(String containerName, String pin);
	
	/** 非对称算法 */
	AsymmetricWithoutPin getAsymmetricKey(String containerName, String pin);


	PKCS7WithoutPin getPkcs7ByAlias(String userCN, String asyAlgName);
	/** 获取pkcs7解析或生成的实例 */
	PKCS7WithPin getPkcs7WithPin(String containerName, String pin);

	PKCS7WithoutPin getPkcs7(String userCN, String asyAlgName);
	/** 证书操作类 */
	CertOperWithPin getCertOperWithPin(String containerName, String pin, int operate, boolean force);
	
	/** 证书操作句柄：用户标识、非对称算法、密钥模长、双证书标志 */
	CertOperWithoutPin getCertOper(String userCN, String asyAlgName, int keyLen, boolean isDoubleCert);
	
	CertOperWithoutPin getCertOperByAlias(String userCN, String asyAlgName, int keyLen, boolean isDoubleCert);

	/** 设置句柄 */
	void setHandle(Long appHandle);

	SignatureWithoutPin getSignature(String userCN, String asyAlgName, String signAlgName);

	/** 非对称算法 */
	AsymmetricWithoutPin getAsymmetricKeyByAlias(String containerName, String pin);

	SymmetricWithoutPin getSymmetricKeyByAlias(String containerName, String pin, String symmAlg);

	boolean checkSignature(String algType, String certSN);
}
