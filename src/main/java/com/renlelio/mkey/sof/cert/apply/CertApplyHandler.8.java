package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.core.cert.apply.CertApplyService;
import com.renlelio.mkey.sof.core.service.impl.CertDao;
import com.renlelio.mkey.sof.core.service.impl.CertNetClient;
import com.renlelio.mkey.sof.core.service.impl.CertParser;
import com.renlelio.mkey.sof.core.service.impl.CertStorage;
import com.renlelio.mkey.sof.core.service.impl.DeviceApi;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;
import java.util.Arrays;

/**
 * Drives certificate saving and reissue for one container, keeping per-operation state in fields,
 * so one instance serves one flow at a time.
 */
public class CertApplyHandler implements CertApplyService {

	private ApplyCertResultVo applyResult;
	private int operationType;
	private int keyType;
	private String appName;
	private String containerName;
	private String logTag;
	private Long appHandle;
	private Long containerHandle2;
	private boolean doubleCert;
	private String asyAlgName;
	private Long deviceHandle;
	private String businessType;
	private String deviceId;
	private DeviceApi deviceApi;
	private CertDao certDao;
	private CertParser certParser;
	private CertStorage certStorage;
	private CertNetClient netClient;

	private long certNo = -1;		// 证书编号

	private boolean cacheSkipFlag = false;	// 首次设置PIN时为true，本次保存证书不缓存PIN

	private User user;
	private Enterprise enterprise;

