/*
 * Initializes the SOF layer with an online gate in front of the base class's local initialization.
 * Without network, initialize hands straight to the base implementation. Otherwise it runs
 * prepareInitialize, then authenticateApp, then queryAppState, and finally handleAppState with the
 * parsed states, each step starting only from the previous one's success callback. Every network
 * failure is turned into a ResultVo for the caller's callback, and a SAR_OK result also starts the
 * log upload service. The remaining overrides forward to the base class unchanged.
 */
package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import android.content.Intent;

import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.asymmetric.AsymmetricWithPin;
import com.renlelio.mkey.sof.asymmetric.AsymmetricWithoutPin;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.pkcs.PKCS7WithPin;
import com.renlelio.mkey.sof.pkcs.PKCS7WithoutPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.symmetric.SymmetricWithPin;
import com.renlelio.mkey.sof.symmetric.SymmetricWithoutPin;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.NetworkUtils;
import com.renlelio.mkey.sof.utils.log.LogTimeUploadService;

/** 有网络时先在线检测应用状态，再进行本地初始化 */
public class SofApiImpl extends BaseSofImpl {

	/**
	 * super(context) must come first; netClient is then taken from the shared SofSingleton, and
	 * the online branch of initialize dereferences it without a null check.
	 */
	public SofApiImpl(Context context) {
		super(context);
		netClient = SofSingleton.getInstance().getNetClient();
	}

	/**
	 * Returns 0 for every combination of states and client ID, so any caller of this override
	 * always gets 0.
	 */
	@Override
	protected int checkAppState(int mkeyState, int applicationState, int initState, String clientId) {
		return 0;
	}

	/**
	 * Not marked as an override; returns 0 whatever keys are passed.
	 */
	protected int verifyAppParams(String appKey, String appId, String secret) {
		return 0;
	}

	@Override
	public void initialize(final String appId, final String appKey, final String secret, final InitializeCallBack callBack) {

		// 如果没有网络，直接调用父类执行本地初始化,不进行应用状态检测
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// The caller's callback goes to the base class unchanged, and this method assigns
			// neither appKey nor appId on this path.
			super.initialize(appId, appKey, secret, callBack);
			return;
		}

		// Stored before any network request, so callback code running later on this instance sees
		// the values of the current call.
		SofApiImpl.this.appKey = appKey;
		SofApiImpl.this.appId = appId;

		// Captured as final because the nested queryAppState callback passes this state on to
		// handleAppState.
		final int initState = super.prepareInitialize(appId, appKey, secret, callBack);
		Logger.e("----\u5e94\u7528\u72b6\u6001\u68c0\u6d4b--->>>", "---->>>" + initState);

		// A result of -2 stops here without contacting the server, and this method does not call
		// the callback itself; prepareInitialize has already received it.
		if (initState == -2) {
			return;
		}

