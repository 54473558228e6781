/*
 * Manages a device PIN for one app container. It reads the lock state and lifts locks whose time
 * has passed, verifies a typed or cached PIN, changes the PIN either locally or after a threshold
 * platform accepts the change, and hashes a newly set PIN taken from a dialog. setupSession fills
 * the session fields, and modifyPin sets handle itself; handle stays null until one of them runs.
 * checkCachedPin falls back to checkPin, which opens a dialog and then calls verifyPin, and
 * resetPin and checkPin both reuse changePin. The lock start time and the cached PIN hash live in
 * the stored AppInfo record keyed by appId, and operationType tags every CertLog entry.
 */
package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import android.widget.Toast;

import com.renlelio.mkey.sof.core.factory.SofFactory;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.core.service.api.CertDao;
import com.renlelio.mkey.sof.core.service.api.CertNetClient;
import com.renlelio.mkey.sof.core.service.api.CertStorage;
import com.renlelio.mkey.sof.core.service.api.DeviceApi;
import com.renlelio.mkey.sof.activity.ChangePinActivity;
import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ForgetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.NetworkUtils;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.TimeUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance holds the state of one session at a time, so calls for a different app or container
 * must go through setupSession first.
 */
public class PinManagerImpl implements DeviceInfoStore {
	// PIN用户界面帮助类
	private CertStorage pinUiHelper;
	/**
	 * Replaced by setContext and by checkPin's dialog callback, so later toasts and callbacks use
	 * whichever context was stored last.
	 */
	private Context context; // 上下文对象
	/**
	 * Holds the last raw or mapped result code from the lock check in verifyPin or from the
	 * cached-PIN check in checkCachedPin.
	 */
	private int pinStatus;

	/**
	 * Null until setupSession or modifyPin runs; every device call in this class passes it.
	 */
	private Long handle;// 应用实例句柄
	/**
	 * appId keys every AppInfo lookup and save, so the lock time and the PIN cache are stored per
	 * appId.
	 */
	private String appId = "YOUR_APP_ID";
	private String userName;
	private String asyAlgName;
	/**
	 * Used in CertLog entries and the container lookup until setupSession replaces it.
	 */
	private String containerName = "certApplyNOuserCNRSA";
	private CertDao appInfoStore; // AppInfo实体类操作的工具类
	private DeviceApi pinService; // PIN服务类
	// 操作类型，写操作日志时用于区分操作类型
	private int operationType;
	/**
	 * Worker threads write this and the calling thread reads it only after join, which makes the
	 * worker's write visible to the caller.
	 */
	private NetResultVo netResult = null; // 网络请求返回的数据
	private CertNetClient netService; // 门限中心服务类
	private int pinChecking = 0; // 表示是否正在检查PIN
	/**
	 * Set by changePin from asyAlgName and read later inside that method's dialog callback.
	 */
	private String asyName; // 非对称算法名称

	/**
	 * Only the four services are taken from the SofSingleton factory here; the session fields keep
	 * their defaults until setupSession runs.
	 */
	public PinManagerImpl(Context context) {
		this.context = context;
		SofFactory provider = SofSingleton.getInstance();
		this.pinUiHelper = provider.getCertStorage();
		this.appInfoStore = provider.getCertDao();
		this.pinService = provider.getDeviceApi();
		this.netService = provider.getNetClient();
	}

