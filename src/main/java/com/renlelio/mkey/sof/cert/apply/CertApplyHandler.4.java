package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.core.component.impl.CertDao;
import com.renlelio.mkey.sof.core.component.impl.CertNetClient;
import com.renlelio.mkey.sof.core.component.impl.CertParser;
import com.renlelio.mkey.sof.core.component.impl.CertStorage;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.NetworkUtils;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;

// Certificate application flow: dispatches enterprise and personal
// applications, checks the PIN type, submits the request to the network
// and stores the returned certificates.
public class CertApplyHandler implements CertApi {

	private Context context; // 上下文
	private String appName; // 应用名
	private String pin; // 应用下令牌的PIN码
	private Long deviceHandle; // 设备句柄
	private String containerName; // 签名证书容器名称
	private String businessType; // 业务类型
	private String algType; // 算法类型
	private String asyAlgName; // 算法名称
	private String asyAlgName2; // 非对称算法名称（RSA/SM2/THRESHOLD）
	/**
	 * -1 means no certificate number has been received yet. A server reply carrying a number
	 * overwrites it.
	 */
	private long certNo = -1; // 证书编号,默认为-1
	private boolean doubleCert = false; // 应用类型是否为双证书
	private int certType; // 证书类型
	private String certApplyNo; // 证书申请编号
	private String logTag; // 写入日志文件中的标识
	private int operationType; // 操作类型
	private int logType; // 写入日志的操作类型
	private int logResult; // 写入日志的操作结果：1成功，2失败
	private Long containerHandle; // 应用句柄
	private Long containerHandle2; // 容器句柄
	private CertDao certDao; // 证书数据库操作对象
	private CertStorage certStore; // 证书存储对象
	private CertParser certParser; // 公钥结构生成对象
	private CertNetClient netClient; // 证书网络请求处理器
	/**
	 * This holds the result code as a hex string, in the same form as the logged codes.
	 */
	private String failureCode; // 结果码
	private String failureDesc; // 结果描述
	private String userCode; // 用户编号
	private ApplyCertResultVo applyResult; // 申请证书操作结果存储对象

