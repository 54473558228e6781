package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.activity.CheckWhiteListActivity;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.core.sdk.base.SofSingleton;
import com.renlelio.mkey.sof.core.service.base.CertDao;
import com.renlelio.mkey.sof.core.service.base.CertNetClient;
import com.renlelio.mkey.sof.core.service.base.CertParser;
import com.renlelio.mkey.sof.core.service.base.CertStorage;
import com.renlelio.mkey.sof.core.service.base.DeviceApi;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.WhiteListInfo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.NetworkUtils;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Applies for, updates, reissues and changes the status of user and enterprise certificates.
 * Results go through caller callbacks. Per-operation state is kept in fields, so one instance
 * serves one operation at a time.
 */
public class CertApplyHandler implements CertApi {

	/** 日志Tag */
	private String logTag;

	private int certType;

	/**
	 * This field is read again inside the network callbacks when they write the log. A call
	 * started in between changes the operation type recorded for an earlier one.
	 */
	private int operationType;

	/** 应用名称 */
	private String appName;

	/** 容器名称 */
	private String containerName;

	/** 错误码 */
	private String failureCode;

	/** 错误值 */
	private String failureDesc;

	/** 算法名称 */
	private String algType;

	/** SDK上下文 */
	private Context context;

	/** 用户编号 */
	private String userCode;

	/** 手机设备号 */
	private String deviceId;

	/** pin */
	private String pin;

	/** 容器句柄 */
	private Long containerHandle;

	/**
	 * Container handle for the certificate export in updateCertStatus, kept apart from
	 * containerHandle.
	 */
	private Long containerHandle2;

	private String certApplyNo;

	/** 企业信息 */
	private Enterprise enterprise;

	/** 申请证书结果对象 */
	private ApplyCertResultVo applyResult;

	/** 用户信息 */
	private User user;

	private CertDao certDao;
	private CertNetClient certNet;
	private CertStorage certStore;
	private DeviceApi pbapi;
	private DeviceInfoStore pinManager;
	private WhiteListInfo whiteListInfo;
	private CertParser certParser;

	private String symStoreContainer;