	/**
	 * 保存证书
	 */
	private void saveUserCert(String pin, String pinType, String thresholdNo, byte[] signPublicKey, byte[] sigtPublicLy, final ApplyUserCertCallBack callback) {
		Logger.e("--------保存证书----->>", "标识" + thresholdNo);
		boolean ret = importCertificates(thresholdNo, signPublicKey, sigtPublicLy);
		Logger.e("--导入证书-->>", "结果：" + ret);
		Logger.e("--导入证书-->>", "结果：" + pinType);
		// The skip flag applies to one save only: it is cleared here, so the next save caches the
		// PIN again.
		if (!cacheSkipFlag) {
			// The PIN is cached only after a successful import, with the no-cache PIN type and a
			// non-empty PIN.
			if (ret && ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType) && !StringUtils.isEmpty(pin)) {
				Logger.e("----------保存证书流程--------->>", "进入缓存pin流程");
				certDao.cachePin(appName, pin);
			}
		} else {
			Logger.e("----------保存证书流程--------->>", "首次设置PIN，不缓存");
			cacheSkipFlag = false;
		}
		if(ret){
			// 记录关键函数运行日志，成功
			CertLog.record(appName, containerName, logTag, operationType, 1, ResultCodeConstant.SAR_OK.getResultCode() + "", "");
			String signCert = "";
			String sigtCert = null;
			signCert = Base64Util.encode(signPublicKey);
			Logger.e("-----加密证书值---->>", "加密证书" + sigtPublicLy);
			// The encryption certificate is optional; a null or zero-length array leaves it unset
			// and it is submitted as an empty string.
			if(null != sigtPublicLy && sigtPublicLy.length > 0){
				sigtCert = Base64Util.encode(sigtPublicLy);
			}
			Logger.e("-----加密证书值---->>", "加密证书" + sigtCert);
			// Copied into a local so the value handed to the submission is the one current at this
			// point.
			long certNo = this.certNo;
			if(null == sigtCert){
				submitUserCert(signCert, "", certNo, new ApplyUserCertCallBack() {

					@Override
					public void applyUserCertCallBack(ApplyCertResultVo retVo) {
						callback.applyUserCertCallBack(retVo);
					}
				});
			}else{
				submitUserCert(signCert, sigtCert, certNo, new ApplyUserCertCallBack() {

					@Override
					public void applyUserCertCallBack(ApplyCertResultVo retVo) {
						callback.applyUserCertCallBack(retVo);
					}
				});
			}
		} else {
			// If the import fails, nothing is submitted and the caller gets an unknown error in a
			// new result object.
			ApplyCertResultVo applyResult = new ApplyCertResultVo();
			applyResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
			callback.applyUserCertCallBack(applyResult);
		}
	}


	private String certApplyNo;
	private ApplyCertResultVo applyResult2;


	/**
	 * 补办：无容器时先创建并保存容器再补办；有容器时先走申请流程，证书不存在时再补办
	 */
	private void reapplyCert(final String pin, final String thresholdNo, boolean isContainerExists, final String pin2,
							final ReApplyUserCertCallBack reApplyUserCertCallBack, final ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack) {
		// Rebuilt on every call so an earlier outcome never leaks into this one.
		applyResult2 = new ApplyCertResultVo();
		Logger.e("----isContainerExists------>>","结果：" + isContainerExists);

		if (!isContainerExists) {
			// 证书和容器都没有，补办流程
			String containerName2 = ContainerNameUtil.build(certApplyNo + businessType + asyAlgName, deviceHandle);
			long iResult = deviceApi.createContainer(appHandle, containerName2, containerHandle2);
			if (iResult != 0) {
				applyResult2.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				applyResult2.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				// The user callback takes precedence; if both are null, the failure is only
				// logged.
				if (reApplyUserCertCallBack != null) {
					reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult2);
				} else if (reApplyEnterpriseCertCallBack != null) {
					reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(applyResult2);
				}
				// 添加关键函数运行log，创建容器失败
				CertLog.record(appName, containerName2, logTag, operationType, 2,  ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode() + "", ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				return;
			}
			Logger.e("进入补办流程", "容器创建成功");

			//保存容器信息
			ContainerInfo info = new ContainerInfo();
			info.setAppName(appName);
			info.setContainerName(containerName2);
			info.setAlgkeyLen(keyType);
			info.setIsDouble(doubleCert ? 1 : 0);
			// The container is stored as having no certificate yet, tagged with the apply number,
			// before reissue starts.
			info.setIsCertExist(0);
			info.setCertApplyNo(certApplyNo);
			iResult = certDao.insertContainer(info);
			// Only -1 counts as a failed insert; any other return goes on to reissue.
			if (iResult == -1) {
				applyResult2.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				applyResult2.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				if (reApplyUserCertCallBack != null) {
					reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult2);
				} else if (reApplyEnterpriseCertCallBack != null) {
					reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(applyResult2);
				}
				// 添加关键函数运行log，保存容器信息失败
				CertLog.record(appName, containerName2, logTag, operationType, 2,  ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode() + "", ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				return;
			}

			startReapply(pin, thresholdNo, pin2, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
		} else {
			applyPersonalCert(pin2, thresholdNo, new ApplyUserCertCallBack() {
				@Override
				public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
					// Only a certificate-not-exist result falls through to reissue; success and
					// every other error go straight back to the caller.
					if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()) {
						// 有容器无证书，走补办流程
						startReapply(pin, thresholdNo, pin2, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
					} else {
						// At least one callback must be non-null: a null user callback sends the
						// result to the enterprise callback.
						if (reApplyUserCertCallBack == null) {
							reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(applyCertResultVo);
						} else {
							reApplyUserCertCallBack.reApplyUserCertCallBack(applyCertResultVo);
						}
					}
				}
			});
		}
	}

	/**
	 * 门限算法补办证书
	 */
	private void reapplyThresholdCert(final boolean isUser, final String pin, final int containerHandle, final String thresholdNo,
							  final ReApplyUserCertCallBack reApplyUserCertCallBack) {
		// Needs applyResult and the callback to be non-null, since every branch writes to the
		// shared field and calls back exactly once.
		netClient.requestThresholdReapply(containerName, appName, deviceId, pin, thresholdNo, new NetResultCallBack() {

			@Override
			public void getFailureResult(NetResultVo netResultVo) {
				applyResult.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
				applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
				reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
			}

			@Override
			public void getSuccessResult(NetResultVo netResultVo) {
				byte[] p1 = null;
				Logger.e("---补办证书--->>>", "---SM2门限--部分公钥p1-->>" + netResultVo.getP1());
				try {
					// A partial public key that cannot be decoded is reported as an apply failure,
					// not a reissue failure.
					p1 = Base64Util.decode(netResultVo.getP1());
				} catch (Exception e) {
					applyResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
					applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
					reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
					return;
				}
				Logger.e("---门限算法申请证书-->>>", "---门限算法唯一标识thresholdNo--->>>" + thresholdNo);
				// The threshold number is stored before key generation, so it stays recorded even
				// when generation fails.
				certDao.updateThreshold(appName, containerName, -1, -1, thresholdNo);

				byte[] pbEncodedData = new byte[200];
				Integer puiEncodeDataLen = new Integer(237);
				Logger.e("---补办证书--->>>", "---SM2门限--生成秘钥对--pin-->>******");
				Logger.e("---补办证书--->>>", "---SM2门限--生成秘钥对--p1-->>" + Arrays.toString(p1));
				Logger.e("---补办证书--->>>", "---SM2门限--生成秘钥对--p1Len-->>" + p1.length);
				Logger.e("---补办证书--->>>", "---SM2门限--容器句柄-->>" + containerHandle2);

				int nRet = deviceApi.genThresholdKeyPair(containerHandle2, pin, p1, p1.length, pbEncodedData, puiEncodeDataLen);
				Logger.e("---补办证书--->>>", "---SM2门限--生成秘钥对结果-->>" + nRet);
				if (0 == nRet) {
					int asyAlg = AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName);
					String publicKey = null;
					String subjectString = null;
					// Only one of user or enterprise feeds the subject; the other is passed as
					// null.
					if (isUser) {
						subjectString = buildSubjectString(user, null);
					} else {
						subjectString = buildSubjectString(null, enterprise);
					}
					publicKey = certParser.genPublicKeyStruct(containerHandle2, pin, containerHandle, pbEncodedData, puiEncodeDataLen, subjectString, asyAlg, 0);
					Logger.e("---补办证书--->>>", "---SM2门限--公钥结构-->>" + publicKey);
					// An empty public key structure counts as a reissue failure; otherwise it is
					// returned in the sign certificate field.
					if (StringUtils.isEmpty(publicKey)) {
						applyResult.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
						applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
					} else {
						applyResult.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
						applyResult.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
						applyResult.setSignCert(publicKey);
					}
				} else {
					applyResult.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
					applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
				}
				reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
			}
		});
	}

}
