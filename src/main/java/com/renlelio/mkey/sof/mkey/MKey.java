package com.renlelio.mkey.sof.mkey;

import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.UserCert;

import java.util.List;

/**
 * mKey基础接口
 */
public interface MKey {

	/**
	 * 初始化，结果通过 Context 实现的 InitializeCallBack 返回
	 * @param appId    应用标识
	 * @param identity 应用身份
	 * @param password 应用口令
	 */
	void initialize(String appId, String identity, String password);

	/** 获取版本信息 */
	String getVersion();

	/** 最近一次操作的结果码与结果描述 */
	ResultVo getLastError();

	/** 删除密钥（容器及其证书）；应用的PIN随之重置，之后的申请设置新PIN */
	boolean deleteKey();

	/** 修改密钥保护密码 */
	boolean modifyPIN(String oriPin, String newPin);

	/** 当前应用的证书 */
	UserCert getUserList();

	/** 设备上所有应用的证书 */
	List<UserCert> getAllUserList();

	String getExterCertInfo(String certName, int flags);

	String getExterCertInfoByOid(String certName, String oid);

	boolean setCertTrustList(String derCaCerts, String certPolicies, long addr);

	boolean validateCert(String cert);

	/** 销毁实例 */
	void finalize();
}