	/**
	 * 分发证书申请任务
	 */
	private void dispatchApply(final Enterprise enterprise, final User user,
			final String pin,
			final ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack,
			final ApplyUserCertCallBack applyUserCertCallBack) {
		applyResult = new ApplyCertResultVo();
		Logger.e("获取签名类实例certApplyNO:", certApplyNo + "初始化通过");
		Logger.e("获取签名类实例应用句柄值:", containerHandle + "初始化通过");
		Logger.e("获取签名类实例userCN:", businessType + "初始化通过");
		Logger.e("获取签名类实例algorithm:", asyAlgName + "初始化通过");
		// The container name is built from the apply number, business type and algorithm name for
		// this device, and must be set before the network check because every later log and
		// saveCertState call uses it.
		containerName = BaseSofImpl.buildContainerName(certApplyNo + businessType
				+ asyAlgName, deviceHandle);
		Logger.e("---------->", "进入申请证书流程，容器名：" + containerName);
		Logger.e("---------->", "进入申请证书流程");
		// When offline, the timeout code is returned at once and no validation runs. The callback
		// is picked by which of enterprise or user is non-null. If both or neither are given,
		// nothing is called back.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());
			if (enterprise != null && user == null) {
				applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyResult);
			} else if (enterprise == null && user != null) {
				applyUserCertCallBack.applyUserCertCallBack(applyResult);
			}
			return;
		}
		// 由算法名称取得非对称算法类型
		asyAlgName2 = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
		boolean checkResult = false;
		// 判断传入参数是否都符合规范
		if (enterprise != null && user == null) {
			checkResult = validateEnterpriseParams(enterprise, certType, pin,
					applyEnterpriseCertCallBack);
		} else if (enterprise == null && user != null) {
			Logger.e("---------->", "进入校验参数流程");
			checkResult = validateUserParams(user, certType, pin,
					applyUserCertCallBack);
		} else {
			// With both or neither of enterprise and user given, validation runs with no PIN and
			// no callback, and neither apply branch below can match afterwards.
			checkResult = validateUserParams(user, certType, null, null);
		}
		if (checkResult) {
			if (enterprise != null && user == null) {
				if ("RSA".equals(asyAlgName2)) {
					applyEnterpriseCertByPin(enterprise, pin,
							applyEnterpriseCertCallBack);
				} else if ("SM2".equals(asyAlgName2)) {
					applyEnterpriseCertWithPin(enterprise, pin,
							applyEnterpriseCertCallBack);
				} else if ("THRESHOLD".equals(asyAlgName2)) {
					prepareEnterpriseApply(enterprise, pin,
							applyEnterpriseCertCallBack);
				}
			} else if (enterprise == null && user != null) {
				if ("RSA".equals(asyAlgName2)) {
					checkUserPinAndApply(user, pin, applyUserCertCallBack);
				} else if ("SM2".equals(asyAlgName2)) {
					applyUserCertByPin(user, pin, applyUserCertCallBack);
				} else if ("THRESHOLD".equals(asyAlgName2)) {
					prepareUserApply(user, pin, applyUserCertCallBack);
				}
			}
		}
	}

	// 向证书认证服务器发送网络申请请求
	private void submitApply(
			Enterprise e,
			final User u,
			final String appId,
			final String certContainer,
			final String signInfo,
			final String containerName,
			int sigAlgID,
			final int certType,
			final String certAppLabel,
			final String appName,
			final String cdirPath,
			final String certLabel,
			final int operationType,
			final String organId,
			final ApplyEnterpriseCertCallBack enterpriseCertCallBack,
			final ApplyUserCertCallBack userCertCallBack) {
		// The blob type returned by this query is parsed as a decimal int and passed to
		// buildPubKeyInfo. A non-numeric value throws inside this callback.
		netClient.queryPubKeyBlobType(certLabel,
				new Integer(sigAlgID).intValue(), algType,
				new NetResultCallBack() {
					@Override
					public void getSuccessResult(NetResultVo netResultVo) {// 网络请求成功
						Logger.e("---getPubKeyBlobType---->>",
								"结果：" + netResultVo.getResultCode());
						Logger.e("---getPubKeyBlobType---->>",
								"结果：" + netResultVo.getResultDesc());
						String subject = null;
						// The subject source is chosen by which callback is present, not by e or
						// u, so a user callback must always come with a non-null u.
						if (userCertCallBack != null) {
							subject = buildSubjectString(u, null);
						} else {
							subject = buildSubjectString(null, e);
						}
						byte[] szSignInfo = null;
						try {
							szSignInfo = Base64Util.decode(signInfo);
						} catch (Exception ex) {
						}
						// 第一步：返回公钥结构
						String pubkeyInfo = certParser.buildPubKeyInfo(
								containerHandle2, pin, Integer
										.parseInt(netResultVo
												.getPubKeyBlobType()),
								szSignInfo, szSignInfo.length, subject,
								AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName),
										0);
						Logger.e("----申请证书--->>>", "公钥体结构：" + pubkeyInfo);
						// 向证书认证服务器发送证书申请的请求
						if (e == null && u != null) {// 签发个人证书
							netClient
							.requestUserCert(u,
									containerName,
									sigAlgID,
									certType,
									certAppLabel,
									appName,
									pubkeyInfo,
									certLabel,
									operationType,
									organId,
									new NetResultCallBack() {
										@Override
										public void getSuccessResult(
												NetResultVo netResultVo) {
											// 保存 encCert + signCert + encKey
											String signCert = netResultVo
													.getSignCert();
											String encCert = netResultVo
													.getEncCert();
											EncKeyInfo encKeyInfo = new EncKeyInfo();
											encKeyInfo.setEncKey(netResultVo
													.getEncKey());
											encKeyInfo
													.setEncKeyType(netResultVo
															.getProtectedType());
											encKeyInfo
													.setPfxCertPin(netResultVo
															.getPfxCertPin());
											encKeyInfo
													.setSymAlg(netResultVo
															.getSymAlg());
											// Only a non-empty certificate number leads on to
											// storing the certificates. Without one, this callback
											// ends with no reply.
											if (!StringUtils
													.isEmpty(netResultVo
															.getCertNo())) {
												certNo = Long
														.parseLong(netResultVo
																.getCertNo());
												applyCertFromKeyInfo(
														appId,
														certContainer,
														signCert,
														encCert,
														encKeyInfo,
														new ApplyUserCertCallBack() {
															@Override
															public void applyUserCertCallBack(
																	ApplyCertResultVo applyCertResultVo) {
																// 向证书认证服务器申请证书成功
																if (applyCertResultVo
																		.getResultCode() == ResultCodeConstant.SAR_OK
																		.getResultCode()
																		&& (certDao
																				.saveCertState(
																						appName,
																						containerName,
																						certNo,
																						1,
																						""))) {
																	String applicationNo = certDao
																			.getAppInfo(
																					appName)
																			.getApplicationNo();
																	Logger.e(
																			"------获取数据库中的应用编号---->>",
																			"应用编号"
																					+ applicationNo);
																	logResult = 1;
																	// Result codes written to the log are in hex here,
																	// so a code of 255 becomes "ff".
																	failureCode = Integer
																			.toString(
																					ResultCodeConstant.SAR_OK
																							.getResultCode(),
																					16);
																	failureDesc = ResultCodeConstant.SAR_OK
																			.getResultDesc();
																	applyCertResultVo
																			.setEncCert(encCert);
																	applyCertResultVo
																			.setSignCert(signCert);
																	applyCertResultVo
																			.setApplicationNo(applicationNo);
																	applyCertResultVo
																			.setResultCode(ResultCodeConstant.SAR_OK
																					.getResultCode());
																	applyCertResultVo
																			.setResultDesc(ResultCodeConstant.SAR_OK
																					.getResultDesc());
																	// 返回数据
																	userCertCallBack
																			.applyUserCertCallBack(applyCertResultVo);
																} else {
																	// 向证书认证服务器申请证书失败
																	logResult = 2;
																	failureCode = Integer
																			.toString(
																					ResultCodeConstant.SAR_CERT_APPLY_FAILED
																							.getResultCode(),
																					16);
																	failureDesc = ResultCodeConstant.SAR_CERT_APPLY_FAILED
																			.getResultDesc();
																	applyCertResultVo
																			.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED
																					.getResultCode());
																	applyCertResultVo
																			.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED
																					.getResultDesc());
																	// 返回数据
																	userCertCallBack
																			.applyUserCertCallBack(applyCertResultVo);
																	// Only the failure branch writes a log entry. The
																	// success branch sets logResult and failureCode but
																	// writes nothing.
																	CertLog.writeLog(
																			appName,
																			containerName,
																			logTag,
																			logType,
																			logResult,
																			failureCode,
																			failureDesc);
																}
															}
														});
											}
										}

										@Override
										public void getFailureResult(
												NetResultVo netResultVo) {
											// The hex failure code goes only to the log. The
											// caller gets the network result translated by
											// transferSOFResultVo.
											logResult = 2;
											failureCode = Integer
													.toString(
															ResultCodeConstant.SAR_CERT_APPLY_FAILED
																	.getResultCode(),
															16);
											failureDesc = ResultCodeConstant.SAR_CERT_APPLY_FAILED
													.getResultDesc();
											Logger.e("------申请证书失败-1---->>",
													"结果："
															+ netResultVo
																	.getResultCode());
											ResultVo tempResultVo = NetResultConstant
													.transferSOFResultVo(netResultVo);
											// This reuses the shared applyResult created in
											// dispatchApply, not a fresh object.
											applyResult
													.setResultCode(tempResultVo
															.getResultCode());
											applyResult
													.setResultDesc(tempResultVo
															.getResultDesc());
											Logger.e("------申请证书失败-2---->>",
													"结果："
															+ tempResultVo.getResultDesc());
											userCertCallBack
													.applyUserCertCallBack(applyResult);
											CertLog.writeLog(appName, containerName,
													logTag, logType,
													logResult, failureCode,
													failureDesc);
										}
									});
						} else if (e != null && u == null) {
							netClient
							.requestEnterpriseCert(e,
									signInfo,
									containerName,
									String.valueOf(sigAlgID),
									certType,
									certAppLabel,
									appName,
									certLabel,
									operationType,
									organId,
									new NetResultCallBack() {
										@Override
										public void getSuccessResult(
												NetResultVo netResultVo) {
											// 保存 encCert + signCert + encKey
											String signCert = netResultVo
													.getSignCert();
											String encCert = netResultVo
													.getEncCert();
											if (!StringUtils
													.isEmpty(netResultVo
															.getCertNo())) {
												certNo = Long
														.parseLong(netResultVo
																.getCertNo());
												EncKeyInfo encKeyInfo = new EncKeyInfo();
												encKeyInfo
														.setEncKey(netResultVo
																.getEncKey());
												encKeyInfo
														.setEncKeyType(netResultVo
																.getProtectedType());
												encKeyInfo
														.setPfxCertPin(netResultVo
																.getPfxCertPin());
												encKeyInfo
														.setSymAlg(netResultVo
																.getSymAlg());
												applyCertFromKeyInfo(
														appId,
														certContainer,
														signCert,
														encCert,
														encKeyInfo,
														new ApplyUserCertCallBack() {
															@Override
															public void applyUserCertCallBack(
																	ApplyCertResultVo applyCertResultVo) {
																if (applyCertResultVo
																		.getResultCode() == ResultCodeConstant.SAR_OK
																		.getResultCode()
																		&& (certDao
																				.saveCertState(
																						appName,
																						containerName,
																						certNo,
																						1,
																						""))) {
																	String applicationNo = certDao
																			.getAppInfo(
																					appName)
																			.getApplicationNo();
																	Logger.e(
																			"------获取数据库中的应用编号---->>",
																			"应用编号"
																					+ applicationNo);
																	logResult = 1;
																	failureCode = Integer
																			.toString(
																					ResultCodeConstant.SAR_OK
																							.getResultCode(),
																					16);
																	failureDesc = ResultCodeConstant.SAR_OK
																			.getResultDesc();
																	applyCertResultVo
																			.setEncCert(encCert);
																	applyCertResultVo
																			.setSignCert(signCert);
																	applyCertResultVo
																			.setApplicationNo(applicationNo);
																	applyCertResultVo
																			.setResultCode(ResultCodeConstant.SAR_OK
																					.getResultCode());
																	applyCertResultVo
																			.setResultDesc(ResultCodeConstant.SAR_OK
																					.getResultDesc());
																	// 返回数据
																	enterpriseCertCallBack
																			.applyEnterpriseCertCallBack(applyCertResultVo);
																} else {
																	logResult = 2;
																	failureCode = Integer
																			.toString(
																					ResultCodeConstant.SAR_CERT_APPLY_FAILED
																							.getResultCode(),
																					16);
																	failureDesc = ResultCodeConstant.SAR_CERT_APPLY_FAILED
																			.getResultDesc();
																	applyCertResultVo
																			.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED
																					.getResultCode());
																	applyCertResultVo
																			.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED
																					.getResultDesc());
																	// 返回数据
																	enterpriseCertCallBack
																			.applyEnterpriseCertCallBack(applyCertResultVo);
																	CertLog.writeLog(
																			appName,
																			containerName,
																			logTag,
																			logType,
																			logResult,
																			failureCode,
																			failureDesc);
																}
															}
														});
											}
										}

										@Override
										public void getFailureResult(
												NetResultVo netResultVo) {
											ResultVo tempResultVo = NetResultConstant
													.transferSOFResultVo(netResultVo);
											applyResult
													.setResultCode(tempResultVo
															.getResultCode());
											applyResult
													.setResultDesc(tempResultVo
															.getResultDesc());
											enterpriseCertCallBack
													.applyEnterpriseCertCallBack(applyResult);
											// Unlike the personal branch, this logs the translated
											// result code in decimal together with its
											// description.
											CertLog.writeLog(
													appName,
													containerName,
													logTag,
													logType,
													2,
													String.valueOf(tempResultVo
															.getResultCode()),
													tempResultVo
															.getResultDesc());
										}
									});
						}
					}

					@Override
					public void getFailureResult(NetResultVo netResultVo) {
						ApplyCertResultVo failureResult = new ApplyCertResultVo();
						ResultVo tempResultVo = NetResultConstant
								.transferSOFResultVo(netResultVo);
						failureResult.setResultCode(tempResultVo
								.getResultCode());
						failureResult.setResultDesc(tempResultVo
								.getResultDesc());
						// A null user callback means an enterprise request, so the enterprise
						// callback must not be null here.
						if (userCertCallBack == null) {
							enterpriseCertCallBack
									.applyEnterpriseCertCallBack(failureResult);
						} else {
							userCertCallBack
									.applyUserCertCallBack(failureResult);
						}
						// The log records the generic apply-failed code in decimal, not the code
						// the network returned.
						CertLog.writeLog(appName, containerName, logTag, logType, 2,
								String.valueOf(ResultCodeConstant.SAR_CERT_APPLY_FAILED
										.getResultCode()),
								ResultCodeConstant.SAR_CERT_APPLY_FAILED
										.getResultDesc());
					}
				});
	}

	/**
	 * PIN为缓存类型常量或非空时开始申请企业证书
	 */
	private void prepareEnterpriseApply(Enterprise e, String pin,
			ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
		// operationType 3 must be set before checkApplyCert reads it. A null or empty PIN is
		// accepted only if it equals one of the two cache-type constants. Otherwise the method
		// returns without calling back.
		operationType = 3;
		if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pin)
				|| ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pin)
				|| !StringUtils.isEmpty(pin)) {
			// 开始申请证书的操作
			checkApplyCert(pin, applyEnterpriseCertCallBack, null);
		}
	}

	/**
	 * This is the personal counterpart of prepareEnterpriseApply, with the same PIN rule and
	 * operationType 3.
	 */
	private void prepareUserApply(User u, String pin,
			ApplyUserCertCallBack applyUserCertCallBack) {
		operationType = 3;
		if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pin)
				|| ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pin)
				|| !StringUtils.isEmpty(pin)) {
			// 开始申请证书的操作
			checkApplyCert(pin, null, applyUserCertCallBack);
		}
	}

	/**
	 * Fetches a certificate already issued for userCode and containerName and stores it locally.
	 * The app record for appName must exist in the database, because its application number is
	 * read before the request.
	 */
	private void applyUserCert(final ApplyUserCertCallBack applyUserCertCallBack) {
		final ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
		String applicationNo = certDao.getAppInfo(appName).getApplicationNo();
		Logger.e("---申请个人证书--->>>", "应用编号" + applicationNo);
		netClient.queryUserCert(userCode,
				applicationNo,
				containerName, new NetResultCallBack() {
					@Override
					public void getSuccessResult(NetResultVo netResultVo) {
						final String signCertBase64 = netResultVo.getSignCert();
						final String encCertBase64 = netResultVo.getEncCert();
						byte[] signCertBytes = null;
						byte[] encCertBytes = null;
						// A missing sign certificate returns SAR_CERT_NOT_EXIST with no
						// description set and writes no log entry.
						if (signCertBase64 == null || signCertBase64.length() == 0) {
							applyCertResultVo
									.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
							applyUserCertCallBack
									.applyUserCertCallBack(applyCertResultVo);
							return;
						}
						try {
							signCertBytes = Base64Util.decode(signCertBase64);
							encCertBytes = Base64Util.decode(encCertBase64);
						} catch (Exception e2) {
							applyCertResultVo
									.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR
											.getResultCode());
							applyCertResultVo
									.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR
											.getResultDesc());
							applyUserCertCallBack
									.applyUserCertCallBack(applyCertResultVo);
							CertLog.writeLog(appName, containerName, logTag, logType, 2,
									String.valueOf(applyCertResultVo
											.getResultCode()), applyCertResultVo
											.getResultDesc());
							return;
						}
						// The label is passed to saveUserCert spelled exactly as written, so both
						// values must match what saveUserCert compares against.
						String certType = null;
						if (doubleCert) {
							certType = "doubleCert";
						} else {
							certType = "signleCert";
						}
						// Without a number in the response, certNo keeps its earlier value (-1 by
						// default), and that value is what saveCertState records.
						if (!StringUtils
								.isEmpty(netResultVo
										.getCertNo())) {
							certNo = Long
									.parseLong(netResultVo
											.getCertNo());
						}
						saveUserCert("", "", certType, signCertBytes, encCertBytes,
								new ApplyUserCertCallBack() {
									@Override
									public void applyUserCertCallBack(
											ApplyCertResultVo applyCertResultVo) {
										Logger.e("----内部保存证书---->>", "结果：" + applyCertResultVo.getResultCode());
										// saveUserCert reuses the parameter name
										// applyCertResultVo, which hides the outer result object.
										// This branch fills and returns the inner one.
										if (ResultCodeConstant.SAR_OK
												.getResultCode() == applyCertResultVo
												.getResultCode()) {
											applyCertResultVo.setEncCert(encCertBase64);
											applyCertResultVo.setSignCert(signCertBase64);
											applyCertResultVo
													.setResultCode(ResultCodeConstant.SAR_OK
															.getResultCode());
											applyCertResultVo
													.setResultDesc(ResultCodeConstant.SAR_OK
															.getResultDesc());
											// The boolean from saveCertState is ignored here,
											// unlike in submitApply, so an OK reply does not prove
											// the state row was written.
											certDao.saveCertState(appName, containerName, certNo, 1, "");
											Logger.e("----内部保存证书---->>", "1");
										} else {
											Logger.e("----内部保存证书---->>", "2");
											// Any local save failure is reported as
											// SAR_CERT_DELAY_FAILED, whatever code saveUserCert
											// gave.
											applyCertResultVo
													.setResultCode(
															ResultCodeConstant.SAR_CERT_DELAY_FAILED
																	.getResultCode());
											applyCertResultVo
													.setResultDesc(
															ResultCodeConstant.SAR_CERT_DELAY_FAILED
																	.getResultDesc());
											CertLog.writeLog(
													appName,
													containerName,
													logTag,
													logType,
													2,
													String.valueOf(
															ResultCodeConstant.SAR_CERT_DELAY_FAILED
																	.getResultCode()),
													ResultCodeConstant.SAR_CERT_DELAY_FAILED
															.getResultDesc());
										}
										Logger.e("----内部保存证书---->>", "3");
										applyUserCertCallBack
												.applyUserCertCallBack(applyCertResultVo);
									}
								});
					}

					@Override
					public void getFailureResult(
							NetResultVo netResultVo) {
						// The network's own failure code is replaced by the generic apply-failed
						// code here, while submitApply translates it with transferSOFResultVo.
						applyCertResultVo
								.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED
										.getResultCode());
						applyCertResultVo
								.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED
										.getResultDesc());
						applyUserCertCallBack
								.applyUserCertCallBack(applyCertResultVo);
						CertLog.writeLog(appName, containerName, logTag,
								logType, 2,
								String.valueOf(applyCertResultVo
										.getResultCode()),
								applyCertResultVo.getResultDesc());
					}
				});
	}

}