	/**
	 * 功能描述：证书状态更新
	 * @param certStatus 证书状态
	 * @param reason 原因
	 * @param certStatCallBack 回调对象
	 */
	@Override
	public void updateCertStatus(final long certStatus, String reason,
			final UpdateCertStatusCallBack certStatCallBack) {
		operationType = OperationConstant.UPDATE_CERT_STATUS;
		final ResultVo result = new ResultVo();
		final int finalStatus;

		Logger.e("---------入参校验-------->", "...." + certStatus);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("certStatus", certStatus);
		map.put("updateCertStatusCallBack", certStatCallBack);

		ResultVo resultVo = StringUtils.checkParams(map);

		// A failed parameter check is reported through the callback straight away, and no log
		// entry is saved for it.
		if (resultVo.getResultCode() != ResultCodeConstant.SAR_OK
				.getResultCode()) {
			certStatCallBack.updateCertStatusCallBack(resultVo);
			return;
		}

		// 将入参状态转换为上报服务端的状态值
		if (certStatus == 1) {
			finalStatus = 20;

		} else if (certStatus == 2) {
			finalStatus = 30;

		} else {
			finalStatus = 10;

		}

		// The certificate must exist locally before anything is exported or sent. Otherwise the
		// result is SAR_CERT_NOT_EXIST.
		boolean isExitFile = certDao.hasCert(appName, containerName);
		Logger.e("---------判断容器、证书结果-------->", "...." + isExitFile);

		if (isExitFile) {

			// 导出签名证书
			byte[] sigCert = new byte[1024];
			Integer sigcertLen2 = 222;
			// The signing certificate is read from the container behind containerHandle2. The
			// deletion later uses containerHandle, which is set through setContainerId.
			int invaldExpCert = pbapi.exportCertificate(containerHandle2, true, sigCert,
					sigcertLen2);
			Logger.e("-----------导出数字证书结果---------->", "..." + invaldExpCert);

			if (invaldExpCert == 0) {
				// The copy length comes from sigcertLen2 as held in this method, which is 222. So
				// actualCert is the first 222 bytes of the 1024-byte buffer.
				byte[] actualCert = new byte[sigcertLen2];
				System.arraycopy(sigCert, 0, actualCert, 0, sigcertLen2);
				Logger.e("--------导出的签名证书------------>",
						Arrays.toString(actualCert));

				CertInfo certInfo = certParser.parseCert(actualCert);

				Logger.e("-----------certInfo.getSerial---------->", "..."
						+ certInfo.getSerial());

				// A parsed certificate without a serial number is reported as an unknown error,
				// and the status is never sent to the server.
				if (StringUtils.isEmpty(certInfo.getSerial())) {
					result
							.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR
									.getResultCode());
					result
							.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR
									.getResultDesc());
					certStatCallBack.updateCertStatusCallBack(result);

					CertLog
							.saveLog(
									appName,
									containerName,
									logTag,
									operationType,
									2,
									Integer
											.toString(
													ResultCodeConstant.SAR_UNKNOWN_ERR
															.getResultCode(),
													16),
									ResultCodeConstant.SAR_UNKNOWN_ERR
											.getResultDesc());
					return;
				}

				// Falls back to certificate number 1 when no container record exists for this app
				// and container name.
				long certNo = 1;
				ContainerInfo deviceInfo = certDao.getContainerInfo(appName,
						containerName);
				if (deviceInfo != null) {
					certNo = deviceInfo.getCertNo();
				}

				Logger.e("----------证书编号----------->", "....." + certNo);

				certNet.updateCertStatus(containerName, appName, deviceId, certNo, userCode,
						finalStatus, new NetResultCallBack() {
							@Override
							public void getFailureResult(
									NetResultVo netResultVo) {
								ResultVo errorRet = NetResultConstant
										.transferSOFResultVo(netResultVo);
								// The network failure code is stored as a decimal string. The
								// other log calls in this method write their codes in base 16.
								failureCode = errorRet.getResultCode() + "";
								failureDesc = errorRet.getResultDesc();
								certStatCallBack
										.updateCertStatusCallBack(errorRet);
								CertLog
										.saveLog(
												appName,
												containerName,
												logTag,
												operationType,
												2,
												failureCode, failureDesc);

							}

							@Override
							public void getSuccessResult(
									NetResultVo netResultVo) {
								// Only for status 10, the container is deleted through
								// containerHandle, and then its database record is removed. The
								// caller's callback runs only when deleteContainer returns 0.
								// Either way, the success log below is still saved.
								if (finalStatus == 10) {
									int deleteRet = pbapi
											.deleteContainer(containerHandle,
													containerName);

									if (deleteRet == 0) {
										Logger.e(
												"-----删除数据库结果----->>",
												"..." + certDao.deleteContainerRecord(
														appName, containerName));

										result
												.setResultCode(ResultCodeConstant.SAR_OK
														.getResultCode());
										result
												.setResultDesc(ResultCodeConstant.SAR_OK
														.getResultDesc());
										certStatCallBack
												.updateCertStatusCallBack(result);

									}

								} else {
									result
											.setResultCode(ResultCodeConstant.SAR_OK
													.getResultCode());
									result
											.setResultDesc(ResultCodeConstant.SAR_OK
													.getResultDesc());
									certStatCallBack
											.updateCertStatusCallBack(result);
								}
								CertLog
										.saveLog(
												appName,
												containerName,
												logTag,
												operationType,
												1,
												Integer
														.toString(
																ResultCodeConstant.SAR_OK
																		.getResultCode(),
																16),
												ResultCodeConstant.SAR_OK
														.getResultDesc());
							}
						});

			} else { // 导出证书失败

				result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR
						.getResultCode());
				result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR
						.getResultDesc());
				certStatCallBack.updateCertStatusCallBack(result);

				CertLog
						.saveLog(
								appName,
								containerName,
								logTag,
								operationType,
								2,
								Integer
										.toString(
												ResultCodeConstant.SAR_UNKNOWN_ERR
														.getResultCode(),
												16),
								ResultCodeConstant.SAR_UNKNOWN_ERR
										.getResultDesc());

			}

		} else {

			resultVo.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST
					.getResultCode());
			resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST
					.getResultDesc());
			certStatCallBack.updateCertStatusCallBack(resultVo);

			CertLog
					.saveLog(
							appName,
							containerName,
							logTag,
							operationType,
							2,
							Integer
									.toString(
											ResultCodeConstant.SAR_CERT_NOT_EXIST
													.getResultCode(), 16),
							ResultCodeConstant.SAR_CERT_NOT_EXIST
									.getResultDesc());
		}

	}

	/**
	 * 功能描述：初始化上下文
	 * @param context 上下文
	 */
	@Override
	public void init(Context context) {
		// This context is used later for the network checks in the update methods, so init must
		// run before them.
		this.context = context;

		// The device info store is taken from the shared SDK singleton rather than created per
		// handler.
		this.pinManager = SofSingleton.getInstance().getDeviceInfoStore();

	}

	@Override
	public void checkWhiteList(Context context,
			final CheckWhiteListCallBack checkWhiteListCallBack) {

		whiteListInfo = new WhiteListInfo();

		// The callback is handed to the activity through a static field, so the activity can
		// report to the same caller. A later call overwrites it.
		CheckWhiteListActivity.checkWhiteListCallBack = checkWhiteListCallBack;

		certStore.showPhoneInput(context, new WhiteListPhoneCallBack() {

			@Override
			public void whiteListPhoneCallBack(final Context context,

			WhiteListInfo whiteListInfo) {

				// The countdown starts before the code request is sent, so it runs even when
				// sending fails.
				CheckWhiteListActivity.startCountDown();

				final String phone = whiteListInfo.getPhone();

				certNet.sendVerificationCode(userCode, phone, new NetResultCallBack() {
					@Override
					public void getFailureResult(NetResultVo netResultVo) {
						ResultVo errorRet = NetResultConstant
								.transferSOFResultVo(netResultVo);
						checkWhiteListCallBack.checkWhiteListCallBack(errorRet);

					}

					@Override
					public void getSuccessResult(NetResultVo netResultVo) {
						// The code input field takes focus only after the server confirms the code
						// was sent.
						CheckWhiteListActivity.edit_auth
								.setFocusableInTouchMode(true);

						CheckWhiteListActivity.edit_auth.setFocusable(true);

						CheckWhiteListActivity.edit_auth.requestFocus();

						certStore.showVerificationCodeInput(context,
								new VertificationCodeBack() {

									@Override
									public void vertificationCodeBack(
											final Context context,

											WhiteListInfo whiteListInfo) {
										final String auth = whiteListInfo
												.getAuth();
										// The phone number captured in the first step is reused
										// here, so the code is checked against the same number it
										// was sent to.
										certNet.checkVerificationCode(userCode, phone, auth,
												new NetResultCallBack() {
													@Override
													public void getFailureResult(
															NetResultVo netResultVo2) {
														ResultVo errorRet = NetResultConstant
																.transferSOFResultVo(netResultVo2);
														checkWhiteListCallBack
																.checkWhiteListCallBack(errorRet);

													}

													@Override
													public void getSuccessResult(
															NetResultVo netResultVo2) {
														ResultVo checkWhiteList = new ResultVo();

														// Only a check mark equal to ADOPT counts as
														// passing, and only then is the activity closed. Any
														// other mark is reported as SAR_USER_ID_ILLEGAL and
														// leaves the activity open.
														if (netResultVo2
																.getCheckMark()
																.equals(
																		ParamConstant.ADOPT)) {

															checkWhiteList
																	.setResultCode(ResultCodeConstant.SAR_OK
																			.getResultCode());
															checkWhiteList
																	.setResultDesc(ResultCodeConstant.SAR_OK
																			.getResultDesc());

															CheckWhiteListActivity
																	.closeActivity();

														} else {

															checkWhiteList
																	.setResultCode(ResultCodeConstant.SAR_USER_ID_ILLEGAL
																			.getResultCode());
															checkWhiteList
																	.setResultDesc(ResultCodeConstant.SAR_USER_ID_ILLEGAL
																			.getResultDesc());

														}

														checkWhiteListCallBack
																.checkWhiteListCallBack(checkWhiteList);
													}

												});
									}
								});
					}
				});
			}
		});
	}

    @Override
    public void applyEnterpriseCert(Enterprise enterprise, int certType,
			String algType,
			ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
		this.certType = certType;
		operationType = OperationConstant.APPLY_ENTERPRISE_CERT;
		this.enterprise = enterprise;
		this.algType = algType;
        // The user is cleared so that stale user data from an earlier call cannot mix into an
        // enterprise application.
        this.user = null;
		// The constant goes in the pin slot, while the WithPin variants pass the caller's pin.
		// Only the enterprise callback is given, and the user slot stays null.
		dispatchApply(enterprise, null, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE,
				applyEnterpriseCertCallBack, null);
	}

	@Override
	public void genEnterpriseCSR(Enterprise enterprise,
			GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
		genEnterpriseCsr(enterprise, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE,
				genEnterpriseCSRCallBack);
	}

    @Override
    public void applyEnterpriseCertWithPin(Enterprise enterprise, String pin,
			int certType, String algType, ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
		this.certType=certType;
		operationType = OperationConstant.APPLY_ENTERPRISE_CERT;
		this.enterprise = enterprise;
		this.algType=algType;
        this.user = null;
		dispatchApply(enterprise,null,pin, applyEnterpriseCertCallBack, null);

	}

	@Override
	public void genEnterpriseCSRWithPin(Enterprise enterprise, String pin,
			GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
		genEnterpriseCsr(enterprise, pin, genEnterpriseCSRCallBack);
	}

	@Override
	public void updateEnterpriseInfo(Enterprise enterprise,
			String certApplyNo,
			UpdateEntInfoCallBack updateEntInfoCallBack) {
		applyResult = new ApplyCertResultVo();
		// Network availability is checked before the parameters, so with no network the caller
		// gets SAR_NET_CONNECT_TIMEOUT even for invalid input.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultDesc());
			updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ent", enterprise);
		map.put("updateEntInfoCallBack", updateEntInfoCallBack);
		ResultVo resultVo = StringUtils.checkParams(map);
		if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK
				.getResultCode()) {
			this.enterprise = enterprise;
			operationType = OperationConstant.UPDATE_ENTERPRISE_INFO;
			// false selects the enterprise path of updateCertInfo, and only the enterprise
			// callback is passed.
			updateCertInfo(false, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, null,updateEntInfoCallBack);
		} else {
			applyResult.setResultCode(resultVo.getResultCode());
			applyResult.setResultDesc(resultVo.getResultDesc());
			updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
			return;
		}
	}

	@Override
	public void reissueEnterpriseCert(Enterprise enterprise,
			String certApplyNo,
			String reason,
			ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack) {
		Logger.e("---补办企业--->>", "补办弹pin不缓存");
		this.operationType = OperationConstant.REISSUE_ENTERPRISE_CERT;

		reApplyCert(certApplyNo, null, enterprise,
				ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, null,
				reApplyEnterpriseCertCallBack);

	}

	@Override
	public void updateEnterpriseInfoWithPin(Enterprise enterprise,
			String pin, String certApplyNo,
			UpdateEntInfoCallBack updateEntInfoCallBack) {
		applyResult = new ApplyCertResultVo();
		if (!NetworkUtils.isNetworkAvailable(context)) {
			applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultDesc());
			updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ent", enterprise);
		map.put("pin", pin);
		map.put("updateEntInfoCallBack", updateEntInfoCallBack);
		ResultVo resultVo = StringUtils.checkParams(map);
		if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK
				.getResultCode()) {
			// The pin is stored only after validation passes, so a rejected call leaves the
			// earlier pin in place.
			this.pin = pin;
			this.enterprise = enterprise;
			operationType = OperationConstant.UPDATE_ENTERPRISE_INFO;
			updateCertInfo(false, pin, null,updateEntInfoCallBack);
		} else {
			applyResult.setResultCode(resultVo.getResultCode());
			applyResult.setResultDesc(resultVo.getResultDesc());
			updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
			return;
		}
	}

	@Override
	public void reissueEnterpriseCertWithPin(Enterprise enterprise,
			String pin, String certApplyNo,
			String reason,
			ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack) {
		Logger.e("---补办企业--->>", "补办传pin不缓存");
		this.operationType = OperationConstant.REISSUE_ENTERPRISE_CERT;
		reApplyCert(certApplyNo, null, enterprise, pin, null,
				reApplyEnterpriseCertCallBack);

	}

    @Override
    public void applyUserCert(User user, int certType, String algType,
                              ApplyUserCertCallBack applyUserCertCallBack) {
        // A null user throws NullPointerException here, before any field is changed.
        user.toString();
        this.user = user;
        // The enterprise is cleared so that only the user data reaches dispatchApply.
        this.enterprise = null;
        this.certType = certType;
        this.algType = algType;
        operationType = OperationConstant.APPLY_USER_CERT;
        dispatchApply(null, user, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, null, applyUserCertCallBack);
    }

	@Override
	public void genUserCSR(User user, GenUserCSRCallBack genUserCSRCallBack) {
		generateUserCsr(user, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, genUserCSRCallBack);
	}

	@Override
	public void applyUserCertWithPin(User user, String pin, int certType,
			String algType,
			ApplyUserCertCallBack applyUserCertCallBack) {
		this.user = user;
		this.enterprise = null;
		this.certType = certType;
		this.algType = algType;
		operationType = OperationConstant.APPLY_USER_CERT;
		dispatchApply(null, user, pin, null, applyUserCertCallBack);

	}

	@Override
	public void genUserCSRWithPin(User user, String pin,
			GenUserCSRCallBack genUserCSRCallBack) {
		generateUserCsr(user, pin, genUserCSRCallBack);
	}

    @Override
    public void updateUserInfo(User user, String certApplyNo, UpdateUserInfoCallBack updateUserInfoCallBack) {
        applyResult = new ApplyCertResultVo();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
            applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());
            updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user", user);
        map.put("updateUserInfoCallBack", updateUserInfoCallBack);
        ResultVo resultVo = StringUtils.checkParams(map);
        if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            this.user = user;
            operationType = OperationConstant.UPDATE_USER_INFO;
            // true selects the user path of updateCertInfo, and the user callback goes in the
            // first callback slot.
            updateCertInfo(true, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, updateUserInfoCallBack, null);
        } else {
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
            return;
        }
    }

	@Override
	public void reissueUserCert(User user, String certApplyNo,
			String reason,
			ReApplyUserCertCallBack reApplyUserCertCallBack) {
		Logger.e("---补办个人--->>", "补办弹pin不缓存");
		this.operationType = OperationConstant.REISSUE_USER_CERT;
		// The user callback fills the first callback slot and the enterprise slot stays null. The
		// enterprise reissue methods do the reverse.
		reApplyCert(certApplyNo, user, null, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE,
				reApplyUserCertCallBack, null);

	}

	@Override
	public void updateUserInfoWithPin(User user,
									  String pin, String certApplyNo,
									  UpdateUserInfoCallBack updateUserInfoCallBack) {
		applyResult = new ApplyCertResultVo();
		if (!NetworkUtils.isNetworkAvailable(context)) {
			applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultDesc());
			updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", user);
		map.put("pin", pin);
		map.put("updateUserInfoCallBack", updateUserInfoCallBack);
		ResultVo resultVo = StringUtils.checkParams(map);
		if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK
				.getResultCode()) {
			this.pin = pin;
			this.user = user;
			operationType = OperationConstant.UPDATE_USER_INFO;
			updateCertInfo(true, pin, updateUserInfoCallBack, null);
		} else {
			applyResult.setResultCode(resultVo.getResultCode());
			applyResult.setResultDesc(resultVo.getResultDesc());
			updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
			return;
		}
	}

	@Override
	public void reissueUserCertWithPin(User user, String pin,
			String certApplyNo, String reason,
			ReApplyUserCertCallBack reApplyUserCertCallBack) {
		Logger.e("------>>", "补办传pin不缓存");
		this.operationType = OperationConstant.REISSUE_USER_CERT;
		reApplyCert(certApplyNo, user, null, pin,
				reApplyUserCertCallBack, null);

	}

	/**
	 * 功能描述：设置容器句柄
	 * @param containerHandle 容器handle
	 */
	@Override
	public void setContainerId(Long containerHandle) {
		// This handle is the one deleteContainer uses when a status update resolves to 10.
		this.containerHandle = containerHandle;

	}


}
