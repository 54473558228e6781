package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.core.service.impl.CertDao;
import com.renlelio.mkey.sof.core.service.impl.CertNetClient;
import com.renlelio.mkey.sof.core.service.impl.CertParser;
import com.renlelio.mkey.sof.core.service.impl.CertStorage;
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
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;

/**
 * This class runs certificate operations for one container, identified by appName and
 * containerName. State such as certNo, asyAlgType and applyResult lives in fields that are written
 * inside network callbacks. Two operations running at once on the same instance would therefore
 * share and overwrite these fields.
 */
@SuppressWarnings("unused")
public class CertApplyHandler implements CertApi {
    private String userCode;
    private String pin;
    private String deviceId;
    
    private String certApplyNo;
    /**
     * The value -1 stands for no certificate number received yet. It changes only when the server
     * returns a non-empty certNo.
     */
    private long certNo = -1L;

    private CertNetClient netClient;
    private CertDao certDao;
    private CertParser certParser;
    private CertStorage certStore;
    
    /**
     * This single result object is reused across failure paths and is the one passed to callbacks
     * when no result from a later step is available.
     */
    private ApplyCertResultVo applyResult;
    private String logTag;
    private String appName;
    private String containerName;
    private int operationType;
    private Long containerHandle2;
    
    private String asyAlgName;
	private String asyAlgName2;
	private int asyAlgType;
    
    private String algType;
    
    private Enterprise enterprise;
    private User user;
    
    private String keyPassword;
    
