package com.renlelio.mkey.sof.pkcs;

/**
 * PKCS7句柄
 */
public interface PKCS7 {

	/** 生成数字信封 */
	String envData(String data, String certInfo, String digestAlg);

	/** 解析 PKCS7 签名数据 */
	String getP7SignDataInfo(String signData, int selfCert, int isData);

	/** 销毁实例 */
	void finalize();
}
