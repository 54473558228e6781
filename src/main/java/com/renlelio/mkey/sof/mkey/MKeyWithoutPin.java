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
	 * @param digestAlg 摘要算法
	 * @param keyAlias    密钥别名
	 * @param password     密钥保护密码
	 * @return 签名句柄
	 */
	public SignatureWithoutPin getSignatureInstance(String keyAlias, String password, String digestAlg);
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
	 * @param keyAlias    密钥别名
	 * @param password     密钥保护密码
	 * @return PKCS7句柄
	 */
	public PKCS7WithoutPin getPKCS7Instance(String keyAlias, String password);
	
	/**
	 * 清除密钥保护密码缓存
	 * @param userCert 证书
	 */
	public boolean clearPinCache(String userCert);
	/**
	 * 获取证书操作句柄
	 * @param keyAlias    密钥别名
	 * @param password     密钥保护密码
	 * @param operation 操作类型
	 * @param force 强制标志
	 * @return 证书操作句柄
	 */
	public CertOperWithoutPin getCertOperInstance(String keyAlias, String password, int operation, boolean force);	

	/**
	 * 销毁实例
	 */
	@Override
	public void finalize();

}