	/**
	 * 本地修改PIN码抽取接口 方法描述：
	 * 
	 * @param oldPin
	 *            原PIN码
	 * @param newPin
	 *            新PIN码
	 * @return :PinResultVo 返回修改结果
	 */
	private PinResultVo changePinLocally(String oldPin,String newPin){
		Integer remainCount = new Integer(200);
		// 1.计算新PIN的HASH值
		String newPinHash = BaseSofImpl.hashPin(newPin, null);
		// 2.计算老PIN的HASH值
		String oldPinHash = BaseSofImpl.hashPin(oldPin, null);
		Logger.e("---oldPinHash-1-->>", "***");
		Logger.e("---newPinHash-2-->>", "***");
		// 2.调用接口修改PIN码
		int changePinRes = pinService.changePinHash(handle, oldPinHash,newPinHash, remainCount);
		Logger.e("---------修改pin的结果--------->>", "..." + changePinRes);
		Logger.e("---------剩余次数--------->>", "..." + remainCount);
		// 3.返回修改结果
		PinResultVo pinRes = new PinResultVo();
		// Device codes are mapped to ResultCodeConstant codes. OK stays OK, an incorrect PIN
		// becomes VERIFY_FAILED with the retry count in the text, a locked PIN gets the 24-hour
		// text, and any other code becomes UNKNOWN_ERR.
		if (changePinRes == SecureResultConstant.SAR_OK.getResultCode()) {
			Logger.e("---ChangePIN--->>", "结果：" + changePinRes);
			pinRes.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
			pinRes.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
			// On success the result carries the new PIN's hash in setPin, not the plain PIN.
			pinRes.setSetPin(newPinHash);
			pinRes.setRemainRetryCount(remainCount);
			// Throughout this class the fifth CertLog.record argument is 1 on success and 2 on failure.
			// Result codes are logged in hex, so a code of 255 is written as "ff".
			CertLog.record(appId, containerName, userName, operationType,1,Integer.toString(pinRes.getResultCode(),16),pinRes.getResultDesc());
		} else if (changePinRes == SecureResultConstant.SAR_PIN_INCORRECT.getResultCode()) {
			pinRes.setResultCode(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode());
			pinRes.setResultDesc(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultDesc()+"，还可输入"+remainCount+"次");
			CertLog.record(appId, containerName, userName, operationType,2,Integer.toString(pinRes.getResultCode(),16),pinRes.getResultDesc());
		} else if (changePinRes == SecureResultConstant.SAR_PIN_LOCKED.getResultCode()) {
			pinRes.setResultCode(ResultCodeConstant.SAR_PIN_LOCKED.getResultCode());
			pinRes.setResultDesc(ResultCodeConstant.SAR_PIN_LOCKED.getResultDesc() + "，请在24小时后重试！");
			CertLog.record(appId, containerName, userName, operationType,2,Integer.toString(pinRes.getResultCode(),16),pinRes.getResultDesc());
		} else{
			// An invalid PIN shares the VERIFY_FAILED code with an incorrect one, but its text has
			// no retry count.
			if (changePinRes == SecureResultConstant.SAR_PIN_INVALID.getResultCode()) {
				pinRes.setResultCode(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode());
				pinRes.setResultDesc(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultDesc());
			} else {
				pinRes.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				pinRes.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
			}
			CertLog.record(appId, containerName, userName, operationType,2,Integer.toString(pinRes.getResultCode(),16),pinRes.getResultDesc());
		}
		return pinRes;
	}