		// 在线检测手机状态
		netClient.authenticateApp(appKey, appId, secret, new NetResultCallBack() {

			@Override
			public void getFailureResult(NetResultVo netResult) {
				ResultVo resultVo = NetResultConstant.transferSOFResultVo(netResult);
				// transferSOFResultVo may return null; falling back to SAR_NOT_INITIALIZE ensures
				// the caller receives a non-null result on authentication failure.
				if (resultVo == null) {
					resultVo = new ResultVo();
					resultVo.setResultCode(ResultCodeConstant.SAR_NOT_INITIALIZE.getResultCode());
					resultVo.setResultDesc(ResultCodeConstant.SAR_NOT_INITIALIZE.getResultDesc());
				}
				callBack.initializeCallBack(resultVo);
			}

			@Override
			public void getSuccessResult(NetResultVo netResult) {

				// Runs only after authentication succeeded; deviceId and deviceInfo are fields
				// this class never assigns, read as they stand when the callback runs.
				netClient.queryAppState(appKey, SofApiImpl.this.deviceId, SofApiImpl.this.deviceInfo, new NetResultCallBack() {
					@Override
					public void getSuccessResult(NetResultVo netResultVo) {
						// The states arrive as strings, e.g. "1" parses to 1; a null or
						// non-numeric value makes parseInt throw, and the caller's callback is
						// then not reached from here.
						int mkeyState = Integer.parseInt(netResultVo.getMkeyState());
						int applicationState = Integer.parseInt(netResultVo.getApplicationState());

						// 判断应用是否可用，如果可用进行本地初始化
						SofApiImpl.this.handleAppState(mkeyState, applicationState, initState,
								new InitializeCallBack() {

									@Override
									public void initializeCallBack(ResultVo resultVo) {
										// The log upload service starts only on SAR_OK, yet the
										// result is forwarded in every case, including failures
										// reported by handleAppState.
										if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
											SofApiImpl.this.startLogUploadService();
										}
										callBack.initializeCallBack(resultVo);
									}
								});
					}

					@Override
					public void getFailureResult(NetResultVo netResultVo) {
						ResultVo resultVo = NetResultConstant.transferSOFResultVo(netResultVo);
						// Same null fallback as for authentication failure, so both network stages
						// report failures the same way.
						if (resultVo == null) {
							resultVo = new ResultVo();
							resultVo.setResultCode(ResultCodeConstant.SAR_NOT_INITIALIZE.getResultCode());
							resultVo.setResultDesc(ResultCodeConstant.SAR_NOT_INITIALIZE.getResultDesc());
						}
						callBack.initializeCallBack(resultVo);
					}
				});
			}
		});

	}

	// 发起启动日志上传服务
	private void startLogUploadService() {
		// Explicit Intent for LogTimeUploadService, started with this instance's context field;
		// each SAR_OK initialization issues another start request.
		Intent intent = new Intent(context, LogTimeUploadService.class);
		context.startService(intent);
	}

	@Override
	public ResultVo getInitResult() {
		return super.getInitResult();
	}

	@Override
	public boolean isReady() {
		return super.isReady();
	}

	@Override
	public void finalize() {
		super.finalize();
	}

	@Override
	public String getVersion() {
		return super.getVersion();
	}

	/**
	 * The overrides below only delegate.
	 */
	@Override
	public SignatureWithPin getSignatureWithPin(String containerName, String pin, String digestAlg) {
		return super.getSignatureWithPin(containerName, pin, digestAlg);
	}

	@Override
	public SignatureWithoutPin getSignatureByAlias(String userCN, String asyAlgName, String signAlgName) {
		return super.getSignatureByAlias(userCN, asyAlgName, signAlgName);
	}

	@Override
	public SymmetricWithPin getSymmetricKeyWithPin(String containerName, String pin, String symmAlg) {
		return super.getSymmetricKeyWithPin(containerName, pin, symmAlg);
	}

	@Override
	public SymmetricWithoutPin getSymmetricKey(String containerName, String pin, String symmAlg) {
		return super.getSymmetricKey(containerName, pin, symmAlg);
	}

	@Override
	public AsymmetricWithPin getAsymmetricKeyWithPin(String containerName, String pin) {
		return super.getAsymmetricKeyWithPin(containerName, pin);
	}

	@Override
	public AsymmetricWithoutPin getAsymmetricKey(String containerName, String pin) {
		return super.getAsymmetricKey(containerName, pin);
	}

	@Override
	public PKCS7WithPin getPkcs7WithPin(String containerName, String pin) {
		return super.getPkcs7WithPin(containerName, pin);
	}

	@Override
	public PKCS7WithoutPin getPkcs7(String userCN, String asyAlgName) {
		return super.getPkcs7(userCN, asyAlgName);
	}

	@Override
	public PKCS7WithoutPin getPkcs7ByAlias(String userCN, String asyAlgName) {
		return super.getPkcs7ByAlias(userCN, asyAlgName);
	}

	@Override
	public CertOperWithPin getCertOperWithPin(String containerName, String pin, int operate, boolean force) {
		return super.getCertOperWithPin(containerName, pin, operate, force);
	}

	@Override
	public CertOperWithoutPin getCertOper(String userCN, String asyAlgName, int keyLen, boolean isDoubleCert) {
		return super.getCertOper(userCN, asyAlgName, keyLen, isDoubleCert);
	}

	@Override
	public CertOperWithoutPin getCertOperByAlias(String userCN, String asyAlgName, int keyLen, boolean isDoubleCert) {
		return super.getCertOperByAlias(userCN, asyAlgName, keyLen, isDoubleCert);
	}

	@Override
	public SignatureWithoutPin getSignature(String userCN, String asyAlgName, String signAlgName) {
		return super.getSignature(userCN, asyAlgName, signAlgName);
	}

	@Override
	public AsymmetricWithoutPin getAsymmetricKeyByAlias(String containerName, String pin) {
		return super.getAsymmetricKeyByAlias(containerName, pin);
	}

	@Override
	public SymmetricWithoutPin getSymmetricKeyByAlias(String containerName, String pin, String symmAlg) {
		return super.getSymmetricKeyByAlias(containerName, pin, symmAlg);
	}

}
