package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.core.service.impl.CertDao;
import com.renlelio.mkey.sof.core.service.impl.CertNetClient;
import com.renlelio.mkey.sof.core.service.impl.CertParser;
import com.renlelio.mkey.sof.core.service.impl.DeviceApi;
import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;

/**
 * Per-operation state such as the container handle, names, certNo and result objects is kept in
 * fields that the asynchronous network callbacks read and write. applyResult2 and csrResult are
 * reused, so each report overwrites the previous one.
 */
public class CertApplyHandler implements CertApi {
	// 算法名称
	private String asyAlgName;
	private String asyAlgName2;
	// 数据库操作接口
	private CertDao certDao;
	// 证书解析与CSR生成接口
	private CertParser certParser;
	// 标识是否双证书
	private boolean doubleCert;
	// 设备接口
	private DeviceApi deviceApi;
	// 证书操作类型
	private int operationType;
	// 网络请求接口
	private CertNetClient netClient;
	// 申请证书结果
	private ApplyCertResultVo applyResult2;
	// 企业
	private Enterprise enterprise;

	// 用户
	private User user;
	// 生成CSR结果
	private GenCSRResultVo csrResult;
	// 应用名称
	private String appName;
	// 容器名称
	private String containerName;
	// 设备容器句柄
	private Long containerHandle2;

	private String userCode;
	// 设备标识
	private String deviceId;
	private String authFlag;
	private String logTag;
	private long certNo = -1L;

	// 置位时跳过一次PIN更新
	private boolean cacheSkipFlag = false;