    /**
     * Changes the user or enterprise details on an existing certificate. The steps run in order:
     * look up the public key blob type, decode the key, build the key structure, send it to the
     * server, and then store the returned certificates locally. isUserUpdate picks the user path
     * with userCallBack, or the enterprise path with entCallBack. Every outcome, success or
     * failure, ends in exactly one call to that callback.
     */
    private void updateCertInfo(final boolean isUserUpdate, final String applyType,
            final long certId, final String key, final UpdateUserInfoCallBack userCallBack,
            final UpdateEntInfoCallBack entCallBack) {
    	
    	// Only RSA, SM2 and THRESHOLD set asyAlgType. Any other name leaves the field as it was,
    	// so the query sends whatever an earlier call stored there, or 0 on a fresh instance.
    	asyAlgName2 = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
		if ("RSA".equals(asyAlgName2)) {
			asyAlgType = 1;
		} else if ("SM2".equals(asyAlgName2)) {
			asyAlgType = 2;
		} else if ("THRESHOLD".equals(asyAlgName2)) {
			asyAlgType = 3;
		}
    	
        // 调用后台接口，获取公钥结构类型
        netClient.queryPubKeyBlobType(userCode, asyAlgType, algType, new NetResultCallBack() {

            @Override
            public void getSuccessResult(NetResultVo baseResultVo) {

                // 获取公钥类型
                int pubKeyType = Integer.parseInt(baseResultVo.getPubKeyBlobType());
                
                // Only blob type 2 needs the subject built first. It uses user on the user path
                // and enterprise otherwise, so the other one may be null.
                if (pubKeyType == 2) {
                	if (isUserUpdate) {
            			buildSubjectString(user, null);
            		} else {
            			buildSubjectString(null, enterprise);
            		}
                }
                
            	byte[] base64DecodePubKey = null;
            	try {
                    base64DecodePubKey = Base64Util.decode(key);
                } catch (Exception e) {
                    // A key that fails Base64 decoding ends the operation before any request is
                    // sent. Unlike the network failure paths, this does not change the stored cert
                    // flag.
                    if (isUserUpdate) {
                        //修改错误码为更新用户信息失败
                    	String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode(), 16);
                        String errorMessage = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc();
                        applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode());
                        applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc());
                        userCallBack.updateUserInfoCallBack(applyResult);
                        CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                        return;
                    }
                    //修改错误码为更新企业信息失败
                    String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultCode(), 16);
                    String errorMessage = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultDesc();
                    applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultCode());
                    applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultDesc());
                    entCallBack.updateEntInfoCallBack(applyResult);
                    CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                    return;
                }
            	// This blob algorithm comes from asyAlgName itself, not from asyAlgType, and the
            	// two lookups are independent.
            	int pubBlobType = AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName);
                // 生成公钥结构体字符串
			    String result = certParser.generatePubKeyStruct(containerHandle2, pin, pubKeyType, base64DecodePubKey,
			            base64DecodePubKey.length, keyPassword, pubBlobType, 1);
				Logger.e("---变更证书用户信息--->>>", "---公钥结构体--->>>" + result);
                // An empty key structure is treated as a failure of the whole update, and the
                // stored cert flag is left untouched here as well.
                if (StringUtils.isEmpty(result)) {
                	if (isUserUpdate) {
                    	//修改错误码为更新用户信息失败
                    	String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode(), 16);
                        String errorMessage = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc();
                        applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode());
                        applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc());
                        userCallBack.updateUserInfoCallBack(applyResult);
                        CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                	} else {
                		//修改错误码为更新企业信息失败
                    	String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultCode(), 16);
                        String errorMessage = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultDesc();
                        applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultCode());
                        applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultDesc());
                        entCallBack.updateEntInfoCallBack(applyResult);
                        CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                	}
                } else {
                	
                	if (isUserUpdate) {
                		netClient.updateUserCert(certId, result, userCode, user, "", deviceId, appName, new NetResultCallBack() {
                            @Override
                            public void getSuccessResult(NetResultVo baseResultVo) {
                                String signCert = baseResultVo.getSignCert();
                                String encCert = baseResultVo.getEncCert();
                                // certNo is replaced only when the server returns one. Otherwise
                                // the earlier value, starting at -1, is what gets written by
                                // updateCertInfo below. A non-numeric value makes parseLong throw.
                                if(!StringUtils.isEmpty(baseResultVo.getCertNo())){
                                	certNo = Long.parseLong(baseResultVo.getCertNo());
                                }
                                //封装密钥密文对象
                                EncKeyInfo encKeyInfo = new EncKeyInfo();
                                encKeyInfo.setEncKey(baseResultVo.getEncKey());
                                encKeyInfo.setEncKeyType(baseResultVo.getProtectedType());
                                encKeyInfo.setPfxCertPin(baseResultVo.getPfxCertPin());
                                encKeyInfo.setSymAlg(baseResultVo.getSymAlg());
                                Logger.e("------->>", "内不保存：开始");
                                applyCertFromKeyInfo(pin, applyType, signCert, encCert, encKeyInfo, new ApplyUserCertCallBack() {
                                    @Override
                                    public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
                                        if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                                        	// Storing the certificate record comes before setting
                                        	// the SUCESS flag. If the record cannot be written,
                                        	// the flag is set to UPDATE_CERT_INFO instead, so the
                                        	// container stays marked as mid-update.
                                        	boolean updateCertInfoRes = certDao.updateCertInfo(appName, containerName, certNo, 1, "");
                                        	if (updateCertInfoRes) {
                                        		// The certificates are copied onto resultVo here
                                        		// because the caller reads them from this object
                                        		// rather than from applyResult.
                                        		resultVo.setEncCert(encCert);
                                				resultVo.setSignCert(signCert);
                                				//重新赋值结果码和结果描述
                                				resultVo.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                        						resultVo.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
                        						String updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.SUCESS);
                            					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                                                userCallBack.updateUserInfoCallBack(resultVo);
                                        	} else {
                                        		//修改错误码为更新用户信息失败
                        		            	String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode(), 16);
                        		                String errorMessage = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc();
                        		                resultVo.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode());
                        		                resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc());
                        		                String updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                            					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                        		                userCallBack.updateUserInfoCallBack(resultVo);
                        		                CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                        		                return;
                                        	}
                                            
                                        } else {
                                        	// Whatever code applyCertFromKeyInfo returned is
                                        	// replaced with the user-info failure code, so the
                                        	// caller never sees the underlying cause.
                                        	resultVo.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode());
                            				resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc());
                            				String updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                        					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                            				userCallBack.updateUserInfoCallBack(resultVo);
                            				//修改错误码为更新用户信息失败
                            				String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode(), 16);
                                            String errorMessage = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc();
                                            CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                                        }
                                        
                                    }
                                });
                            }

                            @Override
                            public void getFailureResult(NetResultVo baseResultVo) {
                            	// Server failures are mapped into a ResultVo and copied into the
                            	// shared applyResult, which is then handed to the callback.
                            	ResultVo resultVo = NetResultConstant.transferSOFResultVo(baseResultVo);
                            	applyResult.setResultCode(resultVo.getResultCode());
                            	applyResult.setResultDesc(resultVo.getResultDesc());
                            	// Unlike the local failure paths, the code is logged in decimal
                            	// here.
                            	String errorCode = Integer.toString(resultVo.getResultCode());
                                String errorMessage = resultVo.getResultDesc();
                                // Any failure after the request has been sent marks the container
                                // with UPDATE_CERT_INFO, and this happens before the callback
                                // runs.
                                String updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                            	Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                                userCallBack.updateUserInfoCallBack(applyResult);
                                CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                            }
                        });
                	} else {
                		netClient.updateEntCert(certId, result, userCode, enterprise, "", deviceId, appName, new NetResultCallBack() {
                            @Override
                            public void getSuccessResult(NetResultVo baseResultVo) {
                                String signCert = baseResultVo.getSignCert();
                                String encCert = baseResultVo.getEncCert();
                                if(!StringUtils.isEmpty(baseResultVo.getCertNo())){
                                	certNo = Long.parseLong(baseResultVo.getCertNo());
                                }
                                //封装密钥密文对象
                                EncKeyInfo encKeyInfo = new EncKeyInfo();
                                encKeyInfo.setEncKey(baseResultVo.getEncKey());
                                encKeyInfo.setEncKeyType(baseResultVo.getProtectedType());
                                encKeyInfo.setPfxCertPin(baseResultVo.getPfxCertPin());
                                encKeyInfo.setSymAlg(baseResultVo.getSymAlg());
                                Logger.e("------->>", "内不保存：开始");
                                applyCertFromKeyInfo(pin, applyType, signCert, encCert, encKeyInfo, new ApplyUserCertCallBack() {
                                    @Override
                                    public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
                                        if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                                        	boolean updateCertInfoRes = certDao.updateCertInfo(appName, containerName, certNo, 1, "");
                                        	if (updateCertInfoRes) {
                                        		resultVo.setEncCert(encCert);
                                				resultVo.setSignCert(signCert);
                                				//重新赋值结果码和结果描述
                                				resultVo.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                        						resultVo.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
                        						String updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.SUCESS);
                            					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                                                entCallBack.updateEntInfoCallBack(resultVo);
                                        	} else {
                                        		// On the enterprise path, local save failures report
                                        		// SAR_CERT_APPLY_FAILED. They do not use the
                                        		// enterprise-info code that the earlier failures on
                                        		// this path use.
                                        		resultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                        						resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                        						String updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                            					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                        						entCallBack.updateEntInfoCallBack(resultVo);
                        						String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode(), 16);
                        						String errorMessage = ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc();
                        						CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                        						return;
                                        	}
                                            
                                        } else {
                                        	// As on the user path, the result code from
                                        	// applyCertFromKeyInfo is overwritten here, in this
                                        	// case with SAR_CERT_APPLY_FAILED.
                                        	resultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                        					resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                        					String updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                        					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                        					entCallBack.updateEntInfoCallBack(resultVo);
                        					String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode(), 16);
                        					String errorMessage = ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc();
                        					CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void getFailureResult(NetResultVo baseResultVo) {
                            	ResultVo resultVo = NetResultConstant.transferSOFResultVo(baseResultVo);
                            	applyResult.setResultCode(resultVo.getResultCode());
                            	applyResult.setResultDesc(resultVo.getResultDesc());
                            	String errorCode = Integer.toString(resultVo.getResultCode());
                                String errorMessage = resultVo.getResultDesc();
                                String updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                            	Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                                entCallBack.updateEntInfoCallBack(applyResult);
                                CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                            }
                        });
                	}
                }
            }

            @Override
            public void getFailureResult(NetResultVo baseResultVo) {
            	// If the blob type query itself fails, the cert flag is still set to
            	// UPDATE_CERT_INFO, even though no update request has been sent yet.
            	ResultVo resultVo = NetResultConstant.transferSOFResultVo(baseResultVo);

				applyResult.setResultCode(resultVo.getResultCode());
				applyResult.setResultDesc(resultVo.getResultDesc());
				String errorCode = Integer.toString(resultVo.getResultCode());
				String errorMessage = resultVo.getResultDesc();
				
				String updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
            	Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);

				// The failure is routed to the callback that matches the requested update, so only
				// that one needs to be non-null.
				if (isUserUpdate) {
					userCallBack.updateUserInfoCallBack(applyResult);
				} else {
					entCallBack.updateEntInfoCallBack(applyResult);
				}

                CertLog.writeLog(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
            }
        });
    }
    

}
