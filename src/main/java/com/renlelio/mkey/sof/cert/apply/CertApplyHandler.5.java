package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.core.service.impl.CertDao;
import com.renlelio.mkey.sof.core.service.impl.CertNetClient;
import com.renlelio.mkey.sof.core.service.impl.CertParser;
import com.renlelio.mkey.sof.core.service.impl.CertStorage;
import com.renlelio.mkey.sof.core.service.impl.DeviceApi;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;
import java.util.UUID;

/**
 * Implements CertApi. Results, handles and certNo live in fields that asynchronous callbacks write
 * later, so overlapping operations on one instance share them.
 */
public class CertApplyHandler implements CertApi {
    private Context context;
    private String appName;
    private String containerName;
    private String deviceId;
    /**
     * Stays -1 until the server returns a certificate number; updateCertInfo then records whatever
     * value is held.
     */
    private long certNo = -1;
    private DeviceApi deviceApi;
    private DeviceInfoStore pinManager;
    private CertDao certDao;
    private CertParser certParser;
    private CertStorage certStore;
    private CertNetClient netClient;

    private Long containerHandle;
    private String logTag;
    private int operationType;
    private String userCode;

    private Long containerHandle2;

    private String certApplyNo;
    private int asyAlgType;
    private String asyAlgName;
    private String asyAlgName2;

    private boolean doubleCert;
    /**
     * Set to true after a PIN passes verification in setPinWithCache; nothing in this class sets
     * it back to false.
     */
    private boolean cacheSkipFlag = false;
    private GenCSRResultVo csrResult;
    private ApplyCertResultVo applyResult;
    private ApplyCertResultVo applyResult2;

    /**
     * Decides how a certificate application proceeds. If the container already holds a
     * certificate, SAR_CERT_EXIST is reported. If there is no container and the app is not
     * uploaded, the device is uploaded first when needed, then sendApplyCertByPin runs. Otherwise
     * applyCertAfterPin runs. The enterprise callback wins when both are set; with neither set,
     * only the log is written.
     */
    private void checkApplyCert(final String pin, final ApplyEnterpriseCertCallBack enterpriseCallback, final ApplyUserCertCallBack userCallback) {

        ContainerInfo containerInfo = certDao.queryContainer(appName, containerName);
        AppInfo appInfo = null;
        boolean containerExists = true;

        if (containerInfo != null) {
            // ----- 容器已存在，检查证书状态 -----
            if (containerInfo.getIsCertExist() == 1) {
                // 证书已存在
                applyResult.setResultCode(ResultCodeConstant.SAR_CERT_EXIST.getResultCode());
                applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_EXIST.getResultDesc());
                if (enterpriseCallback != null) {
                    enterpriseCallback.applyEnterpriseCertCallBack(applyResult);

                } else if (userCallback != null) {
                    userCallback.applyUserCertCallBack(applyResult);
                }
                CertLog.saveLog(appName, containerName, logTag, operationType,
                        2,
                        ResultCodeConstant.SAR_CERT_EXIST.getResultCode() + "",
                        ResultCodeConstant.SAR_CERT_EXIST.getResultDesc());
                return;
            }

        } else {
            // ----- 容器不存在，需要验证应用状态 -----
            final AppInfo appInfoTemp = certDao.queryAppInfo(appName);

            // An app that is not uploaded goes through sendApplyCertByPin, never
            // applyCertAfterPin.
            if (appInfoTemp.getAppIsUpload() == 0) { // 应用未上传
                // 应用未上传，检查设备是否上传
                if (certDao.queryDeviceInfo().getIsUpload() == 0) { // 设备未上传
                    Logger.e("*************申请门限证书********", "********上传软密码设备******");

                    // 上传设备信息到服务器
                    netClient.uploadDevice(userCode, deviceId, appName, new NetResultCallBack() {
                        @Override
                        public void getSuccessResult(NetResultVo netResult) {
                            // The device is flagged as uploaded before applying, so later
                            // applications and CSR requests skip the upload step.
                            certDao.updateDeviceUpload(deviceId, 1);

                            sendApplyCertByPin(appInfoTemp, pin, enterpriseCallback, userCallback);
                        }

                        @Override
                        public void getFailureResult(NetResultVo netResult) {
                            ResultVo resultVo = NetResultConstant.transferSOFResultVo(netResult);
                            applyResult.setResultCode(resultVo.getResultCode());
                            applyResult.setResultDesc(resultVo.getResultDesc());

                            if (enterpriseCallback != null) {
                                enterpriseCallback.applyEnterpriseCertCallBack(applyResult);
                            } else if (userCallback != null) {
                                userCallback.applyUserCertCallBack(applyResult);
                            }

                            CertLog.saveLog(appName, containerName, logTag, operationType,
                                    2,
                                    resultVo.getResultCode() + "", resultVo.getResultDesc());
                        }
                    });
                    // Return here because the application goes on inside the upload callback;
                    // falling through would apply a second time before the device is registered.
                    return;
                } else {
                    // 设备已上传，直接申请证书
                    sendApplyCertByPin(appInfoTemp, pin, enterpriseCallback, userCallback);
                    return;
                }
            }
            // Reached only when no container row exists and the app is already uploaded.
            appInfo = appInfoTemp;
            containerExists = false;
        }