	// 导入申请返回的证书及加密密钥，并保存证书
	private void applyCertFromKeyInfo(final String pin2, final String pinType2,
			final String signCert2, final String encCert2,
			EncKeyInfo encKeyInfo, final ApplyUserCertCallBack callBack) {
		// encKeyInfo must not be null; its fields are read before any other step.
		final String encKey = encKeyInfo.getEncKey();
		final String encKeyType = encKeyInfo.getEncKeyType();
		String pfxCertPin = encKeyInfo.getPfxCertPin();

		final ApplyCertResultVo result = new ApplyCertResultVo();
		Logger.e("----------------pin-------------------->", "---------<<"
				+ "******");
		Logger.e("----------------pinType-------------------->", "---------<<"
				+ pinType2);
		Logger.e("----------------signCert-------------------->",
				"---------<<" + signCert2);
		Logger.e("----------------encCert-------------------->",
				"---------<<" + encCert2);
		Logger.e("----------------encKey-------------------->", "---------<<"
				+ "******");
		Logger.e("----------------encKeyType-------------------->",
				"---------<<" + encKeyType);
		// The certificates are parsed here only for logging, but a value that fails to decode or
		// parse still ends the flow with SAR_UNKNOWN_ERR, carrying the exception text, before
		// anything is written to the device.
		try {
			Logger.e("************sm2门限算法申请证书************",
					"*********************************");
			Logger.e("************sm2门限算法返回签名证书************>",
					"---------<<" + signCert2);
			Logger.e("************sm2门限算法返回签名公钥************>",
					"---------<<"
							+ certParser.parseCert(Base64Util.decode(signCert2)).getPublicKey());
			Logger.e("************sm2门限算法返回加密证书************>",
					"---------<<" + encCert2);
			if (encCert2 != null) {
				Logger.e("************sm2门限算法返回加密公钥************>",
						"---------<<"
								+ certParser.parseCert(Base64Util.decode(encCert2)).getPublicKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
			result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc()+"("+e.toString()+")");
			callBack.applyUserCertCallBack(result);
			return;
		}

		Logger.e("----------------isDouble-------------------->",
				"---------<<" + doubleCert);
		Logger.e("----------------alg-------------------->", "---------<<"
				+ asyAlgName2);

		// symAlgId stays 0 when the reply names no symmetric algorithm, and 0 is passed to
		// importEncKeyPair as given.
		int symAlgId = 0;
		Logger.e("----------------symAlg-----1--------------->",
				"---------<<" + encKeyInfo.getSymAlg());
		if (!StringUtils.isEmpty(encKeyInfo.getSymAlg())) {
			symAlgId = AlgorithmConstants
					.getSymmAlgBySymmAlgName(encKeyInfo.getSymAlg());
			Logger.e("----------------symAlg-----2--------------->",
					"---------<<" + symAlgId);
		}

		// A single certificate has no encryption key to import, so only the sign certificate is
		// saved and encCert is null.
		if (!doubleCert) {
			Logger.e("-------->>", "导入单证书");
			// 保存证书
			byte[] signCert = null;
			try {
				signCert = Base64Util.decode(signCert2);
			} catch (Exception e) {
				Logger.e("---内部保存证书--->>", "秘钥保护结构体解base64出错");
				result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc()+"("+"base64异常"+")");
				callBack.applyUserCertCallBack(result);
				return;
			}
			saveUserCert(pin2, pinType2,
					"signleCert",
					signCert, null, callBack);
		} else {
			Logger.e("-------->>", "导入双证书");
			byte[] encPriKeyData, encCert, signCert;
			// resultCode starts at -1, so a double-cert reply whose encKeyType is neither ENC_P7
			// nor ENC_GM with a non-RSA algorithm skips every import and fails at the check below
			// without touching the device.
			int resultCode = -1;
			try {
				// All three values are decoded before any device call, so one bad Base64 value
				// stops the import with nothing imported.
				encPriKeyData = Base64Util.decode(encKey);
				encCert = Base64Util.decode(encCert2);
				signCert = Base64Util.decode(signCert2);
			} catch (Exception e) {
				Logger.e("---内部保存证书--->>", "秘钥保护结构体解base64出错");
				result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				callBack.applyUserCertCallBack(result);
				return;
			}

			// ENC_P7 保护：连同加密证书导入加密密钥
			if ("ENC_P7".equals(encKeyType)) {
				try {
					Logger.e("---申请证书--->>>",
							"内部保存证书子流程，非对称算法："
									+ AlgorithmConstants
											.getAsyAlgByAsyAlgName(asyAlgName)
									+ "---对称算法" + symAlgId + "---PIN:" + "******"
									+ "--containerHandle:" + containerHandle2);
					resultCode = deviceApi.importEncKeyPair(containerHandle2,
							pin2, encCert, encCert.length, encPriKeyData,
							encPriKeyData.length, symAlgId);
					Logger.e("---申请证书--->>>", "内部保存证书子流程，导入加密密钥结果："
							+ resultCode);
				} catch (Exception e) {
					result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
					result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
					callBack.applyUserCertCallBack(result);
					return;
				}
			}
			// 国密方式保护的加密密钥（非RSA算法）
			else if ("ENC_GM".equals(encKeyType)
					&& !(asyAlgName2.equals("RSA"))) {
				Logger.e("---申请证书--->>>", "内部保存证书子流程，导入加密密钥，容器句柄+PIN："
						+ containerHandle2 + "---" + "******");
				resultCode = deviceApi.importEncKey(containerHandle2, pin2,
						encPriKeyData, encPriKeyData.length);
				Logger.e("---申请证书--->>>", "内部保存证书子流程，导入加密密钥结果："
						+ resultCode);
			}
			// A nonzero device result marks the save as failed and returns before saveUserCert, so
			// no certificate is stored for a key that was not imported.
			if (resultCode != 0) {
				setCertSaveFailed();
				result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				callBack.applyUserCertCallBack(result);
				return;

			}

			// 保存证书
			saveUserCert(pin2, pinType2,
					"doubleCert",
					signCert, encCert, callBack);
			// Reaching this line requires resultCode to be 0, so this logs the key-import result;
			// saveUserCert reports its own outcome through callBack.
			Logger.e("---申请证书--->>>", "内部保存证书子流程，保存证书结果：" + resultCode);
		}

	}

