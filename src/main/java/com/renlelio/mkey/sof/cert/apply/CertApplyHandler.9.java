package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.core.device.support.CertDao;
import com.renlelio.mkey.sof.core.device.support.CertParser;
import com.renlelio.mkey.sof.core.device.support.CertStorage;
import com.renlelio.mkey.sof.core.device.support.DeviceApi;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.log.CertLog;

/**
 * Handles certificate application and certificate information updates. The PIN, certNo and
 * applyResult are kept in fields because the asynchronous PIN and apply callbacks read and write
 * them after the starting call has returned.
 */
public class CertApplyHandler implements CertApi {
	private String logTag;
	private String pin;
	private int operationType;
	/**
	 * Starts at -1. retryUpdateCert always passes this field, not its certNo parameter, to
	 * updateCertInfo.
	 */
	private long certNo = -1L;
	private Context context;
	private DeviceApi deviceApi;
	private CertParser certParser;
	private DeviceInfoStore pinManager;
	private CertDao certDao;
	private CertStorage certStore;
	private GenCSRResultVo csrResult;
	private String appName;
	private String containerName;
	private Long containerHandle;
	private Long containerHandle2;
	private String asyAlgName;
	private ApplyCertResultVo applyResult;
	private String certApplyNo;

	// Exports the current certificate, verifies the PIN in the requested way and then
	// continues with the user or enterprise information update.
	private void verifyPinAndUpdateCertInfo(final boolean isUser, final String pinType,
								final long certNo, final int mode,
								final UpdateUserInfoCallBack userCallback, 
								final UpdateEntInfoCallBack entCallback) {
		byte[] certLenTem = new byte[2000];
		Integer certLen = 221;
		// A nonzero result skips parsing and goes to the update-failed branch at the end of the
		// method.
		int result = deviceApi.exportCert(containerHandle2, true, certLenTem, certLen);
		Logger.e("----更新证书用户信息--->>>", "---导出证书结果码--->>>"
				+ Integer.toString(result, 16) + "--证书长度-->>" + certLen);
		if (result == 0) {

			// Only the first certLen bytes of the 2000-byte export buffer are passed to the
			// parser.
			byte[] base64CertInfo = new byte[certLen.intValue()];

			System.arraycopy(certLenTem, 0, base64CertInfo, 0, certLen);
			CertInfo certInfo = certParser.parseCert(base64CertInfo);
			if (certInfo != null) {
				// The certificate's public key is passed on as the publicKey argument of
				// retryUpdateCert.
				final String signCertUniqueId = certInfo.getPublicKey();
				// There are three PIN paths. The two named PIN types prompt the user and continue
				// in a callback. Any other type is verified synchronously, with no loading dialog.
				if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)) {
					pinManager.requestPinWithoutNoCache(
							new CheckPinResultCallBack() {
								@Override
								public void checkPinResultCallBack(
										Context context, PinResultVo vo) {
									if (vo.getResultCode() == ResultCodeConstant.SAR_OK
											.getResultCode()) {
										// Stored in the field because applyPersonalCert is called
										// with this.pin, not with a parameter.
										pin = vo.getSetPin();
										// Each wrapped callback below dismisses this dialog before
										// it forwards the result, so the dialog closes on every
										// result from retryUpdateCert.
										showLoading(CertApplyHandler.this.context);
										final UpdateEntInfoCallBack entBack = entCallback;
										// A non-null entCallback wins whatever isUser says.
										// userCallback is wrapped only when entCallback is null.
										if (entBack != null) {
											UpdateEntInfoCallBack entCb = new UpdateEntInfoCallBack() {
												@Override
												public void updateEntInfoCallBack(
														ApplyCertResultVo vo) {
													dismissProcessDialog(CertApplyHandler.this.context);
													entBack.updateEntInfoCallBack(vo);
												}
											};
											retryUpdateCert(isUser, pinType,
													certNo, signCertUniqueId, mode,
													userCallback, entCb);
										} else {
											final UpdateUserInfoCallBack userBack = userCallback;
											if (userBack != null) {
												UpdateUserInfoCallBack userCb = new UpdateUserInfoCallBack() {
													@Override
													public void updateUserInfoCallBack(
															ApplyCertResultVo vo1) {
														dismissProcessDialog(CertApplyHandler.this.context);
														userBack.updateUserInfoCallBack(vo1);
													}
												};
												retryUpdateCert(isUser,
														pinType, certNo,
														signCertUniqueId, mode,
														userCb, entCallback);
											} else {
												// With neither callback set, no update is attempted.
												return;
											}
										}
									} else {
										// isUser chooses which callback gets the failure. That
										// callback is called without a null check, so it must be
										// the one that was supplied.
										String resultCodeStr = null;
										String resultDesc = null;
										if (isUser) {
											resultCodeStr = Integer
													.toString(
															ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
																	.getResultCode(),
															16);
											resultDesc = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
													.getResultDesc();
											// applyResult is one shared object. It is changed in
											// place and then handed to the caller.
											applyResult
													.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
															.getResultCode());
											applyResult
													.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
															.getResultDesc());
											userCallback
													.updateUserInfoCallBack(applyResult);
										} else {
											resultCodeStr = Integer
													.toString(
															ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
																	.getResultCode(),
															16);
											resultDesc = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
													.getResultDesc();
											applyResult
													.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
															.getResultCode());
											applyResult
													.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
															.getResultDesc());
											entCallback
													.updateEntInfoCallBack(applyResult);
										}
										CertLog.record(appName, containerName,
												logTag, operationType,
												2, resultCodeStr,
												resultDesc);
									}
								}
							});

				} else if (ParamConstant.PIN_TYPE_WITHOUT_CACHE
						.equals(pinType)) {
					pinManager.requestPinWithoutCache(
							new CheckPinResultCallBack() {

								@Override
								public void checkPinResultCallBack(
										Context context, PinResultVo vo2) {
									if (vo2.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
										pin = vo2.getSetPin();
										showLoading(CertApplyHandler.this.context);
										final UpdateEntInfoCallBack entBack = entCallback;
										if (entBack != null) {
											UpdateEntInfoCallBack entCb = new UpdateEntInfoCallBack() {
												@Override
												public void updateEntInfoCallBack(
														ApplyCertResultVo vo3) {
													dismissProcessDialog(CertApplyHandler.this.context);
													entBack.updateEntInfoCallBack(vo3);
												}
											};
											retryUpdateCert(isUser, pinType,
													certNo, signCertUniqueId, mode,
													userCallback, entCb);
										} else {
											final UpdateUserInfoCallBack userBack = userCallback;
											if (userBack != null) {
												UpdateUserInfoCallBack userCb = new UpdateUserInfoCallBack() {
													@Override
													public void updateUserInfoCallBack(
															ApplyCertResultVo vo4) {
														dismissProcessDialog(CertApplyHandler.this.context);
														userBack.updateUserInfoCallBack(vo4);
													}
												};
												retryUpdateCert(isUser,
														pinType, certNo,
														signCertUniqueId, mode,
														userCb, entCallback);
											} else {
												return;
											}
										}
									} else {
										String resultCodeStr2 = null;
										String resultDesc2 = null;
										if (isUser) {
											resultCodeStr2 = Integer
													.toString(
															ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
																	.getResultCode(),
															16);
											resultDesc2 = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
													.getResultDesc();
											applyResult
													.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
															.getResultCode());
											applyResult
													.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
															.getResultDesc());
											userCallback
													.updateUserInfoCallBack(applyResult);
										} else {
											resultCodeStr2 = Integer
													.toString(
															ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
																	.getResultCode(),
															16);
											resultDesc2 = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
													.getResultDesc();
											applyResult
													.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
															.getResultCode());
											applyResult
													.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
															.getResultDesc());
											entCallback
													.updateEntInfoCallBack(applyResult);
										}
										CertLog.record(appName, containerName,
												logTag, operationType,
												2, resultCodeStr2,
												resultDesc2);
									}
								}
							});

				} else {
					// This path is synchronous. retryUpdateCert runs on the calling thread with no
					// loading dialog.
					PinResultVo vo = pinManager.verifyPin(pinType,
							0);

					// pin is assigned before the result is checked, so it also changes when
					// verification fails.
					pin = vo.getSetPin();
					if (vo.getResultCode() == ResultCodeConstant.SAR_OK
							.getResultCode()) {
						retryUpdateCert(isUser, pinType, certNo, signCertUniqueId,
								mode, userCallback, entCallback);
					} else {
						int resultCode = vo.getResultCode();
						// Here the verifier's own code and description are passed through, not the
						// update-failed constants. The code is logged in decimal, while the other
						// failure branches log it in hex.
						applyResult.setResultCode(resultCode);
						applyResult.setResultDesc(vo.getResultDesc());
						if (isUser) {
							userCallback.updateUserInfoCallBack(applyResult);
						} else {
							entCallback.updateEntInfoCallBack(applyResult);
						}
						CertLog.record(appName, containerName, logTag,
								operationType, 2,
								new StringBuilder(String.valueOf(resultCode))
										.toString(), vo.getResultDesc());
					}
				}
			} else {
				// A certificate that cannot be parsed is reported exactly like a failed export.
				if (isUser) {
					String resultCodeStr3 = Integer
							.toString(
									ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
											.getResultCode(), 16);
					String resultDesc3 = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
							.getResultDesc();
					applyResult
							.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
									.getResultCode());
					applyResult
							.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
									.getResultDesc());
					userCallback.updateUserInfoCallBack(applyResult);
					CertLog.record(appName, containerName, logTag, operationType,
							2, resultCodeStr3, resultDesc3);
				} else {
					String resultCodeStr3 = Integer
							.toString(
									ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
											.getResultCode(), 16);
					String resultDesc3 = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
							.getResultDesc();
					applyResult
							.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
									.getResultCode());
					applyResult
							.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
									.getResultDesc());
					entCallback.updateEntInfoCallBack(applyResult);
					CertLog.record(appName, containerName, logTag, operationType,
							2, resultCodeStr3, resultDesc3);
				}
			}
		} else {
			// A failed export returns the same update-failed code as a parse failure. The device
			// result code is only written to the log above.
			if (isUser) {
				String resultCodeStr4 = Integer
						.toString(
								ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
										.getResultCode(), 16);
				String resultDesc4 = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
						.getResultDesc();
				applyResult
						.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
								.getResultCode());
				applyResult
						.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
								.getResultDesc());
				userCallback.updateUserInfoCallBack(applyResult);
				CertLog.record(appName, containerName, logTag, operationType,
						2, resultCodeStr4, resultDesc4);
			} else {
				String resultCodeStr4 = Integer
						.toString(
								ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
										.getResultCode(), 16);
				String resultDesc4 = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
						.getResultDesc();
				applyResult
						.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
								.getResultCode());
				applyResult
						.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
								.getResultDesc());
				entCallback.updateEntInfoCallBack(applyResult);
				CertLog.record(appName, containerName, logTag, operationType,
						2, resultCodeStr4, resultDesc4);
			}
		}
	}

	// Updates the information directly, or first applies for the certificate; a missing
	// certificate falls back to the direct update.
	private void retryUpdateCert(final boolean isUser, final String pinType,
								 final long certNo, final String publicKey, final int mode,
								 final UpdateUserInfoCallBack userCallback,
								 final UpdateEntInfoCallBack entCallback) {

		// With SUCESS, the information is updated directly. With any other mode, applyPersonalCert
		// runs first.
		if (mode == ParamConstant.SUCESS) {
			updateCertInfo(isUser, pinType, this.certNo, publicKey,
					userCallback, entCallback);
		} else {
			// Uses the pin field, which one of the PIN paths must have set before this call.
			applyPersonalCert(pin, pinType,
					new ApplyUserCertCallBack() {
						@Override
						public void applyUserCertCallBack(
								ApplyCertResultVo vo) {

							// If the certificate does not exist, the flow falls back to the direct
							// update. That update's own result then goes to the callbacks, not
							// this one.
							if (vo.getResultCode() == ResultCodeConstant.SAR_CERT_NOT_EXIST
									.getResultCode()) {
								updateCertInfo(isUser, pinType, CertApplyHandler.this.certNo,
										publicKey, userCallback, entCallback);
							} else {
								// On success, the SUCESS flag is saved for this application and
								// container before the caller is told. The save result is only
								// logged. Any other code reaches the callback unchanged.
								if (vo.getResultCode() == ResultCodeConstant.SAR_OK
										.getResultCode()) {
									Logger.e("---保存标识---->>", "结果" + certDao
											.saveFlag(appName, containerName,
													ParamConstant.SUCESS));
								}
								// When this is reached from the dialog PIN paths, the wrapped
								// callback closes the loading dialog.
								if (!isUser) {
									entCallback.updateEntInfoCallBack(vo);
								} else {
									userCallback.updateUserInfoCallBack(vo);
								}
							}
						}
					});
		}
	}
}
