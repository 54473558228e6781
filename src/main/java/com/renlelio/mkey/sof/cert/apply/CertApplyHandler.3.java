package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.core.base.impl.DeviceApi;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.log.CertLog;
import java.util.UUID;

/**
 * Drives certificate apply, reapply and CSR generation for one app and container. Every flow first
 * fetches an application number, then resolves a PIN, then does the key or container work. Results
 * go back through callbacks. The shared applyResult and csrResult fields are written in place, so
 * each must be set before a flow runs, and a result object handed out earlier may change later.
 */
public class CertApplyHandler implements CertApi {
    private String userCode;
    private String certApplyNo;
    private String deviceId;
    private String logTag;

    private int operationType;

    private GenCSRResultVo csrResult;
    private ApplyCertResultVo applyResult;

    private Long containerHandle;
    private Long containerHandle2;
    private int keyType;
    private int keyUsage;

    private com.renlelio.mkey.sof.core.base.impl.CertNetClient netClient;
    private com.renlelio.mkey.sof.api.DeviceInfoStore pinManager;
    private com.renlelio.mkey.sof.core.base.impl.CertStorage certStore;
    private com.renlelio.mkey.sof.core.base.impl.CertDao certDao;
    private DeviceApi deviceApi;
    private Context context;
    private String appName;
    private String containerName;

    /**
     * Gets an application number, then applies with a PIN. Exactly one of enterprise and user must
     * be non-null. If both are set, or neither, the success path does nothing and no callback
     * fires.
     */
    private void sendApplyCertRequest(final AppInfo client, final Enterprise enterprise, final User user, final String pinType,
                                  final ApplyEnterpriseCertCallBack enterApplyCallBack, final ApplyUserCertCallBack userApplyCallBack){
        netClient.requestApplicationNo(this.logTag, this.userCode, this.deviceId, this.appName, new NetResultCallBack() {
            public void getSuccessResult(NetResultVo result) {
                String applicationNo = result.getApplicationNo();
                // The application number is saved before any PIN step, so it stays stored even if
                // the PIN or the apply step fails later.
                certDao.saveApplicationNo(appName, 1, applicationNo);
                if(enterprise != null && user == null){
                    applyCertWithPin(client, false, pinType, enterApplyCallBack, null);
                } else if(enterprise == null && user != null){
                    applyCertWithPin(client, false, pinType, null, userApplyCallBack);
                }
            }
            public void getFailureResult(NetResultVo result){
                // The network failure is converted to a result code and description and written
                // into the shared applyResult. Only one callback is notified, and the enterprise
                // callback takes precedence.
                ResultVo resultVo = NetResultConstant.transferSOFResultVo(result);
                applyResult.setResultCode(resultVo.getResultCode());
                applyResult.setResultDesc(resultVo.getResultDesc());
                if(enterApplyCallBack != null) {
                    enterApplyCallBack.applyEnterpriseCertCallBack(applyResult);
                } else if(userApplyCallBack != null) {
                    userApplyCallBack.applyUserCertCallBack(applyResult);
                }
                CertLog.record(appName, containerName, logTag, operationType, 2, String.valueOf(resultVo.getResultCode()), resultVo.getResultDesc());
            }
        });
    }

