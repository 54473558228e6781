package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.core.device.service.CertDao;
import com.renlelio.mkey.sof.core.device.service.CertNetClient;
import com.renlelio.mkey.sof.core.device.service.DeviceApi;
import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ProcessCode;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.NetworkUtils;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;
import java.util.HashMap;
import java.util.Map;

// Certificate application handler: re-application of certificates, applying parameter
// setup, certificate info updates and saving of issued certificates. Helpers such as
// checkContainerStatus, sendReapplyRequest, reapplyCertWithPin, submitCertInfoUpdate,
// importCertificates, doUpdateCert, exportCert, setCertSaveFailed and setCertNotExist
// are declared elsewhere in this class.
public class CertApplyHandler implements CertApi {
    private static final String ENC_GM = "ENC_GM";
    private static final String ENC_P7 = "ENC_P7";
    private CertDao certDao;
    private CertNetClient netClient;
    private Context context;

    // 容器句柄以及密码
    private Long containerHandle;
    private String pin;

    // 加密密钥加密证书容器的句柄
    private Long containerHandle2;
    private String deviceId;
    private String certApplyNo;
    private String businessType;
    private String userCode;
    private User user;
    private Enterprise enterprise;
    private String containerName;
    private ApplyCertResultVo applyResult;
    private DeviceInfoStore pinManager;
    // 应用名称
    private String appName;
    // 密钥/证书类型
    private int keyType;
    // 密钥用法：双证书为2，单证书为1
    private int keyUsage;
    // 非对称算法名称
    private String asyAlgName;
    private String asyAlgName2;
    // true: 双证书 false: 单证书
    private boolean isDoubleCert;
    // 设备操作对象
    private DeviceApi deviceApi;

    private String logTag;
    private int operationType;

