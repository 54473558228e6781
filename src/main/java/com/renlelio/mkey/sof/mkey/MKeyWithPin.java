package com.renlelio.mkey.sof.mkey;

import android.content.Context;

import com.renlelio.mkey.sof.asymmetric.AsymmetricWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.pkcs.PKCS7WithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.symmetric.SymmetricWithPin;

/**
 * 带密码调用的mKey接口
 */
public interface MKeyWithPin extends MKey {
	
	/**
	 * 设置Context
	 * @param context this
	 * @return 返回MKeyWithPin的实例
	 */
	MKeyWithPin setContext(Context context);
	
	
	/**
	 * 获取签名句柄
	 * @param digestAlg 摘要算法
	 * @param keyAlias    密钥别名
	 * @param password     密钥保护密码
	 * @return 签名句柄
	 */
	public SignatureWithPin getSignatureInstance(String keyAlias, String password, String digestAlg);
	/**
	 * 获取非对称加密句柄
	 * @param keyAlias    密钥别名
	 * @param password     密钥保护密码
	 * @return 非对称加密句柄
	 */
	public AsymmetricWithPin getAsymmetricInstance(String keyAlias, String password);
	/**
	 * 获取对称密钥实例
	 * @param keyName    密钥别名
	 * @param password     密钥保护密码
	 * @param symmAlg  对称密钥算法
	 * @return 对称加密句柄
	 */
	public SymmetricWithPin getSymmetricInstance(String keyName, String password, String symmAlg);
	/**
	 * 获取 PKCS7句柄
	 * @param keyAlias    密钥别名
	 * @param password     密钥保护密码
	 * @return PKCS7句柄
	 */
	public PKCS7WithPin getPKCS7Instance(String keyAlias, String password);
	/**
	 * 获取证书操作句柄
	 * @param keyAlias    密钥别名
	 * @param password     密钥保护密码
	 * @param operate 操作类型
	 * @param force 强制标志
	 * @return 证书操作句柄
	 */
	CertOperWithPin getCertOperInstance(String keyAlias, String password, int operate, boolean force);

	/**
	 * 销毁实例
	 */
	@Override
	public void finalize();

}