    /**
     * Same request as sendApplyCertRequest. It then continues through ensurePinChecked and
     * applyCertAfterPin, which pick the certificate type from whichever callback is non-null.
     */
    private void sendApplyCertByPin(final AppInfo client, final String pinType,
                                          final ApplyEnterpriseCertCallBack enterApplyCallBack, final ApplyUserCertCallBack userApplyCallBack){
        netClient.requestApplicationNo(this.logTag, this.userCode, this.deviceId, this.appName, new NetResultCallBack() {
            public void getSuccessResult(NetResultVo result) {
                String applicationNo = result.getApplicationNo();
                certDao.saveApplicationNo(appName, 1, applicationNo);
                applyCertAfterPin(client, false, pinType, userApplyCallBack, enterApplyCallBack);
            }
            public void getFailureResult(NetResultVo result){
                ResultVo resultVo = NetResultConstant.transferSOFResultVo(result);
                applyResult.setResultCode(resultVo.getResultCode());
                applyResult.setResultDesc(resultVo.getResultDesc());
                if(enterApplyCallBack != null) {
                    enterApplyCallBack.applyEnterpriseCertCallBack(applyResult);
                } else if(userApplyCallBack != null) {
                    userApplyCallBack.applyUserCertCallBack(applyResult);
                }
                CertLog.record(appName, containerName, logTag, operationType, 2, String.valueOf(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode()), ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
            }
        });
    }

    /**
     * Resolves the PIN in one of three ways and reports the result through callBack exactly once.
     * The returns after each branch stop a second path from running. isExists is accepted but not
     * read here.
     */
    private void ensurePinChecked(AppInfo client, final String pinType, String isExists,
                                  final CheckPinResultCallBack callBack) {
        AppInfo appInfo = client;
        // With no AppInfo passed in, the stored one for appName is used. It must exist, because
        // getIsPinSet is called without a null check.
        if (appInfo == null) {
            appInfo = this.certDao.queryAppInfo(this.appName);
        }
        // If no PIN is set yet, the user sets one first. The two prompting PIN types pass null to
        // setPinWithCache. Any other pinType is passed through as its argument.
        if (appInfo.getIsPinSet() == 0) {
            setPinWithCache(
                    ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)
                            || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType) ? null : pinType,
                    new SetPinResultCallBack() {
                        @Override
                        public void setPinResultCallBack(Context context, PinResultVo pinResult) {
                            callBack.checkPinResultCallBack(context, pinResult);
                        }
                    }
            );
            return;
        }