	public void reApplyCert(String applyNo, User user,
			Enterprise enterprise, String pin,
			ReApplyUserCertCallBack userCertCallBack,
			ReApplyEnterpriseCertCallBack entCertCallBack) {
        // asyAlgName2 holds the algorithm for asyAlgName as a String; saveCert compares it to
        // "RSA". The "" + forces a String even if the lookup returns a non-String value.
        asyAlgName2 = "" + AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName);
        applyResult = new ApplyCertResultVo();
        // Nothing else runs without a network. The user callback takes precedence, so at most one
        // callback fires, and none fires if both are null.
        if (!NetworkUtils.isNetworkAvailable(context)) {
    			applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
    			applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());
                if (null != userCertCallBack) {
        			userCertCallBack.reApplyUserCertCallBack(applyResult);
                }else if (null != entCertCallBack) {
        			entCertCallBack.reApplyEnterpriseCertCallBack(applyResult);
                }
                return;
        }
        ResultVo resultVo = null;
        boolean isCertNotExist = false;
        AppInfo appInfo = null;
        Map<String, Object> params = null;
		// The container check runs only when a user or an enterprise is given. If both are null,
		// resultVo stays null and the app-info path below is taken.
		if (user != null) {
            this.user = user;
            params = new HashMap<String, Object>();
            params.put("user", user);
            params.put("pin", pin);
        		resultVo = checkContainerStatus(params);
        }else if (enterprise != null) {
        	Logger.e("--开始校验参数--->", "ent:" + enterprise.toString());
            this.enterprise = enterprise;
            params = new HashMap<String, Object>();
            params.put("ent", enterprise);
            params.put("pin", pin);
            resultVo = checkContainerStatus(params);
		}
		// Input errors and an existing certificate are reported and end the flow.
		// SAR_CERT_NOT_EXIST is the one code that continues, reaching reapplyCertWithPin with
		// appInfo still null. Any other code returns without calling a callback.
		if (null != resultVo) {
			applyResult.setResultCode(resultVo.getResultCode());
			applyResult.setResultDesc(resultVo.getResultDesc());
            if (resultVo.getResultCode() == ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode()) {
            if (null != userCertCallBack) {
    			userCertCallBack.reApplyUserCertCallBack(applyResult);
            }else if (null != entCertCallBack) {
    			entCertCallBack.reApplyEnterpriseCertCallBack(applyResult);
            }
            return;
            }else if (resultVo.getResultCode() == ResultCodeConstant.SAR_IN_DATA_LEN_ERR.getResultCode()) {
            if (null != userCertCallBack) {
    			userCertCallBack.reApplyUserCertCallBack(applyResult);
            }else if (null != entCertCallBack) {
    			entCertCallBack.reApplyEnterpriseCertCallBack(applyResult);
            }
            return;
            }else if (resultVo.getResultCode() == ResultCodeConstant.SAR_CERT_EXIST.getResultCode()) {
            if (null != userCertCallBack) {
    			userCertCallBack.reApplyUserCertCallBack(applyResult);
            }else if (null != entCertCallBack) {
    			entCertCallBack.reApplyEnterpriseCertCallBack(applyResult);
            }
            CertLog.writeLog(appName, containerName, logTag, operationType, 2,
            			ResultCodeConstant.SAR_CERT_EXIST.getResultCode()+"", ResultCodeConstant.SAR_CERT_EXIST.getResultDesc());
            return;
            }else if (resultVo.getResultCode() == ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()) {
				isCertNotExist = true;
			}else {
				return;
			}
    }else {
    		Logger.e("----appName---->", appName+"...1");
    		// Reached when resultVo is null. appInfo must exist for appName, because it is
    		// dereferenced on the next line.
    		appInfo = certDao.getAppInfo(appName);
    		
    		if (appInfo.getAppIsUpload() == 0) {
    			
    			// isCertNotExist is reassigned above, so the anonymous callback cannot capture it
    			// directly. A final one-element array carries its value instead.
    			final boolean[] flags = { isCertNotExist };
    			final AppInfo uploadAppInfo = appInfo;
    			// The device must be registered with the server before the first upload of this
    			// app. The reapply request then goes out from the success callback.
    			if (certDao.getDeviceInfo().getIsUpload() == 0) {
    				Logger.e("*************补办证书********", "********上传软密码设备******");
					netClient.uploadDevice(userCode, deviceId, appName, new NetResultCallBack() {
	
						@Override
						public void getSuccessResult(NetResultVo resultVo) {
							// The device is marked as uploaded before the request is sent, so
							// later calls skip the upload step.
							certDao.updateDeviceUploadState(deviceId, 1);
							sendReapplyRequest(uploadAppInfo, applyNo, flags[0], user, enterprise, pin, userCertCallBack, entCertCallBack);
						}
	
						@Override
						public void getFailureResult(NetResultVo resultVo) {
							ResultVo sarResult = NetResultConstant.transferSOFResultVo(resultVo);
							applyResult.setResultCode(sarResult.getResultCode());
							applyResult.setResultDesc(sarResult.getResultDesc());
							if (userCertCallBack != null) {
								userCertCallBack.reApplyUserCertCallBack(applyResult);
							}else if (entCertCallBack != null) {
								entCertCallBack.reApplyEnterpriseCertCallBack(applyResult);
							}
			    			CertLog.writeLog(appName, containerName, logTag, operationType, 2,
			    						Integer.toHexString(sarResult.getResultCode()), sarResult.getResultDesc());
						}
					});
					
					// The reapply continues asynchronously in the callback above. Falling through
					// here would send it twice.
					return;
				}
				sendReapplyRequest(appInfo, applyNo, isCertNotExist, user, enterprise, pin, userCertCallBack, entCertCallBack);
    			return;
    		}
		}
		// Apps whose upload flag is not 0, and the SAR_CERT_NOT_EXIST case, go through the
		// PIN-based reapply instead.
		reapplyCertWithPin(appInfo, applyNo, pin, isCertNotExist, userCertCallBack, entCertCallBack);
		return;
	}

	@Override
	public void setBaseParams(String appName, String userCode, String logTag, Long containerHandle) {
		this.appName = appName;
		this.userCode = userCode;
		this.logTag = logTag;
		this.containerHandle = containerHandle;
	}

	@Override
	public void setApplyParams(String deviceId, String userCode, String logTag, String certApplyNo, String businessType, String appName,
							   Long containerHandle, String containerName, Long containerHandle2, String asyAlgName, int keyType, boolean isDoubleCert) {
    	this.deviceId = deviceId;
    	this.userCode = userCode;
        this.logTag = logTag;
        this.certApplyNo = certApplyNo;
        this.businessType = businessType;
        this.appName = appName;
        this.containerHandle = containerHandle;
        this.containerName = containerName;
        this.containerHandle2 = containerHandle2;
        this.asyAlgName = asyAlgName;
        this.keyType = keyType;
        this.isDoubleCert = isDoubleCert;
        // A double certificate gives 2 and a single certificate gives 1, in line with the keyUsage
        // field comment.
        this.keyUsage = isDoubleCert ? 2 : 1;
        // containerHandle must be non-null, because unboxing with longValue() throws
        // NullPointerException on null. pinManager must already be set.
        pinManager.init(containerHandle.longValue(), appName, logTag, asyAlgName, containerName);
    }

	/**
	 * This writes to applyResult but does not create it, so applyResult must already exist. The
	 * callback selected by isUserInfo must be non-null.
	 */
	public void updateCertInfo(boolean isUserInfo, String pin,
			final UpdateUserInfoCallBack userCallBack,
			final UpdateEntInfoCallBack enCallBack) {
        ContainerInfo containerInfo = certDao.getContainerInfo(appName, containerName);
        
        if (null != containerInfo) {
            if (containerInfo.getIsCertExist() == 1) {
                long certNo = containerInfo.getCertNo();
                int certChangeFlag = containerInfo.getCertChangeFlag();
                Logger.e("------certChange------>", "证书变更标识"+certChangeFlag);
                // Only these two change flags allow a new info update. A pending delay and any
                // other pending change are reported as unfinished.
                if (certChangeFlag == ParamConstant.SUCESS || certChangeFlag == ParamConstant.UPDATE_CERT_INFO) {
                	submitCertInfoUpdate(isUserInfo, pin, certNo, certChangeFlag, userCallBack, enCallBack);

    		}else if (certChangeFlag == ParamConstant.DELAY_CERT) {
    			// 延期数据未返回
    			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultCode());
    			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultDesc());
    			CertLog.writeLog(appName, containerName, logTag, operationType, 2,
    						ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultCode()+"",
    						ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultDesc());
    			if (isUserInfo) {
    				userCallBack.updateUserInfoCallBack(applyResult);
    			}else {
    				enCallBack.updateEntInfoCallBack(applyResult);
    			}
                }else {
        			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_OPR_NOT_UNFIN.getResultCode());
        			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_OPR_NOT_UNFIN.getResultDesc());
    				CertLog.writeLog(appName, containerName, logTag, operationType, 2,
    							ResultCodeConstant.SAR_CERT_UPDATE_OPR_NOT_UNFIN.getResultCode()+"",
        						ResultCodeConstant.SAR_CERT_UPDATE_OPR_NOT_UNFIN.getResultDesc());
        			if (isUserInfo) {
        				userCallBack.updateUserInfoCallBack(applyResult);
        			}else {
        				enCallBack.updateEntInfoCallBack(applyResult);
        			}
                } 
            }else {
    			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
    			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
    			if (isUserInfo) {
    				userCallBack.updateUserInfoCallBack(applyResult);
    			}else {
    				enCallBack.updateEntInfoCallBack(applyResult);
    			}
    			CertLog.writeLog(appName, containerName, logTag, operationType, 2,
    						Integer.toString(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode(), 16),
    						ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            }
        }else {
			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
			if (isUserInfo) {
				userCallBack.updateUserInfoCallBack(applyResult);
			}else {
				enCallBack.updateEntInfoCallBack(applyResult);
			}
			CertLog.writeLog(appName, containerName, logTag, operationType, 2,
						Integer.toString(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode(), 16),
						ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
		}
    }

	@Override
	public boolean saveCert(String signCert, String encCert, EncKeyInfo info,
			String userPin) {
		// Set first so that every CertLog entry written during saving is tagged as a certificate
		// save.
		operationType = OperationConstant.SAVE_CERT;
		
        asyAlgName2 = "" + AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName);
        
        int encKey_Flag = 0;
        String encKey = "";
        String encKeyType = "";
        String symAlg = "";
        // signCert is always validated. The encryption key fields are added only when info is
        // given. Failures are reported through the static ProcessCode fields, not through the
        // return value.
        Map<String, Object> params = new HashMap<String, Object>();

		params.put("signCert", signCert);
        if (info != null) {
        	encKey_Flag = 1;
            encKey =  info.getEncKey();
            encKeyType =  info.getEncKeyType();
            symAlg = info.getSymAlg();
            
        	params.put("encKey", encKey);
            params.put("encKeyType", encKeyType);
            params.put("symAlg", symAlg);
	   
            Logger.e("----------------symAlg-----1--------------->", "---------<<"+info.getSymAlg());
		}
        
		ResultVo resultVo =  StringUtils.validateParams(params);
		if (resultVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
        	ProcessCode.resultCode = resultVo.getResultCode();
        	ProcessCode.resultDesc = resultVo.getResultDesc();
        	return false;
		}
		
		Logger.e("--------保存证书流程----1--->", "进入保存证书流程"+appName+"==="+containerName);
		ContainerInfo cInfo = certDao.getContainerInfo(appName, containerName);
		Logger.e("--------保存证书流程---2---->", "进入保存证书流程"+cInfo);
		if (null != cInfo && !StringUtils.isEmpty(cInfo.getContainerName())) {
			// A single certificate imports only signCert, and encCert is ignored.
			if (!isDoubleCert) {
				byte[] certc = null;
		        try {
					certc = Base64Util.decode(signCert);
				} catch (Exception e) {
					Logger.e("---内部保存证书--单证书-->>", "--->>>签名证书解析base64出错");
    			ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultCode();
    			ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultDesc();
        		CertLog.writeLog(appName, containerName, logTag, operationType, 2,
        					Integer.toString(ProcessCode.resultCode, 16), "解析base64失败");
					return false;
				}
				return importCertificates("signleCert", certc, null);
			}else {
				Logger.e("-------->>","导入双证书");
				// A double certificate requires encCert even when no key info is supplied.
				if (encCert == null || "".equals(encCert)) {
					ProcessCode.resultCode = ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode();
					ProcessCode.resultDesc = ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc();
					return false;
				}
				int symmAlg = AlgorithmConstants.getSymmAlgBySymmAlgName(symAlg);
				Logger.e("----------------symAlg-----2--------------->", "---------<<"+symmAlg);
				byte[] encKeyStruct = null;
				byte[] encCertc = null;
				byte[] signCertc = null;
		        try {
					encKeyStruct = Base64Util.decode(encKey);
					encCertc = Base64Util.decode(encCert);
					signCertc = Base64Util.decode(signCert);
				} catch (Exception e) {
					Logger.e("---内部保存证书--->>", "秘钥保护结构体解base64出错");
	    			ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultCode();
	    			ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultDesc();
	        		CertLog.writeLog(appName, containerName, logTag, operationType, 2,
	        					Integer.toString(ProcessCode.resultCode, 16), "解析base64失败");
					return false;
				}
				
	        // resFlag stays -1 on three paths: a key type that is neither ENC_P7 nor ENC_GM,
	        // ENC_GM with an RSA algorithm, or a P7 import that throws. Each of these leads to
	        // setCertSaveFailed, and no certificate is imported.
	        int resFlag = -1;
	        if (encKey_Flag != 0) {
		        if (encKey == null || "".equals(encKey) || encKeyType == null || "".equals(encKeyType) || symAlg == null || "".equals(symAlg)) {
					ProcessCode.resultCode = ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode();
					ProcessCode.resultDesc = ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc();
					return false;
		        }
		        // The encryption key is imported into containerHandle2 before the certificates.
		        // The certificates are imported only when the key import returns 0.
		        if (ENC_P7.equals(encKeyType)) {
		            try {
			        	Logger.e("---外部保存证书接口--->>>", "内部保存证书子流程，非对称算法："+ AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName)+ "---对称算法"+ symmAlg+ "--containerHandle:"+ containerHandle2);
						resFlag = deviceApi.importP7EncKey(containerHandle2, pin, encCertc, encCertc.length, encKeyStruct, encKeyStruct.length, symmAlg);
			            Logger.e("---外部保存证书接口--->>>", "内部保存证书子流程，导入加密密钥结果："+resFlag);
		            }catch (Exception e) {
						Logger.e("---内部保存证书--->>", "秘钥保护结构体解base64出错");
		    			ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultCode();
		    			ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultDesc();
		        		CertLog.writeLog(appName, containerName, logTag, operationType, 2,
		        					Integer.toString(ProcessCode.resultCode, 16), "解析base64失败");
					}
		        }else if (ENC_GM.equals(encKeyType)) {
		        	if (asyAlgName2.equals("RSA")) {
		        		resFlag = -1;
					}else {
			            Logger.e("---申请证书--->>>", "内部保存证书子流程，导入加密密钥，容器句柄+PIN："+ containerHandle2);
			            resFlag = deviceApi.importGmEncKey(containerHandle2, pin, encKeyStruct, encKeyStruct.length);
			            Logger.e("---申请证书--->>>", "内部保存证书子流程，导入加密密钥结果："+resFlag);
					}
		        }
	        }else {
	        	resFlag = 0;
	        }
	        
	        if (resFlag == 0) {
	        	boolean resSign = importCertificates("doubleCert", signCertc, encCertc);
	            if (resSign) {
		            // updateCertState runs inside this log argument. It marks the container as
		            // holding a certificate, so removing the log call would also drop the state
		            // update.
		            Logger.e("---申请证书--->>>", "内部保存证书子流程，保存证书结果：" + certDao.updateCertState(appName, containerName, 0L, 1, ""));
	    			ProcessCode.resultCode = ResultCodeConstant.SAR_OK.getResultCode();
	    			ProcessCode.resultDesc = ResultCodeConstant.SAR_OK.getResultDesc();
	        		CertLog.writeLog(appName, containerName, logTag, operationType, 1,
	        					Integer.toString(ProcessCode.resultCode, 16), ProcessCode.resultDesc);
					return true;
				}else {
		            Logger.e("---申请证书--->>>", "内部保存证书子流程，保存证书结果："+resSign); 
				}
	        }else {
	            setCertSaveFailed();
	        }
			
			return false;
			}	
		}else {
			setCertNotExist();
			return false;
		}
	}

	@Override
	public String exportSignCert() {
		// Set before exporting so that log entries written by exportCert carry this operation.
		operationType = OperationConstant.EXPORT_SIGNATURE_CERT;
		return exportCert(true);
	}

	@Override
	public void updateCertWithoutPinCache(int isUpdateKey, String pin,
			final UpdateCertCallBack userCallBack) {
		// Unlike other update paths, the PIN type passed here does not use the cached PIN.
		operationType = OperationConstant.UPDATE_CERT;
		// 无缓存PIN
		doUpdateCert(isUpdateKey, ParamConstant.PIN_TYPE_WITHOUT_CACHE, userCallBack);
	}
}