	/**
	 * 门限算法修改PIN接口抽取 方法描述：
	 * 
	 * @param newPin
	 *            新PIN码
	 * @param oldPin
	 *            原PIN码
	 * @param callBack
	 *            回调接口
	 * @return :void 处理成功，结果调回调接口输出，错误输出日志
	 */
	private void changePinWithThreshold(final String newPin, final String oldPin,final ResetPinResultCallBack callBack){
		// Looked up by the appId and containerName fields. Its thresholdNo is sent with the
		// platform request.
		final ContainerInfo containerInfo = appInfoStore.getContainerInfo(appId, containerName);
		// 1.验证PIN码是否可用
		PinResultVo verifyRes = verifyPin(oldPin, 0);
		// The old PIN is verified with the lock check (type 0) before any network request; a
		// failed verification goes straight to the callback.
		if (verifyRes.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
			final MKeyInfo mKeyInfo = appInfoStore.getMKeyInfo();
			final String thresholdNo = containerInfo.getThresholdNo();
			final String mKeyId = mKeyInfo.getmKeyId();// 算法标识
			// Hashing and the platform request run on a worker thread while this thread blocks in
			// join, so the method stays synchronous yet keeps network I/O off the calling thread.
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					// 2.计算new PIN值的HASH值
					String newPinHash = BaseSofImpl.hashPin(newPin, null);
					// 3.计算old PIN值的HASH值
					String oldPinHash = BaseSofImpl.hashPin(oldPin, null);
					// 4.调用门限中心修改PIN码接口
					netResult = netService.changeThresholdPin(containerName, appId,mKeyId, newPinHash, oldPinHash, thresholdNo);
				}
			});
			worker.start();
			// If join throws, the callback receives UNKNOWN_ERR and the local change is not
			// attempted.
			try {
				Logger.e("---门限修改pin---->>>","---门限生成修改pin---->>等待");
				worker.join();
			} catch (Exception e) {
				e.printStackTrace();
				PinResultVo pinRes = new PinResultVo();
				pinRes.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				pinRes.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				callBack.callBackResetPin(context, pinRes);
				CertLog.record(appId, containerName, userName, operationType,2,Integer.toString(pinRes.getResultCode(),16),"门限算法-调用平台修改密码失败");
				return;
			}
			// 5.根据返回结果进行下一步操作
			if (NetResultConstant.NET_SUCCESS.getResultCode().equals(netResult.getResultCode())) {
				// 6.本地修改PIN码
				PinResultVo pinRes = changePinLocally(oldPin, newPin);
				// The platform accepted the change, so the local change runs next; its result,
				// success or failure, goes to the callback, and changePinLocally has already
				// logged it.
				callBack.callBackResetPin(context, pinRes);
			} else {
				String resultCode = netResult.getResultCode();
				String resultDesc = netResult.getResultDesc();
				PinResultVo pinRes = new PinResultVo();
				// The platform's string code is parsed as a decimal int, so a non-numeric code
				// throws NumberFormatException here.
				pinRes.setResultCode(Integer.parseInt(resultCode));
				pinRes.setResultDesc(resultDesc);
				callBack.callBackResetPin(context, pinRes);
				CertLog.record(appId, containerName, userName, operationType,2,Integer.toString(pinRes.getResultCode(),16),"门限算法-调用平台修改密码失败");
				return;
			}
		} else {
			// A locked or wrong old PIN is passed to the callback unchanged, with the code and
			// text from verifyPin.
			callBack.callBackResetPin(context, verifyRes);
			CertLog.record(appId, containerName, userName, operationType,2,Integer.toString(verifyRes.getResultCode(),16),verifyRes.getResultDesc());
		}
	}

	/**
	 * 获取PIN锁定信息，锁定时间已过则解锁
	 */
	@Override
	public PinResultVo getPinLockInfo(String lastPin) {
		Integer remainRetryCount = new Integer(260);
		Integer lockState = new Integer(261);
		Logger.e("----appHandle----->", "" + handle);
		// Asks the device for the lock state and the remaining retry count for this handle.
		int getPinInfoRes = pinService.getPinInfo(handle, lockState, remainRetryCount);
		Logger.e("----获取pin信息----->", "结果：" + getPinInfoRes);
		PinResultVo pinRes = new PinResultVo();
		// Lock handling runs only when the device call succeeds and no retries remain. Otherwise
		// no result code is set here, and only the retry count is filled in below.
		if (getPinInfoRes == SecureResultConstant.SAR_OK.getResultCode()&& remainRetryCount.intValue() == 0) {
			Logger.e("--取出锁定时间--->>", "入参：" + appId);
			AppInfo appInfo = appInfoStore.getAppInfo(appId);
			String pinLockTime = appInfo.getPinLockTimeST();
			// A lock with no recorded start (changing the PIN locks it without one) starts its
			// time now, so that it expires too.
			if (StringUtils.isEmpty(pinLockTime)) {
				Logger.e("--取出锁定时间--->>", "结果：" + pinLockTime);
				// The lock start is stored as a yyyyMMddHHmmss string, the same format verifyPin
				// writes.
				appInfo.setPinLockTimeST(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
				appInfoStore.saveAppInfo(appInfo);
				// This early return skips setRemainRetryCount, so the caller gets a locked code
				// with no retry count.
				pinRes.setResultCode(SecureResultConstant.SAR_PIN_LOCKED.getResultCode());
				return pinRes;
			}
			Logger.e("----时间locktime----->", "结果：" + pinLockTime);
			// 判断是否过了锁定时间
			boolean timeIsValid = TimeUtils.isTimeValid(pinLockTime);
			Logger.e("----时间校验结果----->", "结果：" + timeIsValid);
			if (timeIsValid) {
				//时间到了则解锁
				int unLockPinRes = pinService.unlockPin(handle, remainRetryCount);
				Logger.e("----解锁结果----->", "结果：" + unLockPinRes);
				if (unLockPinRes == SecureResultConstant.SAR_OK.getResultCode()) {
					appInfo.setPinLockTimeST("");
					appInfoStore.saveAppInfo(appInfo);
					pinRes.setResultCode(unLockPinRes);
				} else {
					pinRes.setResultCode(SecureResultConstant.SAR_PIN_LOCKED.getResultCode());
				}
			} else {
				pinRes.setResultCode(SecureResultConstant.SAR_PIN_LOCKED.getResultCode());
			}
		}
		// 返回PIN锁定信息
		pinRes.setRemainRetryCount(remainRetryCount);
		return pinRes;
	}

	/**
	 * 本地验证PIN真实性 方法描述：
	 * 
	 * @param inputPin
	 *            用户输入的PIN码
	 * @param verifyType
	 *            为0时先检查PIN码是否锁定
	 * @return
	 */
	@Override
	public PinResultVo verifyPin(String inputPin, int verifyType) {
		Integer remainRetryCount = new Integer(200);
		PinResultVo verifyRes = new PinResultVo();
		// 一、verifyType为0时先验证PIN码是否锁定
		if (verifyType == 0) {
			// The lock info object becomes the result, so its retry count carries into the value
			// returned below.
			verifyRes = getPinLockInfo("");
			pinStatus = verifyRes.getResultCode();
			Logger.e("------isPinLock----->", "结果：" + pinStatus);
			Logger.e("------remainRetryCount--------->", "remainRetryCount值为：" + verifyRes.getRemainRetryCount());
			// Only a locked state stops here. An OK or unset code from getPinLockInfo goes on to
			// verification, and the raw SecureResultConstant code is changed to the
			// ResultCodeConstant lock code.
			if (pinStatus == SecureResultConstant.SAR_PIN_LOCKED.getResultCode()) {
				verifyRes.setResultCode(ResultCodeConstant.SAR_PIN_LOCKED.getResultCode());
				verifyRes.setResultDesc(ResultCodeConstant.SAR_PIN_LOCKED.getResultDesc() + "，请在24小时后重试！");
				return verifyRes;
			}
		}
		// 二、计算用户输入PIN的HASH
		String inputPinHash = BaseSofImpl.hashPin(inputPin, handle);
		Logger.e("----pinHash--->>", "pinHash:***");
		// 三、调用接口验证PIN码真实性
		int verifyPinRes = pinService.verifyPinHash(handle, inputPinHash,remainRetryCount);
		Logger.e("----验pin--->>", "结果码:" + verifyPinRes + "====>次数：" + remainRetryCount);
		// 四、封装验证PIN的结果信息
		if (verifyPinRes == SecureResultConstant.SAR_OK.getResultCode()) {
			verifyRes.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
			verifyRes.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
			verifyRes.setSetPin(inputPinHash);
			verifyRes.setRemainRetryCount(remainRetryCount);
			// On success the input-PIN screen is closed from here, so callers do not need to close
			// it themselves.
			InputPinActivity.closeActivity();
		} else if (verifyPinRes == SecureResultConstant.SAR_PIN_INCORRECT.getResultCode()){
			verifyRes.setResultCode(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode());
			verifyRes.setResultDesc(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultDesc()+"，还可输入"+remainRetryCount+"次");
		} else if (verifyPinRes == SecureResultConstant.SAR_PIN_LOCKED.getResultCode()) {
			verifyRes.setResultCode(ResultCodeConstant.SAR_PIN_LOCKED.getResultCode());
			verifyRes.setResultDesc(ResultCodeConstant.SAR_PIN_LOCKED.getResultDesc() + "，请在24小时后重试！");
			// When the device reports the PIN locked, the current time is stored as the lock
			// start, and getPinLockInfo later measures expiry from it.
			AppInfo appInfo = appInfoStore.getAppInfo(appId);
			DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeNow = format.format(new Date());
			Logger.e("----获取到的系统时间------->>", timeNow);
			appInfo.setPinLockTimeST(timeNow);
			appInfoStore.saveAppInfo(appInfo);
			Logger.e("--取出锁定时间--->>", "入参：" + appId);
			// Reads the record back only so the log shows the saved lock time.
			Logger.e("----测试数据系统时间是否保存成功------->>", "结果："+ appInfoStore.getAppInfo(appId).getPinLockTimeST());
		}else if(verifyPinRes == SecureResultConstant.SAR_PIN_INVALID.getResultCode()){
			verifyRes.setResultCode(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode());
			verifyRes.setResultDesc(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultDesc());
		} else {
			verifyRes.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
			verifyRes.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
		}
		return verifyRes;
	}
	/**
	 * 修改PIN抽取方法 方法描述：
	 * 
	 * @param appId
	 * @param handle
	 * @param containerName
	 * @param asyAlgName
	 * @param pinThreshold
	 * @param oldPin
	 *            旧PIN码
	 * @param newPin
	 *            新PIN码
	 * @return :PinResultVo 返回PIN信息
	 */
	@Override
	public PinResultVo modifyPin(final String appId, final Long handle,final String containerName,String asyAlgName, final String pinThreshold,final String oldPin, final String newPin) {
		// The handle parameter is copied into the field because verifyPin and changePinLocally
		// read the field. The appId and containerName parameters shadow the fields, so logs
		// written in this method use the parameters while changePinLocally logs with the fields.
		this.handle = handle;
		operationType = OperationConstant.MODIFY_PIN;
		// This local asyName shadows the field that changePin uses; the field is left untouched.
		final String asyName = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
		// 1.验证当前PIN码是否可用
		PinResultVo verifyRes = verifyPin(oldPin, 0);
		// modifyPinRes is the same object as verifyRes, so the failure paths below overwrite the
		// verify result's code and text.
		PinResultVo modifyPinRes = verifyRes;

		if (verifyRes.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
		 // 如果是门限算法
			if ("THRESHOLD".equals(asyName)) {
				// Without network the platform is not contacted, and SAR_NET_CONNECT_TIMEOUT is
				// returned at once.
				if (NetworkUtils.isNetworkAvailable(context)) {
					Logger.e("------结果描述----->", "6");
					final MKeyInfo mKeyInfo = appInfoStore.getMKeyInfo();
					final String mKeyId = mKeyInfo.getmKeyId();// 算法标识
					Thread worker = new Thread(new Runnable() {
						@Override
						public void run() {
							// 2.计算new PIN值的HASH值
							String newPinHash = BaseSofImpl.hashPin(newPin, null);
							// 3.计算old PIN值的HASH值
							String oldPinHash = BaseSofImpl.hashPin(oldPin, null);
							// 4.调用门限中心修改PIN码接口
							netResult = netService.changeThresholdPin(containerName, appId,mKeyId, newPinHash, oldPinHash, pinThreshold);
						}
					});
					worker.start();
					try {
						Logger.e("---门限修改pin---->>>", "---门限生成修改pin---->>等待");
						// An exception from join is only printed, and netResult is then read as
						// the worker left it.
						worker.join();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The platform's operation-failure code is reported as VERIFY_FAILED, and any
					// other non-success code is translated by transferSOFResultVo.
					if (!NetResultConstant.NET_SUCCESS.getResultCode().equals(netResult.getResultCode())) {
						if (NetResultConstant.NET_OPR_FAILURE.getResultCode().equals(netResult.getResultCode())) {
							modifyPinRes.setResultCode(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode());
							modifyPinRes.setResultDesc(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultDesc());
						} else {
							ResultVo resultVo = NetResultConstant.transferSOFResultVo(netResult);
							modifyPinRes.setResultCode(resultVo.getResultCode());
							modifyPinRes.setResultDesc(resultVo.getResultDesc());
						}
						CertLog.record(appId, containerName, userName, operationType,2,Integer.toString(modifyPinRes.getResultCode(), 16),"门限算法调用平台修改PIN接口失败");
						return modifyPinRes;
					}

				} else {
					modifyPinRes.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
					modifyPinRes.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());
					CertLog.record(appId, containerName, userName, operationType,2,Integer.toString(modifyPinRes.getResultCode(), 16),"门限修改pin网络连接超时");
					return modifyPinRes;
				}
			} else {
				Logger.e("------结果描述----->", "7");
			}
			// Reached for a non-threshold algorithm, or once the threshold platform has accepted
			// the change; both then change the PIN on the device.
			modifyPinRes = changePinLocally(oldPin, newPin);
		} else {
			// A failed verification is logged with its code in hex and returned as it is.
			CertLog.record(appId, containerName, userName, operationType,2,Integer.toString(modifyPinRes.getResultCode(), 16),modifyPinRes.getResultDesc());
		}
		return modifyPinRes;
	}

	/**
	 * 对参数handle,appId,userName,asyAlgName,containerName进行赋值
	 */
	@Override
	public void setupSession(long handle, String appId, String userName,String asyAlgName, String containerName) {
		// Every PIN call passes handle to the device service, so this or modifyPin must run before
		// any of them. asyAlgName is what changePin turns into an algorithm name.
		this.handle = handle; // 设置PIN服务句柄
		this.appId = appId; // 设置应用ID
		this.asyAlgName = asyAlgName; // 设置算法名称
		this.userName = userName; // 设置用户名
		// Replaces the default container name, which CertLog entries and the threshold container
		// lookup use.
		this.containerName = containerName;
	}

	@Override
	public void setContext(Context context) {
		// The next toast or dialog shown by this class uses this context.
		this.context = context;
	}

	@Override
	public void onForgetPin(ForgetPinResultCallBack callback) {

	}

	@Override
	public void forgetPin(ForgetPinResultCallBack callback) {
		onForgetPin(callback);
	}

	@Override
	public void forgetPinWithCode(String code, ForgetPinResultCallBack callback) {

	}

	/**
	 * 修改PIN，成功后清除缓存的PIN
	 */
	@Override
	public void resetPin(final ResetPinResultCallBack callback) {
		Logger.e("回调监听返回结果", "-----qizhegeyeman-----");
		// The caller's callback is wrapped, so a successful change first clears the cached PIN;
		// the wrapper runs only when changePin invokes it.
		changePin(new ResetPinResultCallBack() {
			@Override
			public void callBackResetPin(Context context, PinResultVo pinResVo) {
				if(pinResVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()){
					AppInfo currAppInfo = appInfoStore.getAppInfo(appId);
					// Dropping the cached PIN hash and its cache time after a successful change makes
					// checkCachedPin ask for the new PIN.
					currAppInfo.setPin(null);
					currAppInfo.setPinCacheTimeST(null);
					appInfoStore.saveAppInfo(currAppInfo);
				}
				// Forwarded for every outcome that reaches this wrapper, success or not.
				callback.callBackResetPin(context,pinResVo);
			}
		});
	}

	@Override
	public void changePin(final ResetPinResultCallBack callback) {
		Logger.e("------结果描述----->", "4");
		// asyName is derived from asyAlgName, so setupSession must run first. The field is read
		// later, inside the dialog callback.
		asyName = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
		// The dialog returns the old and new PIN in plain form; hashing happens later in
		// changePinWithThreshold or changePinLocally.
		pinUiHelper.showPinDialog(context, new ResetPinResultCallBack() {

			@Override
			public void callBackResetPin(Context context, PinResultVo pinResVo) {
				Logger.e("------结果描述----->", "5");
				// Set inside the callback so that logs from this change are tagged as a PIN
				// modification, even if another operation changed operationType while the dialog
				// was open.
				operationType = OperationConstant.MODIFY_PIN;
				if (pinResVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
					String newPin = pinResVo.getNewPin();
					String oldPin = pinResVo.getOldPin();
					// 如果使用门限算法
					if (asyName.equals("THRESHOLD")) {
						Logger.e("------结果描述----->", "6");
						changePinWithThreshold(newPin, oldPin, callback);
						return;
					} else {
						Logger.e("------结果描述----->", "7");
						pinResVo = changePinLocally(oldPin, newPin);
						int resultCode = pinResVo.getResultCode();
							
						//密码锁定提示
						if (resultCode == ResultCodeConstant.SAR_PIN_LOCKED.getResultCode()) {
							Toast.makeText(context, "证书密码已锁定，请在24小时后重试！",Toast.LENGTH_SHORT).show();
							callback.callBackResetPin(context,pinResVo);
						}else if (resultCode == ResultCodeConstant.SAR_OK.getResultCode()) {
							Logger.e("------checkWithPin结果描述----->","-->>成功");
							callback.callBackResetPin(context,pinResVo);
						}else {
							if(resultCode == ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode()){
								Logger.e("------checkWithPin结果描述----->","-->>失败");
								Toast.makeText(context,pinResVo.getResultDesc(), Toast.LENGTH_LONG).show();
							}
							return;
						}
						ChangePinActivity.closeActivity();
						return;
					}
				} else {
					// A dialog result other than OK, such as a cancel, is logged and passed on
					// without touching the device.
					CertLog.record(appId, containerName, userName, operationType,2,Integer.toString(pinResVo.getResultCode(),16),pinResVo.getResultDesc());
					callback.callBackResetPin(context, pinResVo);
				}
			}
		});
	}

	@Override
	public void checkPin(final CheckPinResultCallBack callback) {
		Logger.e("------结果描述----->", "1");
		pinChecking = 1;
		// The lock is checked before any dialog opens. A code that is neither OK nor locked opens
		// no dialog and invokes no callback.
		PinResultVo pinStatus = getPinLockInfo("");
		int pinLockState = pinStatus.getResultCode();
		Logger.e("------isPinLock----->", "结果：" + pinLockState);
		Logger.e("------remainRetryCount--------->", "remainRetryCount值为：" + pinStatus.getRemainRetryCount());
		// PIN未锁定
		if (pinLockState == SecureResultConstant.SAR_OK.getResultCode()) {
			Logger.e("------结果描述----->", "2");
			pinUiHelper.showPinDialog(context, new CheckPinResultCallBack() {
				@Override
				public void checkPinResultCallBack(Context context, PinResultVo checkPinVo) {
					Logger.e("------结果描述----->", "3");
					// The dialog returns the typed PIN in setPin, and this value chooses the
					// branch below.
					String inputPin = checkPinVo.getSetPin();
					// Marked as not cached because the PIN was typed rather than taken from the
					// stored hash.
					checkPinVo.setCacheEffective(false);
					// 输入为空时进入修改PIN流程
					if ("".equals(inputPin)) {
						// The dialog's context is stored so that changePin and its toasts use it.
						PinManagerImpl.this.context=context;
						changePin(new ResetPinResultCallBack() {
							@Override
							public void callBackResetPin(Context context,PinResultVo pinResVo) {
								if(pinResVo.getResultCode()==ResultCodeConstant.SAR_OK.getResultCode()){
									Toast.makeText(context, "修改pin码成功", Toast.LENGTH_LONG).show();
									ChangePinActivity.closeActivity();
								}else{
									Toast.makeText(context, pinResVo.getResultDesc(), Toast.LENGTH_LONG).show();
								}
							}
						});
					} else if (!"1".equals(inputPin)) {
						Logger.e("------结果描述----->", "4");
						if (checkPinVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
							// Type 1 skips a second lock check, since the lock was checked before
							// the dialog opened.
							checkPinVo = verifyPin(inputPin, 1);
							int verifyResult = checkPinVo.getResultCode();
							Logger.e("------结果描述----->", "-->>" + verifyResult);
							// A lock reached during verification closes the input screen and
							// reports the ResultCodeConstant lock code without the 24-hour text.
							if (verifyResult == ResultCodeConstant.SAR_PIN_LOCKED.getResultCode()) {
								Toast.makeText(PinManagerImpl.this.context, "证书密码已锁定，请在24小时后重试！", Toast.LENGTH_SHORT).show();
								InputPinActivity.closeActivity();
								checkPinVo.setResultCode(ResultCodeConstant.SAR_PIN_LOCKED.getResultCode());
								checkPinVo.setResultDesc(ResultCodeConstant.SAR_PIN_LOCKED.getResultDesc());
							} else if (verifyResult == ResultCodeConstant.SAR_OK.getResultCode()) {
								Logger.e("------checkWithPin结果描述----->","-->>成功");
							} else {
								if (verifyResult == ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode()) {
									Toast.makeText(context, checkPinVo.getResultDesc(),Toast.LENGTH_SHORT).show();
								}
								return;
							}
						}
						// Also reached when the dialog result itself is not OK; that result is
						// then forwarded as it is, without verification.
						callback.checkPinResultCallBack(PinManagerImpl.this.context, checkPinVo);
					}
				}
			});
		} else if (pinLockState == SecureResultConstant.SAR_PIN_LOCKED.getResultCode()) {
			// The toast uses the stored context, and the caller receives the lock code without the
			// 24-hour text.
			Toast.makeText(context, "证书密码已锁定，请在24小时后重试！", Toast.LENGTH_SHORT).show();
			InputPinActivity.closeActivity();
			pinStatus.setResultCode(ResultCodeConstant.SAR_PIN_LOCKED.getResultCode());
			pinStatus.setResultDesc(ResultCodeConstant.SAR_PIN_LOCKED.getResultDesc());
			callback.checkPinResultCallBack(context, pinStatus);
		}
	}

	@Override
	public void setPin(final SetPinResultCallBack callback) {
		pinUiHelper.showPinDialog(context, new SetPinResultCallBack() {
			@Override
			public void setPinResultCallBack(Context context, PinResultVo pinRes) {
				// A user cancel is forwarded untouched; any other dialog result is treated as a
				// PIN to hash.
				if (pinRes.getResultCode() != ResultCodeConstant.SAR_USER_CANCEL_OPERATION_RESULTCODE.getResultCode()) {
					String pin = pinRes.getSetPin();
					Logger.e("设置的pin码", "***");
					// The caller receives the hash in setPin in place of the plain PIN, and an
					// empty hash is reported as UNKNOWN_ERR.
					String pinHash = BaseSofImpl.hashPin(pin, null);
					if (!StringUtils.isEmpty(pinHash)) {
						pinRes.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
						pinRes.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
						pinRes.setSetPin(pinHash);
					} else {
						pinRes.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
						pinRes.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc() + "(" + "SM3摘要失败" + ")");
					}

				}
				callback.setPinResultCallBack(context, pinRes);
			}
		});
	}

	@Override
	public void checkCachedPin(CheckPinResultCallBack callback) {
		Integer remainRetryCount = new Integer(201);
		AppInfo appInfo = appInfoStore.getAppInfo(appId);
		String pinCacheTime = appInfo.getPinCacheTimeST();
		String cachedPin = appInfo.getPin();
		Logger.e("-------从数据库里拿时间----------->>", "..." + pinCacheTime);
		PinResultVo pinResVo = null;
		// The cached hash is tried only when a cache time is stored and isTimeValid returns false,
		// which here means the cache period has not elapsed. A missing or expired cache falls back
		// to the PIN dialog in checkPin.
		if (!StringUtils.isEmpty(pinCacheTime) && !TimeUtils.isTimeValid(pinCacheTime)) {
			// 判断缓存PIN的有效性
			pinStatus = pinService.verifyPinHash(handle, cachedPin,remainRetryCount);
			pinResVo = new PinResultVo();
			if (pinStatus == SecureResultConstant.SAR_OK.getResultCode()) {
				pinResVo.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
				pinResVo.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
				pinResVo.setSetPin(cachedPin);
				pinResVo.setRemainRetryCount(remainRetryCount);
				// Marks the result as coming from the cache, unlike checkPin, which sets this flag
				// to false.
				pinResVo.setCacheEffective(true);
			} else if (pinStatus == SecureResultConstant.SAR_PIN_INCORRECT.getResultCode()) {
				// An incorrect cached PIN keeps the raw SecureResultConstant code with no
				// description, and the user sees the remaining count in a toast.
				pinResVo.setResultCode(pinStatus);
				Toast.makeText(context, "Pin码输入错误,还可输入"+remainRetryCount.intValue()+"次", Toast.LENGTH_SHORT).show();
			} else if (pinStatus == SecureResultConstant.SAR_PIN_LOCKED.getResultCode()) {
				pinResVo.setResultCode(ResultCodeConstant.SAR_PIN_LOCKED.getResultCode());
				pinResVo.setResultDesc(ResultCodeConstant.SAR_PIN_LOCKED.getResultDesc());
			}else if(pinStatus == SecureResultConstant.SAR_PIN_INVALID.getResultCode()){
				pinResVo.setResultCode(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode());
				pinResVo.setResultDesc(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultDesc());
			} else {
				pinResVo.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				pinResVo.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
			}
			// The callback runs for every outcome of the cached check; no dialog is opened on this
			// path.
			callback.checkPinResultCallBack(context, pinResVo);
		} else {
			// Without a usable cache, the user is prompted through checkPin, which also performs
			// the lock check.
			checkPin(callback);
		}
	}

	@Override
	public void finalize(){

	}
}