        if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)) {
            pinManager.checkPinWithoutNoCache(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    callBack.checkPinResultCallBack(context, pinResult);
                }
            });
            return;
        }

        if (ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
            pinManager.checkPinWithoutCache(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    callBack.checkPinResultCallBack(context, pinResult);
                }
            });
            return;
        }

        // For any other pinType the PIN is checked synchronously on this thread. The callback then
        // gets this handler's context instead of one supplied by pinManager.
        PinResultVo pinResult = pinManager.verifyPin(pinType, 0);
        callBack.checkPinResultCallBack(context, pinResult);
    }

    /**
     * Gets an application number, then generates a CSR after the PIN step. The failure path calls
     * the enterprise CSR callback whenever the user one is null, so at least one of them must be
     * non-null.
     */
    private void sendGenCsrRequest(final AppInfo client, final String isExists, final String pinType, final GenUserCSRCallBack csrCsrCallBack, final GenEnterpriseCSRCallBack csrEnterCallBack){
        Logger.e("-------businessUserName-------->","businessUserName" + this.logTag);
        Logger.e("-------busiNo-------->","busiNo" + this.userCode);
        Logger.e("-------mkeyNo-------->","mkeyNo" + this.deviceId);
        Logger.e("-------appName-------->","appName" + this.appName);
        netClient.requestApplicationNo(this.logTag, this.userCode, this.deviceId, this.appName, new NetResultCallBack() {
            public void getSuccessResult(NetResultVo result) {
                String applicationNo = result.getApplicationNo();
                certDao.saveApplicationNo(appName, 1, applicationNo);
                genCsrWithPin(client, false, isExists, pinType, csrCsrCallBack, csrEnterCallBack);
            }
            public void getFailureResult(NetResultVo result){
                ResultVo resultVo = NetResultConstant.transferSOFResultVo(result);
                csrResult.setResultCode(resultVo.getResultCode());
                csrResult.setResultDesc(resultVo.getResultDesc());
                if(csrCsrCallBack != null) {
                    csrCsrCallBack.genUserCSRCallBack(csrResult);
                } else {
                    csrEnterCallBack.genEnterpriseCSRCallBack(csrResult);
                }
                CertLog.record(appName, containerName, logTag, operationType, 2, String.valueOf(resultVo.getResultCode()), resultVo.getResultDesc());
            }
        });
    }

    /**
     * 补办证书时先进行pin码校验
     */
    private void reapplyCertWithPin(final AppInfo client, final String cosId, final String pinType, final boolean isExists,
                                    final ReApplyUserCertCallBack csrCsrCallBack, final ReApplyEnterpriseCertCallBack csrEnterCallBack){
        final ApplyCertResultVo resultVo = new ApplyCertResultVo();
        Logger.e("--------------->","进入补办流程" + isExists);
        Logger.e("------------pinType-------->",pinType + "...");
        final boolean isP1 = !ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType) && !ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType);
        AppInfo appInfo = client == null ? certDao.queryAppInfo(appName) : client;
        int cache = appInfo.getIsPinSet();
        if(cache == 0) {
            setPinWithCache(isP1?pinType:null,new SetPinResultCallBack() {
                @Override
                public void setPinResultCallBack(Context context, PinResultVo pinResult) {
                    Logger.e("--------进入补办流程1------->","Pin码校验成功");
                    // pinResult is forwarded unchecked, whatever its result code. reApplyWithPin
                    // receives it on every one of the four paths.
                    reApplyWithPin(cosId, pinType, isExists, pinResult, csrCsrCallBack, csrEnterCallBack);
                }
            });
        } else {
            if(ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)){
                pinManager.checkPinWithoutNoCache(new CheckPinResultCallBack() {
                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                        Logger.e("--------进入补办流程1------->","Pin码校验成功");
                        reApplyWithPin(cosId, pinType, isExists, pinResult, csrCsrCallBack, csrEnterCallBack);
                    }
                });
            } else if(ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)){
                pinManager.checkPinWithoutCache(new CheckPinResultCallBack() {
                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                        Logger.e("--------进入补办流程2------->","Pin码校验成功");
                        reApplyWithPin(cosId, pinType, isExists, pinResult, csrCsrCallBack, csrEnterCallBack);
                    }
                });
            } else {
                PinResultVo pinResult = pinManager.verifyPin(pinType, 0);
                Logger.e("--------进入补办流程2------->","Pin码校验成功");
                reApplyWithPin(cosId, pinType, isExists, pinResult, csrCsrCallBack, csrEnterCallBack);
            }
        }
    }

    /**
     * Reapply variant of the request flow. On failure the user callback takes precedence here, the
     * opposite of the apply flows.
     */
    private void sendReapplyRequest(final AppInfo client, final String cosId, final boolean isExists, final User user, final Enterprise enterprise,
                                      final String pinType, final ReApplyUserCertCallBack csrCsrCallBack, final ReApplyEnterpriseCertCallBack csrEnterCallBack){
        Logger.e("-------businessUserName-------->","businessUserName" + this.logTag);
        Logger.e("-------busiNo-------->","busiNo" + this.userCode);
        Logger.e("-------mkeyNo-------->","mkeyNo" + this.deviceId);
        Logger.e("-------appName-------->","appName" + this.appName);
        netClient.requestApplicationNo(this.logTag, this.userCode, this.deviceId, this.appName, new NetResultCallBack() {
            public void getSuccessResult(NetResultVo result) {
                String applicationNo = result.getApplicationNo();
                certDao.saveApplicationNo(appName, 1, applicationNo);
                reapplyCertWithPin(client, cosId, pinType, isExists, csrCsrCallBack, csrEnterCallBack);
            }
            public void getFailureResult(NetResultVo result){
                ResultVo resultVo = NetResultConstant.transferSOFResultVo(result);
                applyResult.setResultCode(resultVo.getResultCode());
                applyResult.setResultDesc(resultVo.getResultDesc());
                if(csrCsrCallBack != null) {
                    csrCsrCallBack.reApplyUserCertCallBack(applyResult);
                } else if(csrEnterCallBack != null) {
                    csrEnterCallBack.reApplyEnterpriseCertCallBack(applyResult);
                }
                CertLog.record(appName, containerName, logTag, operationType, 2, String.valueOf(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode()), ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
            }
        });
    }

    /**
     * Same three-way PIN resolution as ensurePinChecked. The result goes to handleApplyPinResult,
     * which receives both callbacks.
     */
    private void applyCertWithPin(AppInfo client, boolean isExists, String pinType,
                                  ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack,
                                  ApplyUserCertCallBack applyUserCertCallBack) {
        Logger.e("-------------------------->", "进入输入pin流程");
        Logger.e("------------pinType----------->", pinType);
        Logger.e("------------isExists----------->", "是否有容器" + isExists);
        AppInfo appInfo = client;
        if(appInfo == null) {
            appInfo = certDao.queryAppInfo(appName);
        }
        int cache = appInfo.getIsPinSet();
        if(cache == 0) {
            setPinWithCache(ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)
                            || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType) ? null : pinType,
                    new SetPinResultCallBack() {
                        @Override
                        public void setPinResultCallBack(Context context, PinResultVo pinResult) {
                            handleApplyPinResult(isExists, pinType, pinResult, applyEnterpriseCertCallBack, applyUserCertCallBack);
                        }
                    });
            return;
        }

        if(ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)){
            pinManager.checkPinWithoutNoCache(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    handleApplyPinResult(isExists, pinType, pinResult, applyEnterpriseCertCallBack, applyUserCertCallBack);
                }
            });
            return;
        }

        if(ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)){
            pinManager.checkPinWithoutCache(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    handleApplyPinResult(isExists, pinType, pinResult, applyEnterpriseCertCallBack, applyUserCertCallBack);
                }
            });
            return;
        }

        Logger.e("---------------进入输入pin流程-------------->", "进入传pin流程");
        PinResultVo pinResult = pinManager.verifyPin(pinType, 0);
        handleApplyPinResult(isExists, pinType, pinResult, applyEnterpriseCertCallBack, applyUserCertCallBack);
    }

    private void applyCertAfterPin(AppInfo client, final boolean isExists, final String pinType,
                                   final ApplyUserCertCallBack applyUserCertCallBack,
                                   final ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
        ensurePinChecked(client, pinType, null, new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                // A PIN failure is reported through the enterprise callback if it is set,
                // otherwise through the user callback.
                if(pinResult.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()){
                    applyResult.setResultCode(pinResult.getResultCode());
                    applyResult.setResultDesc(pinResult.getResultDesc());
                    if(applyEnterpriseCertCallBack != null) {
                        applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyResult);
                        return;
                    } else if(applyUserCertCallBack != null) {
                        applyUserCertCallBack.applyUserCertCallBack(applyResult);
                        return;
                    }
                }
                if(ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)
                        || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)){
                    // The loading indicator is shown only for the two PIN types that prompt the
                    // user. The wrapped callbacks below dismiss it under the same test, so the two
                    // conditions must stay identical.
                    showLoading(CertApplyHandler.this.context);
                }
                int code;
                if(!isExists) {
                    // A container is created only when the caller says none exists yet. With
                    // isExists true, the existing containerHandle and containerHandle2 are used as
                    // they stand.
                    code = deviceApi.createContainer(containerHandle, containerName, containerHandle2);
                    if(code != SecureResultConstant.SAR_OK.getResultCode()){
                        applyResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                        applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                        if(applyEnterpriseCertCallBack != null) {
                            applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyResult);
                            return;
                        } else if(applyUserCertCallBack != null) {
                            applyUserCertCallBack.applyUserCertCallBack(applyResult);
                            return;
                        }
                    }
                    // The container record is saved right after creation, with no certificate
                    // present or imported. It is written before initContainer runs, so a failed
                    // init still leaves this row in certDao.
                    ContainerInfo containerInfo = new ContainerInfo();
                    containerInfo.setAppName(appName);
                    containerInfo.setContainerName(containerName);
                    containerInfo.setIsDouble(keyUsage);
                    containerInfo.setAlgkeyLen(keyType);
                    containerInfo.setIsCertExist(0);
                    containerInfo.setIsCertImport(0);
                    containerInfo.setCertApplyNo(certApplyNo);
                    certDao.saveContainerInfo(containerInfo);
                    // The fixed signature key index handed to initContainer. Once init succeeds it
                    // becomes containerHandle2, so later steps in this flow use it instead of the
                    // value createContainer was called with.
                    Long signatureKeyIndex = 252L;
                    code = deviceApi.initContainer(containerHandle, containerName, signatureKeyIndex);
                    if(code != SecureResultConstant.SAR_OK.getResultCode()){
                        applyResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                        applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                        if(applyEnterpriseCertCallBack != null) {
                            applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyResult);
                            return;
                        } else if(applyUserCertCallBack != null) {
                            applyUserCertCallBack.applyUserCertCallBack(applyResult);
                            return;
                        }
                    }
                    containerHandle2 = signatureKeyIndex;
                }
                // A fresh 32-character hex secret for each apply. A UUID has 36 characters, and
                // removing its 4 hyphens leaves 32, e.g. "123e4567-e89b-12d3-a456-426614174000"
                // becomes "123e4567e89b12d3a456426614174000".
                String containerSecret = UUID.randomUUID().toString().replace("-", "");
                String pin = pinResult.getSetPin();
                Logger.e("---申请证书--->>>", "---SM2门限--获取PIN-->>");
                Logger.e("---申请证书===========>>>", "组织申请部分公钥请求");

                // Only the callback for the requested certificate type is wrapped to dismiss the
                // loading indicator. The enterprise callback wins when both are set.
                if(applyEnterpriseCertCallBack != null) {
                    final ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack2 = applyEnterpriseCertCallBack;
                    applyThresholdCert(pinType, pin, containerSecret, new ApplyEnterpriseCertCallBack() {
                        @Override
                        public void applyEnterpriseCertCallBack(ApplyCertResultVo resultVo) {
                            if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)
                                    || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
                                dismissProcessDialog(CertApplyHandler.this.context);
                            }
                            applyEnterpriseCertCallBack2.applyEnterpriseCertCallBack(resultVo);
                        }
                    }, applyUserCertCallBack, null);
                } else if (applyUserCertCallBack != null) {
                    final ApplyUserCertCallBack applyUserCertCallBack2 = applyUserCertCallBack;
                    applyThresholdCert(pinType, pin, containerSecret, applyEnterpriseCertCallBack, new ApplyUserCertCallBack() {
                        @Override
                        public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
                            if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)
                                    || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
                                dismissProcessDialog(CertApplyHandler.this.context);
                            }
                            applyUserCertCallBack2.applyUserCertCallBack(resultVo);
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Same PIN resolution again. extra and isExists are passed straight through to
     * handleGenCsrPinResult.
     */
    private void genCsrWithPin(AppInfo client, final boolean isExists, final String extra, final String pinType,
                               final GenUserCSRCallBack csrCsrCallBack, final GenEnterpriseCSRCallBack csrEnterCallBack) {
        AppInfo appInfo = client == null ? certDao.queryAppInfo(appName) : client;
        int cache = appInfo.getIsPinSet();
        if (cache == 0) {
            setPinWithCache(
                    ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)
                            || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType) ? null : pinType,
                    new SetPinResultCallBack() {
                        @Override
                        public void setPinResultCallBack(Context context, PinResultVo pinResult) {
                            handleGenCsrPinResult(isExists, extra, pinType, pinResult, csrCsrCallBack, csrEnterCallBack);
                        }
                    }
            );
            return;
        }

        if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)) {
            pinManager.checkPinWithoutNoCache(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    handleGenCsrPinResult(isExists, extra, pinType, pinResult, csrCsrCallBack, csrEnterCallBack);
                }
            });
            return;
        }

        if (ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
            pinManager.checkPinWithoutCache(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    handleGenCsrPinResult(isExists, extra, pinType, pinResult, csrCsrCallBack, csrEnterCallBack);
                }
            });
            return;
        }

        PinResultVo pinResult = pinManager.verifyPin(pinType, 0);
        handleGenCsrPinResult(isExists, extra, pinType, pinResult, csrCsrCallBack, csrEnterCallBack);
    }

}
