package com.renlelio.mkey.sof.certoper;

import android.content.Context;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;

/**
 * 无密码调用的证书操作句柄；申请结果通过 Context 实现的 ApplyUserCertCallBack / ApplyEnterpriseCertCallBack 返回
 */
public interface CertOperWithoutPin {

	CertOperWithoutPin setContext(Context context);

	/**
	 * 申请个人证书
	 * @param user   用户信息
	 * @param months 证书有效期（月）
	 * @param extend 扩展字段
	 */
	void applyUserCert(User user, int months, String extend);

	/** 申请企业证书 */
	void applyEnterpriseCert(Enterprise enterprise, int months, String extend);

	/** 导出签名证书（Base64），失败时为 null，原因见 getLastError */
	String exportUserCert();
}
