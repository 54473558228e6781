package com.renlelio.mkey.sof.mkey;

import android.content.Context;

import com.renlelio.mkey.sof.asymmetric.AsymmetricWithoutPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.pkcs.PKCS7WithoutPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.symmetric.SymmetricWithoutPin;

/**
 * 无密码调用的mKey接口
 */
public interface MKeyWithoutPin extends MKey{
	
	/**
	 * 设置Context
	 * @param context this
	 * @return 返回MKeyWithoutPin的实例
	 */
	MKeyWithoutPin setContext(Context context);
	
	/**
	 * 获取签名句柄
	 * @param userCN     用户标识（容器）
	 * @param asyAlgName 非对称算法（"RSA"、"SM2_1"）
	 * @param signAlg    签名算法（"SHA1_RSA"、"SHA256_RSA"、"SM3_SM2"）
	 * @return 签名句柄
	 */
	public SignatureWithoutPin getSignatureInstance(String userCN, String asyAlgName, String signAlg);
	/**
	 * 获取非对称加密句柄
	 * @param keyAlias    密钥别名
	 * @param password     密钥保护密码
	 * @return 非对称加密句柄
	 */
	public AsymmetricWithoutPin getAsymmetricInstance(String keyAlias, String password);
	
	/**
	 * 获取对称密钥实例
	 * @param keyName    密钥别名
	 * @param password     密钥保护密码
	 * @param symmAlg  对称密钥算法
	 * @return 对称加密句柄
	 */
	public SymmetricWithoutPin getSymmetricInstance(String keyName, String password, String symmAlg);
	/**
	 * 获取 PKCS7句柄
	 * @param userCN     用户标识（容器）
	 * @param asyAlgName 非对称算法（"RSA"、"SM2_1"）
	 * @return PKCS7句柄
	 */
	public PKCS7WithoutPin getPKCS7Instance(String userCN, String asyAlgName);
	
	/**
	 * 清除密钥保护密码缓存
	 * @param appId 应用标识（initialize 的 appId）
	 */
	public boolean clearPinCache(String appId);
	/**
	 * 获取证书操作句柄
	 * @param userCN       用户标识（容器）
	 * @param asyAlgName   非对称算法（"RSA"、"SM2_1"）
	 * @param keyLen       密钥模长
	 * @param isDoubleCert 双证书标志
	 * @return 证书操作句柄
	 */
	public CertOperWithoutPin getCertOperInstance(String userCN, String asyAlgName, int keyLen, boolean isDoubleCert);	

	/**
	 * 销毁实例
	 */
	@Override
	public void finalize();

}
