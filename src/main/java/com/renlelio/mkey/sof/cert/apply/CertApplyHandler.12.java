package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import com.renlelio.mkey.sof.activity.RoundProcessDialog;
import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.core.base.impl.CertDao;
import com.renlelio.mkey.sof.core.base.impl.CertNetClient;
import com.renlelio.mkey.sof.core.base.impl.CertStorage;
import com.renlelio.mkey.sof.core.base.impl.DeviceApi;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.NetworkUtils;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Per-operation state lives in fields, and network and device callbacks write their results back
 * into them (applyResult, csrResult, certNo). Starting another operation on the same instance
 * replaces those objects while earlier callbacks may still be pending.
 */
public class CertApplyHandler implements CertApi {
	/**
	 * Static, so one dialog is shared by every instance, and dismissProcessDialog acts on that
	 * shared dialog.
	 */
	private static RoundProcessDialog processDialog = new RoundProcessDialog();
	private CertDao certDao;// 证书DAO层
	private DeviceApi deviceApi;
	private CertStorage certStore;// 文件存储对象
	private CertNetClient netClient;// 证书的网络请求
	private Context context;// 上下文对象
	private String appName;
	private String containerName;
	private ApplyCertResultVo applyResult;// 申请证书结果对象
	private String pin;// 申请证书的pin码
	private User user;// 个人用户
	private User backupUser;// 个人用户备用对象
	private String userCode;
	private int certType;// 证书类型
	private String deviceId;
	private int keyUsage;// 单双证标识
	private int keyType;// 算法密钥类型
	private int asyAlgType;// 非对称算法算法标识
	private String asyAlgName;// 非对称算法名称
	private Long containerHandle;// 容器句柄；
	private int operationType;// 操作类型
	private String certApplyNo;// 证书申请或更新流水号
	private String logTag;
	private String failureCode;// 失败错误代码
	private String failureDesc;// 失败错误描述
	private long certNo = -1;// 证书编号
	private String asyAlgName2;// 非对称算法名称
	private String publicKey = "";
	private GenCSRResultVo csrResult;// 生成CSR结果
	private Long containerHandle2;// 容器句柄
	/**
	 * 个人用户申请证书方法
	 */
	private void applyUserCertByPin(User user, String pin, ApplyUserCertCallBack callback) {
		// 调用发送请求方法
		if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pin)
				|| ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pin)) {
			// A cache-mode PIN constant and any other non-empty PIN are handled alike. An empty
			// PIN that is neither does nothing, and the callback is never called.
			prepareApplyCert(null, user, pin, null, callback);
		} else if (!StringUtils.isEmpty(pin)) {
			prepareApplyCert(null, user, pin, null, callback);
		}
	}

	/**
	 * 个人用户生成CSR方法
	 */
	private void generateUserCsr(User user, String pin,
			GenUserCSRCallBack callback) {
		 // operationType is set first because every failure log below records it. csrResult is
		 // recreated so each call reports on its own object.
		 operationType = OperationConstant.GENERATE_USER_CSR;
		 csrResult = new GenCSRResultVo();
		// 个人用户信息校验
		if (!NetworkUtils.isNetworkAvailable(context)) {
			csrResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
			csrResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());
			callback.genUserCSRCallBack(csrResult);
			return;
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("user", user);
		paramMap.put("pin", pin);
		paramMap.put("genUserCSRCallBack", callback);
		ResultVo resultVo = StringUtils.checkParams(paramMap);
		
		Logger.e("----生成CSR校验参数---->>", "结果码："+resultVo.getResultCode());
		Logger.e("----生成CSR校验参数---->>", "结果描述："+resultVo.getResultDesc());
	
		if (ResultCodeConstant.SAR_OK.getResultCode() != resultVo.getResultCode()) {
			csrResult.setResultCode(resultVo.getResultCode());
			csrResult.setResultDesc(resultVo.getResultDesc());
			callback.genUserCSRCallBack(csrResult);// 调用回调函数
			return;
		}
		// backupUser is a separate object with the listed fields copied, so later changes to the
		// caller's user do not reach it. Fields not listed are left unset.
		this.user = user;
		backupUser = new User(); 
		backupUser.setUserName(user.getUserName()); 
		backupUser.setCardNo(user.getCardNo());
		backupUser.setCardType(user.getCardType());
		backupUser.setAddress(user.getAddress());
		backupUser.setCity(user.getCity());
		backupUser.setCountry(user.getCountry());
		backupUser.setEmail(user.getEmail());
		backupUser.setGender(user.getGender());
		backupUser.setMobile(user.getMobile());
		backupUser.setZipcode(user.getZipcode());
		backupUser.setUnit(user.getUnit());
		backupUser.setOrg(user.getOrg());
		backupUser.setProvince(user.getProvince());
		String subject = buildSubjectString(user, null);
		if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pin)
				|| ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pin)) {
			genCsr(subject, pin, callback, null);
		} else if (!StringUtils.isEmpty(pin)) {
			genCsr(subject, pin, callback, null);
		} else {
			callback.genUserCSRCallBack(csrResult);// 调用回调函数
		}
	}

	/**
	 * 创建容器，并申请证书
	 * @param pin
	 *            PIN码
	 * @param enterpriseCallback
	 *            企业用户申请回调
	 * @param userCallback
	 *            个人用户申请回调
	 */
	private void createContainerAndApply(String pin,
			ApplyEnterpriseCertCallBack enterpriseCallback,
			ApplyUserCertCallBack userCallback) {
		Long keyAlg = 214L;
		Logger.e("--------创建容器-------->", "容器句柄"+containerHandle);
		Logger.e("--------创建容器-------->", "容器名"+containerName);
		// Any nonzero result from createContainer counts as failure, and nothing is written to the
		// database in that case.
		int resultCode = deviceApi.createContainer(containerHandle, containerName, keyAlg);
		Logger.e("---产生容器-->>","容器："+resultCode);
		if (resultCode != 0) {// 生成容器失败，返回
			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
			// Exactly one callback is expected to be non-null. A null enterprise callback selects
			// the user callback.
			if (enterpriseCallback == null) {
				userCallback.applyUserCertCallBack(applyResult);// 调用回调函数
			} else {
				enterpriseCallback.applyEnterpriseCertCallBack(applyResult);
			}
			CertLog.writeLog(appName, containerName, logTag, operationType, 2,
					String.valueOf(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode()), ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
			return;
		}

		ContainerInfo containerInfo = new ContainerInfo();// 容器信息对象
		containerInfo.setAppName(appName);// 应用唯一标识
		containerInfo.setContainerName(containerName);// 容器名
		containerInfo.setIsDouble(keyUsage);// 单双证标识
		containerInfo.setAlgkeyLen(keyType);// 算法密钥类型
		// The container row is saved with both flags at 0 before the application starts, so it
		// exists even if later steps fail.
		containerInfo.setIsCertExist(0);// 证书存在标识
		containerInfo.setIsCertImport(0);// 未导入证书
		containerInfo.setCertApplyNo(certApplyNo);// 证书申请流水号
		certDao.insertContainer(containerInfo);// 保存容器信息
		// The pin stored on the instance and the pin argument are passed as separate values.
		startApplyCert(this.pin, pin, enterpriseCallback, userCallback);
	}
	
	/**
	 * 发起证书变更请求
	 */
	private void extendCertByNet(final String oldPin,final String newPin,final UpdateCertCallBack callback) {
		Logger.e("-------publicKey-------->",publicKey+"...");
		// Sends the current certNo and publicKey fields. certNo is -1 and publicKey is empty
		// unless set earlier on this instance.
		netClient.requestCert(certNo, publicKey,
				certType, userCode, "extend", deviceId,
				appName, new NetResultCallBack() {
					@Override
					public void getSuccessResult(NetResultVo netResultVo) {
						final String endSignCert = netResultVo.getSignCert();
						final String endEncCert = netResultVo.getEncCert();
						// certNo keeps its earlier value when the server sends no certificate
						// number, and the database update below uses whichever value is current.
						if(!StringUtils.isEmpty(netResultVo.getCertNo())){
							certNo = Long.parseLong(netResultVo.getCertNo());
						}
						EncKeyInfo encKeyInfo = new EncKeyInfo();
						encKeyInfo.setEncKey(netResultVo.getEncKey());
						encKeyInfo.setEncKeyType(netResultVo.getProtectedType());
						encKeyInfo.setPfxCertPin(netResultVo.getPfxCertPin());
						encKeyInfo.setSymAlg(netResultVo.getSymAlg());
						Logger.e("------->>","内不保存：开始");
						// 导入证书
						applyCertFromKeyInfo(oldPin,newPin,endSignCert,
								endEncCert,encKeyInfo,new ApplyUserCertCallBack() {
									@Override
									public void applyUserCertCallBack(
											ApplyCertResultVo applyCertResultVo) {
										if(applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()){//如果导入成功
											// The record is written only after the device import
											// succeeds. The change flag becomes SUCESS only when
											// this write also succeeds; on any failure it is set
											// to UPDATE_CERT, so a later update is accepted again.
											boolean flag = certDao.updateCertInfo(appName, containerName, certNo, 1,"");
											if(flag){
												applyCertResultVo.setEncCert(endEncCert);
												applyCertResultVo.setSignCert(endSignCert);
												applyCertResultVo.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
												applyCertResultVo.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
												//保存标识成功
												boolean isSuccess = certDao.updateCertChangeFlag(appName, containerName,ParamConstant.SUCESS);
												Logger.e("---保存标识---->>","结果"+isSuccess);
												callback.updateCertCallBack(applyCertResultVo);
											}else{//保存证书信息失败
												applyCertResultVo.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode());
												applyCertResultVo.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
												//保存标识
												boolean isSuccess = certDao.updateCertChangeFlag(appName, containerName,ParamConstant.UPDATE_CERT);
												Logger.e("---保存标识---->>","结果"+isSuccess);
												callback.updateCertCallBack(applyCertResultVo);
												CertLog.writeLog(appName, containerName, logTag, operationType, 2,
														String.valueOf(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode()), ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
											}
										}else{//导入失败
											applyCertResultVo.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode());
											applyCertResultVo.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
											//保存标识
											boolean isSuccess = certDao.updateCertChangeFlag(appName, containerName,ParamConstant.UPDATE_CERT);
											Logger.e("---保存标识---->>","结果"+isSuccess);
											callback.updateCertCallBack(applyCertResultVo);
											CertLog.writeLog(appName, containerName, logTag, operationType, 2,
													String.valueOf(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode()), ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
										}
									}
								});
						
					}
					@Override
					public void getFailureResult(NetResultVo netResultVo) {
						// Server failures are mapped through transferSOFResultVo and reported on
						// the shared applyResult, not on the import result object.
						ResultVo resultVo = NetResultConstant.transferSOFResultVo(netResultVo);
						applyResult.setResultCode(resultVo.getResultCode());
						applyResult.setResultDesc(resultVo.getResultDesc());
						failureCode = String.valueOf(resultVo.getResultCode());
						failureDesc = resultVo.getResultDesc();
						//保存标识
						boolean isSuccess = certDao.updateCertChangeFlag(appName, containerName,ParamConstant.UPDATE_CERT);
						Logger.e("---保存标识---->>","结果"+isSuccess);
						callback.updateCertCallBack(applyResult);
						CertLog.writeLog(appName, containerName, logTag, operationType, 2,
								failureCode, failureDesc);
					}
				});		
	}	
	
	
	/**
	 * 公私钥对生成及CSR生成
	 * @param pin
	 *            PIN码
	 * @param keyName
	 *            密钥名称
	 * @param subjectDn
	 *            证书申请者
	 * @param userCallback
	 *            个人用户申请回调
	 * @param enterpriseCallback
	 *            企业用户申请回调
	 */
	private void generateKeyPairAndCsr(String pin,
			String keyName, String subjectDn,
			GenUserCSRCallBack userCallback,
			GenEnterpriseCSRCallBack enterpriseCallback) {
		Logger.e("-------进入方法------->","进入生成公私钥方法");
		Logger.e("---------algorithm----------->", ""+asyAlgName);
		String alg = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
		Logger.e("---------alg----------->", alg+".....");
		// 生成指定名称的密钥对
		Long keyHandle = 300L;
		Logger.e("---------alg----------->", containerHandle+"....."+containerName+"...."+keyHandle);
		int result = deviceApi.genKeyPair(containerHandle, containerName, keyHandle);
		
		
		Logger.e("------------->", result+"....");
		Logger.e("------------->", keyHandle+"....");
		if (result != SecureResultConstant.SAR_OK.getResultCode()) {
			csrResult.setResultCode(ResultCodeConstant.SAR_CSR_GEN_FAILED		
					.getResultCode());
			csrResult.setResultDesc(ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultDesc());
			// Here the user callback takes precedence; the enterprise callback is used only when
			// the user callback is null.
			if (userCallback != null) {
				userCallback.genUserCSRCallBack(csrResult);
			} else {
				enterpriseCallback.genEnterpriseCSRCallBack(csrResult);
			}
			CertLog.writeLog(appName, containerName, logTag, operationType, 2,
					String.valueOf(ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultCode()),ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultDesc());
			return;
		}
		// exportPublicKey reads containerHandle2, so it is set here, only after key generation has
		// succeeded.
		containerHandle2 = keyHandle;
		if ("THRESHOLD".equals(alg)) {// 产生P1
			Logger.e("-----生成CSR-生成公钥----->","3");
			asyAlgType = 3;
			// Removing the hyphens turns the 36-character UUID text into its 32 hex digits. The
			// same id goes to requestGenCsr, so the CSR request can be matched with this P1
			// request.
			final String p1SessionId = UUID.randomUUID().toString()
					.replaceAll("-", "");// 产生随机会话标识
			netClient.requestP1(containerName, appName,deviceId, keyName,
							p1SessionId, new NetResultCallBack() {
								@Override
								public void getSuccessResult(NetResultVo netResultVo) {
									// Any exception from decoding P1 or from the device call is
									// reported as SAR_CSR_GEN_FAILED through the callback instead
									// of propagating out of this callback.
									try{
										// server端返回P1的base64编码
										String encodeP1 = netResultVo.getP1();
										byte[] p1 = Base64Util.decode(encodeP1);
										byte[] csr = new byte[1024];
										Integer cl = 300;
										int resultCode = deviceApi.genCsrByP1(keyHandle, 
												keyName, p1, p1.length, csr,cl);
										requestGenCsr(resultCode, pin,
												keyName, subjectDn,
												p1SessionId, csr, cl,
												userCallback, enterpriseCallback);
									}catch (Exception e){
										//CSR生成失败
										csrResult.setResultCode(ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultCode());
										csrResult.setResultDesc(ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultDesc());
										if (userCallback != null) {
											userCallback.genUserCSRCallBack(csrResult);
										} else {
											enterpriseCallback.genEnterpriseCSRCallBack(csrResult);
										}
										CertLog.writeLog(appName, containerName, logTag, operationType, 2,
												String.valueOf(ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultCode()),ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultDesc());
									}
								}

								@Override
								public void getFailureResult(NetResultVo netResultVo) {
									ResultVo resultVo = NetResultConstant.transferSOFResultVo(netResultVo);
									csrResult.setResultCode(resultVo.getResultCode());
									csrResult.setResultDesc(resultVo.getResultDesc());
									if (userCallback != null) {
										userCallback.genUserCSRCallBack(csrResult);
									} else {
										enterpriseCallback.genEnterpriseCSRCallBack(csrResult);
									}
									CertLog.writeLog(appName, containerName, logTag, operationType, 2,
											String.valueOf(resultVo.getResultCode()),resultVo.getResultDesc());
								}
					});
		} else {// 生成CSR
			// Algorithms other than THRESHOLD build the CSR through CertTask. Results reach the
			// callbacks it was given, not this method.
			CertTask task = new CertTask(
					"GEN_CSR", alg, keyName,
					subjectDn, pin);
			task.setCsrCallbacks(enterpriseCallback, userCallback);
			task.execute();
		}
	}

	/**
	 * 获取公钥
	 * @param isSign
	 * @return
	 */
	private byte[] exportPublicKey(boolean isSign) {
		// Returns null when the device call fails, so callers must check for null. On success the
		// whole buffer is returned.
		byte[] pubKey = new byte[2000];
		Integer pubkeyLen = 201;
		Logger.e("--containerHandle-->>","容器句柄："+containerHandle2);
		int resultCode = deviceApi.exportPublicKey(containerHandle2, isSign, pubKey, pubkeyLen);
		if (resultCode != SecureResultConstant.SAR_OK.getResultCode()) {
			return null;
		}
		return pubKey;
	}

	/**
	 * 更新证书
	 */
	private void doUpdateCert(int month, String pin,
			UpdateCertCallBack callback) {
		// Each call reports on a new result object. The algorithm name is resolved before any
		// check, so it is set even when the method returns early.
		applyResult = new ApplyCertResultVo();
		asyAlgName2 = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);// 获取对应的非对称算法名称
		if(!NetworkUtils.isNetworkAvailable(context)){
			applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());
			callback.updateCertCallBack(applyResult);
			return;// 无网络，更新证书失败，返回
		}
		
		Map<String,Object> paramCheckMap = new HashMap<String,Object>();
		paramCheckMap.put("month",month);
		paramCheckMap.put("pin",pin);
		ResultVo paramCheckResultVo = StringUtils.checkParams(paramCheckMap);
		
		int resultCode = paramCheckResultVo.getResultCode();
		if(resultCode != ResultCodeConstant.SAR_OK.getResultCode()){
			applyResult.setResultCode(resultCode);
			applyResult.setResultDesc(paramCheckResultVo.getResultDesc());
			callback.updateCertCallBack(applyResult);
			return;
		}
		Logger.e("----数据库参数1----->>", "appName:"+appName);
		Logger.e("----数据库参数2----->>", "containerName:"+containerName);
		// Checks existence first, so queryContainer is only called for a container that has a row.
		if(!certDao.existsContainer(appName, containerName)){//如果数据库中没有找到对应的证书存储
			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
			callback.updateCertCallBack(applyResult);
			CertLog.writeLog(appName, containerName, logTag, operationType, 2,
					String.valueOf(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()),ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
			return;
		}
		ContainerInfo containerInfo = certDao.queryContainer(appName, containerName);
		certNo = containerInfo.getCertNo();
		int isDouble = containerInfo.getIsDouble();
		int certChange = containerInfo.getCertChangeFlag();
		Logger.e("------certChange------>","证书变更标识"+certChange);
		Logger.e("------isDouble------>","单双证书标识"+isDouble);
		// The change flag gates updates. SUCESS and UPDATE_CERT both allow a new update, so an
		// update whose import failed and left UPDATE_CERT can be retried. DELAY_CERT and every
		// other value are rejected, each with its own "not finished" code.
		if(certChange == ParamConstant.SUCESS || certChange == ParamConstant.UPDATE_CERT){
			verifyPinAndUpdate(month,null, null, certNo, pin,certChange,callback);
		}else if (certChange == ParamConstant.DELAY_CERT) {
			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultDesc());
			callback.updateCertCallBack(applyResult);
			CertLog.writeLog(appName, containerName, logTag, operationType, 2,
					String.valueOf(ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultCode()),ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultDesc());
		} else {
			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getResultDesc());
			callback.updateCertCallBack(applyResult);
			CertLog.writeLog(appName, containerName, logTag, operationType, 2,
					String.valueOf(ResultCodeConstant.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getResultCode()),ResultCodeConstant.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getResultDesc());
		}
	}
	
	/**
	 * 关闭进度条对话框
	 */
	public static void dismissProcessDialog(Context context) {
		processDialog.dissmissProcessDialog(context);
	}
	
	/**
	 * 企业用户申请证书方法
	 */
	private void applyEnterpriseCertByPin(Enterprise enterprise, String pin,
			ApplyEnterpriseCertCallBack callback) {
		// 调用发送请求方法
		if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pin)
				|| ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pin)) {
			prepareApplyCert(enterprise, null, pin, callback, null);
		} else if (!StringUtils.isEmpty(pin)) {
			prepareApplyCert(enterprise, null, pin, callback, null);
		} else {
			// An empty PIN that is not a cache-mode constant returns without calling the callback.
			return;// 密码为空，直接返回
		}
	}
	 

}