	/**
	 * 重新申请机构证书
	 * @param appAuthCodeStr
	 * @param userPinType
	 * @param userPin
	 * @param csrStr
	 * @param callBack
	 */
	private void reapplyEnterpriseCert(String appAuthCodeStr,
			final String userPinType, final String userPin, String csrStr,
			final ReApplyEnterpriseCertCallBack callBack) {
		// Sends an "extend" request for the enterprise. Each outcome calls callBack exactly once,
		// and failures are then written to CertLog with status 2.
		netClient.applyEnterpriseCert(appAuthCodeStr, csrStr, userCode, enterprise,
				deviceId, appName, containerName, "extend",
				new NetResultCallBack() {

					@Override
					public void getSuccessResult(NetResultVo NetResultVo) {
						final String signCert = NetResultVo.getSignCert();
						final String encCert = NetResultVo.getEncCert();
						EncKeyInfo encKeyInfo = new EncKeyInfo();
						encKeyInfo.setEncKey(NetResultVo.getEncKey());
						encKeyInfo.setEncKeyType(NetResultVo.getProtectedType());
						encKeyInfo.setPfxCertPin(NetResultVo.getPfxCertPin());
						encKeyInfo.setSymAlg(NetResultVo.getSymAlg());
						// Long.parseLong throws NumberFormatException on a null or non-numeric
						// certNo; this is outside any catch, so the exception leaves the callback
						// and no result callback is made.
						certNo = Long.parseLong(NetResultVo.getCertNo());
						applyCertFromKeyInfo(userPin, userPinType, signCert,
								encCert, encKeyInfo,
								new ApplyUserCertCallBack() {

									@Override
									public void applyUserCertCallBack(
											ApplyCertResultVo applyCertResultVo) {
										if (ResultCodeConstant.SAR_OK.getResultCode() == applyCertResultVo
												.getResultCode()) {
											// The row gets the new certNo and status 1 only after
											// the import returned SAR_OK. If this update fails,
											// the result is SAR_CERT_SAVE_FAILED even though the
											// key and certificate are already on the device.
											if (!certDao.updateCert(
													appName,
													containerName,
													certNo,
													1,
													"")) {

												applyResult2
														.setResultCode(ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultCode());
												applyResult2
														.setResultDesc(ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultDesc());

												callBack.reApplyEnterpriseCertCallBack(applyResult2);

												CertLog.record(
														appName,
														containerName,
														logTag,
														operationType,
														2,
														ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultCode()
																+ "",
														ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultDesc());
												return;
											}

											// queryApp must return a row for appName, because
											// getApplicationNo is called on the result.
											String applicationNo = certDao.queryApp(
													appName).getApplicationNo();
											Logger.e(
													"------获取数据库中的应用编号---->>",
													"应用编号" + applicationNo);

											applyResult2
													.setResultCode(ResultCodeConstant.SAR_OK
															.getResultCode());
											applyResult2
													.setResultDesc(ResultCodeConstant.SAR_OK
															.getResultDesc());
											applyResult2.setSignCert(signCert);
											applyResult2.setEncCert(encCert);
											applyResult2
													.setApplicationNo(applicationNo);
											callBack.reApplyEnterpriseCertCallBack(applyResult2);

										} else {

											// Any non-OK import result is reported as
											// SAR_CERT_SAVE_FAILED; the code from
											// applyCertFromKeyInfo is not passed on.
											applyResult2
													.setResultCode(ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultCode());
											applyResult2
													.setResultDesc(ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultDesc());

											callBack.reApplyEnterpriseCertCallBack(applyResult2);

											CertLog.record(
													appName,
													containerName,
													logTag,
													operationType,
													2,
													ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultCode()
															+ "",
													ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultDesc());
										}
									}
								});

					}

					@Override
					public void getFailureResult(NetResultVo NetResultVo) {
						ResultVo resultVo = new ResultVo();
						// NET_OPR_FAILURE becomes SAR_CERT_REAPPLY_FAILED, and every other network
						// code is translated by transferSOFResultVo. getResultCode must not be
						// null here, because equals is called on it.
						if (NetResultVo
								.getResultCode()
								.equals(NetResultConstant.NET_OPR_FAILURE
										.getResultCode())) {
							resultVo.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED
									.getResultCode());
							resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED
									.getResultDesc());

						} else {
							resultVo = NetResultConstant
									.transferSOFResultVo(NetResultVo);
						}
						applyResult2.setResultCode(resultVo.getResultCode());
						applyResult2.setResultDesc(resultVo.getResultDesc());

						callBack.reApplyEnterpriseCertCallBack(applyResult2);

						CertLog.record(appName, containerName, logTag,
								operationType,
								2,
								resultVo.getResultCode() + "",
								resultVo.getResultDesc());

					}
				});

	}

	/**
	 * 重新申请个人证书
	 * @param appAuthCodeStr
	 * @param userPinType
	 * @param userPin
	 * @param csrStr
	 * @param callBack
	 */
	private void reapplyUserCert(String appAuthCodeStr,
			final String userPinType, final String userPin, String csrStr,
			final ReApplyUserCertCallBack callBack) {

		netClient.applyUserCert(appAuthCodeStr, csrStr, userCode,
				user, deviceId, appName, containerName, "extend",
				new NetResultCallBack() {

					@Override
					public void getSuccessResult(NetResultVo NetResultVo) {
						final String signCert = NetResultVo.getSignCert();
						final String encCert = NetResultVo.getEncCert();
						EncKeyInfo encKeyInfo = new EncKeyInfo();
						encKeyInfo.setEncKey(NetResultVo.getEncKey());
						encKeyInfo.setEncKeyType(NetResultVo.getProtectedType());
						encKeyInfo.setPfxCertPin(NetResultVo.getPfxCertPin());
						encKeyInfo.setSymAlg(NetResultVo.getSymAlg());
						// Same rule as the enterprise path: a certNo that is null or not numeric
						// throws here and no result callback is made.
						certNo = Long.parseLong(NetResultVo.getCertNo());
						applyCertFromKeyInfo(userPin, userPinType, signCert,
								encCert, encKeyInfo,
								new ApplyUserCertCallBack() {

									@Override
									public void applyUserCertCallBack(
											ApplyCertResultVo applyCertResultVo) {
										if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK
												.getResultCode()) {

											if (certDao.updateCert(
													appName,
													containerName,
													certNo,
													1,
													"")) {

												String applicationNo = certDao
														.queryApp(
																appName)
														.getApplicationNo();
												Logger.e(
														"------获取数据库中的应用编号---->>",
														"应用编号"
																+ applicationNo);

												// At this point the import code equals SAR_OK, so
												// the user path reports the same code as the
												// enterprise path.
												applyResult2
														.setResultCode(applyCertResultVo
																.getResultCode());
												applyResult2
														.setResultDesc(applyCertResultVo
																.getResultDesc());
												applyResult2
														.setSignCert(signCert);
												applyResult2
														.setEncCert(encCert);
												applyResult2
														.setApplicationNo(applicationNo);
												callBack.reApplyUserCertCallBack(applyResult2);
											} else {

												applyResult2
														.setResultCode(ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultCode());
												applyResult2
														.setResultDesc(ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultDesc());
												callBack.reApplyUserCertCallBack(applyResult2);

												CertLog.record(
														appName,
														containerName,
														logTag,
														operationType,
														2,
														ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultCode()
																+ "",
														ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultDesc());
											}

										} else {

											applyResult2
													.setResultCode(ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultCode());
											applyResult2
													.setResultDesc(ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultDesc());
											callBack.reApplyUserCertCallBack(applyResult2);

											CertLog.record(
													appName,
													containerName,
													logTag,
													operationType,
													2,
													ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultCode()
															+ "",
													ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultDesc());
										}
									}
								});

					}

					@Override
					public void getFailureResult(NetResultVo NetResultVo) {
						ResultVo resultVo = new ResultVo();
						if (NetResultVo
								.getResultCode()
								.equals(NetResultConstant.NET_OPR_FAILURE
										.getResultCode())) {
							resultVo.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED
									.getResultCode());
							resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED
									.getResultDesc());

						} else {
							resultVo = NetResultConstant
									.transferSOFResultVo(NetResultVo);
						}
						applyResult2.setResultCode(resultVo.getResultCode());
						applyResult2.setResultDesc(resultVo.getResultDesc());
						callBack.reApplyUserCertCallBack(applyResult2);

						CertLog.record(appName, containerName, logTag,
								operationType,
								2,
								resultVo.getResultCode() + "",
								resultVo.getResultDesc());
					}
				});
	}

	// 生成CSR并通过用户或机构回调返回结果
	private void generateCsr(final String csrDigestStr, final String pin,
			final String certPinType, String msg, byte[] subjectEnd,
			Integer bit, final GenUserCSRCallBack genUserCSRCallBack,
			final GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
		String asyNameByAsyAlgName = AlgorithmConstants
				.getAsyNameByAsyAlgName(asyAlgName);
		int asyAlgByAsyAlgName = AlgorithmConstants
				.getAsyAlgByAsyAlgName(asyAlgName);
		int algId;
		if ("THRESHOLD".equals(asyNameByAsyAlgName)) {
			// THRESHOLD algorithms are passed to genCsr as the fixed id 131328 instead of the id
			// mapped from asyAlgName.
			algId = 131328;
		} else {
			algId = asyAlgByAsyAlgName;
		}

		// A null or empty CSR string counts as generation failure.
		String csrStr = certParser.genCsr(containerHandle2, pin,
				2, subjectEnd, bit, csrDigestStr, algId,
				0);
		String resultCode;
		String resultDesc;
		if (StringUtils.isEmpty(csrStr)) {
			csrResult.setResultCode(ResultCodeConstant.SAR_CSR_GEN_FAILED
					.getResultCode());
			csrResult.setResultDesc(ResultCodeConstant.SAR_CSR_GEN_FAILED
					.getResultDesc());

			// Either callback, both or neither may be given; every non-null one receives the same
			// csrResult.
			if (genUserCSRCallBack != null) {
				genUserCSRCallBack.genUserCSRCallBack(csrResult);
			}
			if (genEnterpriseCSRCallBack != null) {
				genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
			}
			resultCode = ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultCode()
					+ "";
			resultDesc = ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultDesc();
			CertLog.record(appName, containerName, logTag, operationType,
					2, resultCode,
					resultDesc);
		} else {
			String applicationNo = certDao.queryApp(appName)
					.getApplicationNo();
			Logger.e("------获取数据库中的应用编号---->>", "应用编号" + applicationNo);
			csrResult.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
			csrResult.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
			csrResult.setCsr(csrStr);
			csrResult.setApplicationNo(applicationNo);
			if ("THRESHOLD".equals(asyNameByAsyAlgName)) {
				// For THRESHOLD only, the CSR message is stored in the cert row with certNo -1 and
				// status -1 before the callbacks run; a later reapply overwrites the row with the
				// real certNo and status 1.
				certDao.updateCert(appName, containerName, -1L, -1, msg);

			}
			if (genUserCSRCallBack != null) {
				Logger.e("---------->", "生成用户csr回调");
				// user must not be null whenever a user callback is given, because toString is
				// called on it.
				Logger.e("---genKeyPair--->>", "user:" + user.toString());
				genUserCSRCallBack.genUserCSRCallBack(csrResult);
			}
			if (genEnterpriseCSRCallBack != null) {
				genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
			}
			// The PIN is stored only for PIN_TYPE_WITHOUT_CACHE, and only after the callbacks have
			// already been notified.
			if (ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(certPinType)) {
				// The skip flag is consumed once: it is cleared here, so the next successful CSR
				// with this PIN type stores the PIN again.
				if (!cacheSkipFlag) {
					certDao.updatePin(appName, pin);
				} else {
					cacheSkipFlag = false;
				}
			}

			resultCode = ResultCodeConstant.SAR_OK.getResultCode() + "";
			resultDesc = "成功";
			// Success is logged with status 1; every failure path in this class logs status 2.
			CertLog.record(appName, containerName, logTag, operationType,
					1, resultCode,
					resultDesc);
		}

	}

}