        // 容器存在但无证书，或容器不存在且应用已上传
        applyCertAfterPin(appInfo, containerExists, pin, userCallback, enterpriseCallback);
    }

    // 校验传入的 PIN，未传入时弹出输入界面
    private void setPinWithCache(final String pin, final SetPinResultCallBack callback) {
        // Exactly one callback per call. An empty PIN opens the input screen; a passed PIN is
        // decrypted and checked at once.
        if (StringUtils.isEmpty(pin)) {
            // PIN 未传入，由用户输入
            pinManager.inputPin(new SetPinResultCallBack() {
                @Override
                public void setPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        int result = verifyPin(pinResultVo.getSetPin());
                        pinResultVo.setResultCode(result);
                        if (result == SecureResultConstant.SAR_OK.getResultCode()) {
                            cacheSkipFlag = true;
                        }
                    }
                    // Called even when input did not return SAR_OK, carrying the input screen's
                    // own code without verification.
                    callback.setPinResultCallBack(context, pinResultVo);
                }
            });
        } else {
            // PIN 已传入，直接校验
            String decryptedPin = BaseSofImpl.decryptPin(pin, (Long) null);
            // The passed PIN is decrypted with a null handle before verification, and the
            // plaintext is handed to the callback in setSetPin.
            int result = verifyPin(decryptedPin);
            PinResultVo pinResultVo = new PinResultVo();
            pinResultVo.setResultCode(result);
            pinResultVo.setSetPin(decryptedPin);
            if (result == SecureResultConstant.SAR_OK.getResultCode()) {
                cacheSkipFlag = true;
            }
            callback.setPinResultCallBack(context, pinResultVo);
        }
    }

    /**
     * Decodes and parses the certificates, then uploads them with certNo2. The callback gets
     * SAR_OK or SAR_CERT_SAVE_FAILED, and a decode failure stops before any upload.
     */
    private void saveUserCert(String signb64, String encb64, long certNo2, final ApplyUserCertCallBack callback) {

        // 将签名证书与加密证书解码为byte[]数据
        final ApplyCertResultVo applyCertResultVoTemp = new ApplyCertResultVo();
        byte[] signCert;
        byte[] encCert = null;
        try {
            signCert = Base64Util.decode(signb64);
            // The encryption certificate is optional; when encb64 is empty, encCert stays null.
            if (!StringUtils.isEmpty(encb64)) {
                encCert = Base64Util.decode(encb64);
                Logger.e("---加密证书--->>", "证书：" + encCert);
            }
            Logger.e("---签名证书--->>", "证书：" + signCert);
        } catch (Exception e) {
            // 保存失败
            applyCertResultVoTemp.setResultCode(ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultCode());
            applyCertResultVoTemp.setResultDesc(ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultDesc());
            callback.applyUserCertCallBack(applyCertResultVoTemp);
            return;
        }

        // 解析证书
        CertInfo signCertInfo = certParser.parseCert(signCert);
        String signSerialNumber = "";
        String signValidStartTime = "";
        String signValidEndTime = "";
        // These placeholders are sent to the server when the signing certificate cannot be parsed.
        String signCertIssuerDN = "issuerDN";
        String signCertSubjectDN = "ccit, CN";
        if (signCertInfo != null) {
            signSerialNumber = signCertInfo.getSerial();
            signValidStartTime = signCertInfo.getStartDate();
            signValidEndTime = signCertInfo.getEndDate();
            signCertSubjectDN = formatCertDn(signCertInfo.getSubject());
            // A null issuer keeps the placeholder, while the subject is always formatted once
            // parsing succeeds.
            signCertIssuerDN = signCertInfo.getIssuer() != null ? formatCertDn(signCertInfo.getIssuer()) : "issuerDN";
        }

        String encSerialNumber = "";
        // The encryption serial is sent only for double certificates; otherwise it stays empty.
        if (doubleCert) {
            CertInfo encCertInfo = certParser.parseCert(encCert);
            if (encCertInfo != null) {
                encSerialNumber = encCertInfo.getSerial();
            }
        }

        // 上传证书到服务器
        netClient.uploadCert(certNo2,
                signb64,
                encb64,
                signSerialNumber, encSerialNumber, asyAlgType,
                signValidStartTime, signValidEndTime, signCertIssuerDN, signCertSubjectDN,
                new NetResultCallBack() {
                    @Override
                    public void getFailureResult(NetResultVo nrvo) {
                        applyCertResultVoTemp.setResultCode(ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultCode());
                        applyCertResultVoTemp.setResultDesc(ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultDesc());
                        callback.applyUserCertCallBack(applyCertResultVoTemp);
                    }

                    @Override
                    public void getSuccessResult(NetResultVo nrvo) {
                        applyCertResultVoTemp.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                        applyCertResultVoTemp.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
                        callback.applyUserCertCallBack(applyCertResultVoTemp);
                    }
                });
    }

    /**
     * Opens the container, then runs the APPLY_CERT task with asyAlgName2. Any non-zero open
     * result is reported as SAR_CERT_APPLY_FAILED, with the reason added to the callback text but
     * not to the log.
     */
    private void startApplyCert(final String pin, String pinType, ApplyEnterpriseCertCallBack enterpriseCallback, final ApplyUserCertCallBack apply) {

        Long containerHandle2 = 215L;
        // 打开容器
        int resultCode = deviceApi.openContainer(this.containerHandle, containerName, containerHandle2);

        if (resultCode != 0) {
            applyResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
            applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc() + "(" + "打开容器失败" + ")");
            // With no enterprise callback, the user callback must be non-null.
            if (enterpriseCallback == null) {
                apply.applyUserCertCallBack(applyResult);
            } else {
                enterpriseCallback.applyEnterpriseCertCallBack(applyResult);
            }
            CertLog.saveLog(appName, containerName, logTag, operationType,
                    2,
                    ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode() + "",
                    ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
            return;
        }

        // The handle is stored in the field only after the open succeeds; later steps read it from
        // here.
        this.containerHandle2 = containerHandle2;

        Logger.e("-------------------------------->", "进入生成密钥对流程");
        CertTask task = new CertTask("APPLY_CERT", asyAlgName2, pin, pinType, "");
        task.setApplyCallbacks(enterpriseCallback, apply);
        task.execute();
    }

    /**
     * 申请个人证书
     */
    private void applyPersonalCert(final String pin, final String pinType, final ApplyUserCertCallBack applyUserCert) {
        // Requests a personal certificate using the stored application number, imports it with the
        // PIN, then records certNo for the container.
        final ApplyCertResultVo applyCertResultVoTemp = new ApplyCertResultVo();
        // 获取数据库中的应用编号
        AppInfo appInfo = certDao.queryAppInfo(appName);
        String appNumber = appInfo.getApplicationNo();
        Logger.e("---申请个人证书--->>>", "应用编号" + appNumber);
        // 调用服务接口申请个人证书
        netClient.applyUserCert(userCode, appNumber, containerName, new NetResultCallBack() {
            @Override
            public void getFailureResult(NetResultVo nrvo) {
                applyCertResultVoTemp.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                applyCertResultVoTemp.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                applyUserCert.applyUserCertCallBack(applyCertResultVoTemp);
                CertLog.saveLog(appName, containerName, logTag, operationType,
                        2,
                        applyCertResultVoTemp.getResultCode() + "",
                        applyCertResultVoTemp.getResultDesc());
            }

            @Override
            public void getSuccessResult(NetResultVo nrvo) {
                final String signCert = nrvo.getSignCert();
                final String encCert = nrvo.getEncCert();
                // A missing signing certificate reports SAR_CERT_NOT_EXIST with no description and
                // no log entry.
                if (signCert == null || signCert.length() == 0) {
                    applyCertResultVoTemp.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
                    applyUserCert.applyUserCertCallBack(applyCertResultVoTemp);
                    return;
                }
                // 获取服务器端返回的加密密钥信息
                EncKeyInfo enckeyInfo = new EncKeyInfo();
                enckeyInfo.setEncKey(nrvo.getEncKey());
                enckeyInfo.setEncKeyType(nrvo.getProtectedType());
                enckeyInfo.setPfxCertPin(nrvo.getPfxCertPin());
                enckeyInfo.setSymAlg(nrvo.getSymAlg());
                // If the server sends no certificate number, the previous certNo stays. A
                // non-numeric value throws NumberFormatException inside the callback.
                if (!StringUtils.isEmpty(nrvo.getCertNo())) {
                    certNo = Long.parseLong(nrvo.getCertNo());
                }

                //导入证书
                applyCertFromKeyInfo(pin, pinType, signCert, encCert, enckeyInfo, new ApplyUserCertCallBack() {
                    @Override
                    public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
                        if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                            // The app record is read again so the result can carry the application
                            // number.
                            AppInfo appInfo = certDao.queryAppInfo(appName);
                            String appNumber = appInfo.getApplicationNo();
                            Logger.e("------获取数据库中的应用编号---->>", "应用编号" + appNumber);
                            boolean status = certDao.updateCertInfo(appName, containerName, certNo, 1, "");
                            // Success is reported only if the database write succeeds, even though
                            // the import already returned SAR_OK.
                            if (status) {
                                resultVo.setEncCert(encCert);
                                resultVo.setSignCert(signCert);
                                resultVo.setApplicationNo(appNumber);
                                resultVo.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                                resultVo.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
                            } else {
                                resultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                                resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                                //日志信息
                                CertLog.saveLog(appName, containerName, logTag, operationType,
                                        2,
                                        ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode() + "",
                                        ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                            }
                        } else {
                            resultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                            resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                            //日志信息
                            CertLog.saveLog(appName, containerName, logTag, operationType,
                                    2,
                                    ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode() + "",
                                    ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                        }
                        applyUserCert.applyUserCertCallBack(resultVo);
                    }
                });
            }

        });
    }

    // 生成CSR
    private void genCsr(final String pin, final String pinType, final GenUserCSRCallBack genUserCSRCallBack, GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {

        // 查询容器表获取数据
        ContainerInfo containerInfo = certDao.queryContainer(appName, containerName);

        Logger.e("----appName---->", appName + "...0");
        // An existing container is removed before a new CSR is generated, first on the device and
        // then in the database. If the device delete fails, the database row stays and
        // SAR_CSR_GEN_FAILED is reported.
        if (containerInfo != null && !StringUtils.isEmpty(containerInfo.getContainerName())) {
            // 容器已存在，删除容器
            if (deviceApi.deleteContainer(containerHandle, containerName) != SecureResultConstant.SAR_OK.getResultCode()) {
                // 删除失败，请重新操作
                csrResult.setResultCode(ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultCode());
                csrResult.setResultDesc(ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultDesc());
                // The user callback wins; otherwise the enterprise callback must be non-null.
                if (genUserCSRCallBack != null) {
                    genUserCSRCallBack.genUserCSRCallBack(csrResult);
                } else {
                    genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
                }

                CertLog.saveLog(appName, containerName, logTag, operationType,
                        2,
                        csrResult.getResultCode() + "",
                        "删除容器失败");

                return;
            }
            certDao.deleteContainer(appName, containerName);
        }

        Logger.e("----appName---->", appName + "...1");
        final AppInfo appInfoTemp = certDao.queryAppInfo(appName);
        // Same three paths as checkApplyCert: upload the device and then request, request
        // directly, or go through genCsrWithPin when the app is already uploaded.
        if (appInfoTemp.getAppIsUpload() == 0) { // 应用未上传
            // 应用未上传，检查设备是否上传
            if (certDao.queryDeviceInfo().getIsUpload() == 0) { // 设备未上传
                Logger.e("*************生成CSR********", "********上传软密码设备******");

                // 上传设备信息到服务器
                netClient.uploadDevice(userCode, deviceId, appName, new NetResultCallBack() {
                    @Override
                    public void getSuccessResult(NetResultVo netResult) {
                        certDao.updateDeviceUpload(deviceId, 1);
                        sendGenCsrRequest(appInfoTemp, pin, pinType, genUserCSRCallBack, genEnterpriseCSRCallBack);
                    }

                    @Override
                    public void getFailureResult(NetResultVo netResult) {
                        ResultVo resultVo = NetResultConstant.transferSOFResultVo(netResult);
                        csrResult.setResultCode(resultVo.getResultCode());
                        csrResult.setResultDesc(resultVo.getResultDesc());
                        if (genUserCSRCallBack != null) {
                            genUserCSRCallBack.genUserCSRCallBack(csrResult);
                        } else {
                            genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
                        }

                        CertLog.saveLog(appName, containerName, logTag, operationType,
                                2,
                                resultVo.getResultCode() + "",
                                resultVo.getResultDesc());

                    }
                });
            } else {
                // 应用未上传，设备已上传
                sendGenCsrRequest(appInfoTemp, pin, pinType, genUserCSRCallBack, genEnterpriseCSRCallBack);
            }
        } else { // 应用已上传
            genCsrWithPin(appInfoTemp, false, pin, pinType, genUserCSRCallBack, genEnterpriseCSRCallBack);
        }

    }

    /**
     * THRESHOLD certificates are renewed by applying a new threshold certificate and then
     * extending it over the network. Other algorithms run the UPDATE_CERT task.
     */
    private void updateCert(final String pin, final String keyId, final UpdateCertCallBack callBack) {
        Logger.e("---------asyName---1----->", "算法标识" + asyAlgName2);
        Logger.e("---------containerHandle---2----->", "容器句柄：" + containerHandle2);
        Logger.e("---------pin---3----->", "pin：******");
        // asyAlgName2 must be set before this call.
        if (asyAlgName2.equals("THRESHOLD")) {
            // 直接调用申请门限证书的接口完成更新操作
            this.asyAlgType = 3;// 门限

            // The random identifier is a UUID without hyphens: 36 characters minus 4 gives 32 hex
            // characters.
            applyThresholdCert(keyId, pin, UUID.randomUUID().toString().replace("-", ""), null, null, new UpdateCertCallBack() {
                @Override
                public void updateCertCallBack(ApplyCertResultVo applyCertResultVo) {
                    if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        extendCertByNet(pin, keyId, callBack);
                    } else {
                        callBack.updateCertCallBack(applyCertResultVo);
                        // The container state update runs inside this log call, so removing or
                        // disabling the log line also drops the UPDATE_CERT mark on the container.
                        Logger.e("---保存标识---->>", "结果" + certDao.updateContainerState(appName, containerName, ParamConstant.UPDATE_CERT));
                        CertLog.saveLog(appName, containerName, logTag, operationType,
                                2,
                                applyCertResultVo.getResultCode() + "",
                                applyCertResultVo.getResultDesc());
                    }
                }
            });
        } else {
            // 执行更新操作并请求服务
            CertTask task = new CertTask("UPDATE_CERT", asyAlgName2, pin, keyId, "");
            task.setUpdateCallback(callBack);
            task.execute();
        }
    }

    // 根据 PIN 校验结果重新申请证书
    private void reApplyWithPin(final String signCert, final String encCert,
                                final Boolean doubleCert, final PinResultVo pinResultVo,
                                final ReApplyUserCertCallBack userCallBack, final ReApplyEnterpriseCertCallBack enterCallBack) {
        // On SAR_OK the plaintext PIN from pinResultVo drives the reapplication; any other code is
        // passed straight to the caller.
        if (pinResultVo.getResultCode() == SecureResultConstant.SAR_OK.getResultCode()) {
            String setPin = pinResultVo.getSetPin();
            ReApplyUserCertCallBack finalUserCallBack = userCallBack;
            ReApplyEnterpriseCertCallBack finalEnterCallBack = enterCallBack;
            // For these two values a loading dialog is shown, and the callbacks are wrapped so it
            // is dismissed before the result is delivered.
            if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(encCert) || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(encCert)) {
                showLoading(context);
                // 结果返回前关闭加载框
                if (userCallBack != null) {
                    finalUserCallBack = new ReApplyUserCertCallBack() {
                        @Override
                        public void reApplyUserCertCallBack(ApplyCertResultVo resultVo) {
                            dismissProcessDialog(context);
                            userCallBack.reApplyUserCertCallBack(resultVo);
                        }
                    };
                } else if (enterCallBack != null) {
                    finalEnterCallBack = new ReApplyEnterpriseCertCallBack() {
                        @Override
                        public void reApplyEnterpriseCertCallBack(ApplyCertResultVo resultVo) {
                            dismissProcessDialog(context);
                            enterCallBack.reApplyEnterpriseCertCallBack(resultVo);
                        }
                    };
                } else {
                    // With neither callback set, nothing is reapplied.
                    return;
                }
            }
            // 重新申请
            reapplyCert(signCert, encCert, doubleCert, setPin, finalUserCallBack, finalEnterCallBack);
        } else {// PIN码输入有误
            // A new result object is created for each PIN failure, holding the PIN result's own
            // code and description.
            applyResult2 = new ApplyCertResultVo();
            applyResult2.setResultCode(pinResultVo.getResultCode());
            applyResult2.setResultDesc(pinResultVo.getResultDesc());
            if (userCallBack != null) {
                userCallBack.reApplyUserCertCallBack(applyResult2);
            } else if (enterCallBack != null) {
                enterCallBack.reApplyEnterpriseCertCallBack(applyResult2);
            }
            CertLog.saveLog(appName, containerName, logTag, operationType,
                    2,
                    pinResultVo.getResultCode() + "",
                    pinResultVo.getResultDesc());
        }
    }
}
