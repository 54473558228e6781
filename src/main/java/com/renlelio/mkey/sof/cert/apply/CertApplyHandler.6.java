package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.cert.base.service.CertDao;
import com.renlelio.mkey.sof.cert.base.service.CertNetClient;
import com.renlelio.mkey.sof.cert.base.service.CertParser;
import com.renlelio.mkey.sof.cert.base.service.CertStorage;
import com.renlelio.mkey.sof.cert.base.service.DeviceApi;
import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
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
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.log.CertLog;
import java.util.Arrays;
import java.util.UUID;

public class CertApplyHandler implements CertApi {
    private String appName;
    private ApplyCertResultVo applyResult;
    private ApplyCertResultVo applyResult2;
    private String asyAlgName;
    private String asyAlgName2;
    private int asyAlgType;
    private DeviceApi deviceApi;
    private GenCSRResultVo csrResult;
    private CertDao certDao;
    private CertNetClient netClient;
    private String certApplyNo;
    private int certType;
    private String containerName;
    private Long containerHandle;
    private Long containerHandle2;
    private boolean doubleCert;
    private Enterprise enterprise;
    private int keyUsage;
    private String algType;
    private int keyType;
    private User user;
    private String userCode;
    private String deviceId;
    private CertStorage certStore;
    private CertParser certParser;
    private String logTag;
    private int operationType;
    private String publicKey = "";

    /**
     * Threshold (two-party) key flow. It fetches the server's partial key p1 for thresholdNo, then
     * generates the local threshold key pair in containerHandle2. With an apply callback it then
     * submits the certificate request; with only updateCertCallBack it stops after key generation.
     * Every failure is reported to the first non-null callback, checked in the order enterprise,
     * user, update, and only that one is called. All outcomes write into the shared applyResult
     * field.
     */
    private void applyThresholdCert(final String random, final String pinCode, final String thresholdNo, final ApplyEnterpriseCertCallBack applyEnterpriseCallback, final ApplyUserCertCallBack applyUserCallback, final UpdateCertCallBack updateCertCallBack) {
        this.netClient.requestThresholdP1(this.containerName, this.appName, this.deviceId, pinCode, thresholdNo, new NetResultCallBack() {
            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                // Network errors are mapped to SOF result codes, so callers see the same code set
                // as for device errors.
                ResultVo tranSOFResultVo = NetResultConstant.transferSOFResultVo(netResultVo);
                CertApplyHandler.this.applyResult.setResultCode(tranSOFResultVo.getResultCode());
                CertApplyHandler.this.applyResult.setResultDesc(tranSOFResultVo.getResultDesc());
                ApplyEnterpriseCertCallBack applyEnterpriseCallback2 = applyEnterpriseCallback;
                if (applyEnterpriseCallback2 != null) {
                    applyEnterpriseCallback2.applyEnterpriseCertCallBack(CertApplyHandler.this.applyResult);
                    return;
                }
                ApplyUserCertCallBack applyUserCallback2 = applyUserCallback;
                if (applyUserCallback2 != null) {
                    applyUserCallback2.applyUserCertCallBack(CertApplyHandler.this.applyResult);
                    return;
                }
                UpdateCertCallBack updateCertCallBack2 = updateCertCallBack;
                if (updateCertCallBack2 != null) {
                    updateCertCallBack2.updateCertCallBack(CertApplyHandler.this.applyResult);
                }
            }

            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                Logger.e("---申请证书--->>>", "---SM2门限--部分公钥p1-->>" + netResultVo.getP1());
                byte[] p1;
                try {
                    // A p1 that Base64 cannot decode is reported as SAR_CERT_APPLY_FAILED rather
                    // than a network error.
                    p1 = Base64Util.decode(netResultVo.getP1());
                } catch (Exception unused) {
                    CertApplyHandler.this.applyResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                    CertApplyHandler.this.applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                    ApplyEnterpriseCertCallBack applyEnterpriseCallback2 = applyEnterpriseCallback;
                    if (applyEnterpriseCallback2 != null) {
                        applyEnterpriseCallback2.applyEnterpriseCertCallBack(CertApplyHandler.this.applyResult);
                        return;
                    }
                    ApplyUserCertCallBack applyUserCallback2 = applyUserCallback;
                    if (applyUserCallback2 != null) {
                        applyUserCallback2.applyUserCertCallBack(CertApplyHandler.this.applyResult);
                        return;
                    }
                    UpdateCertCallBack updateCertCallBack2 = updateCertCallBack;
                    if (updateCertCallBack2 != null) {
                        updateCertCallBack2.updateCertCallBack(CertApplyHandler.this.applyResult);
                        return;
                    }
                    p1 = null;
                }
                Logger.e("---门限算法申请证书-->>>", "---门限算法唯一标识thresholdNo--->>>" + thresholdNo);
                // The thresholdNo is stored for this container before the key pair is generated,
                // so it is already recorded when genThresholdKeyPair runs.
                CertApplyHandler.this.certDao.updateThresholdNo(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, -1L, -1, thresholdNo);
                // The output buffer holds up to 300 bytes; the encoded public key is the first
                // pubKeyLen bytes of it.
                byte[] pubKeyBuf = new byte[300];
                Integer pubKeyLen = 237;
                // The PIN is always masked in logs; only the p1 bytes and their length are logged
                // in full.
                Logger.e("---申请证书--->>>", "---SM2门限--生成秘钥对--pin-->>" + "******");
                Logger.e("---申请证书--->>>", "---SM2门限--生成秘钥对--p1-->>" + Arrays.toString(p1));
                Logger.e("---申请证书--->>>", "---SM2门限--生成秘钥对--p1Len-->>" + p1.length);
                Logger.e("---申请证书--->>>", "---SM2门限--容器句柄-->>" + String.valueOf(CertApplyHandler.this.containerHandle2));
                int ret = CertApplyHandler.this.deviceApi.genThresholdKeyPair(CertApplyHandler.this.containerHandle2, pinCode, p1, Integer.valueOf(p1.length), pubKeyBuf, pubKeyLen);
                Logger.e("---申请证书--->>>", "---SM2门限--生成秘钥对结果-->>" + ret);
                if (ret == 0) {
                    String pubKey = Base64Util.encode(pubKeyBuf, pubKeyLen.intValue());
                    Logger.e("---申请证书--->>>", "---SM2门限--公钥-->>" + pubKey);
                    // With no apply callback this is a key update: the key pair is made, but no
                    // certificate request is sent.
                    if (applyEnterpriseCallback == null && applyUserCallback == null) {
                        UpdateCertCallBack updateCertCallBack2 = updateCertCallBack;
                        if (updateCertCallBack2 != null) {
                            CertApplyHandler.this.applyResult.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                            CertApplyHandler.this.applyResult.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
                            // publicKey is set before the callback runs, so the update callback
                            // can read the new key from this handler.
                            CertApplyHandler.this.publicKey = pubKey;
                            updateCertCallBack2.updateCertCallBack(CertApplyHandler.this.applyResult);
                            return;
                        }
                        return;
                    }
                    Logger.e("---申请证书--->>>", "---SM2门限--申请证书--pin-->>" + "******");
                    // The apply continues with the freshly generated threshold public key;
                    // submitApply reports the outcome to whichever apply callback is non-null.
                    CertApplyHandler.this.submitApply(CertApplyHandler.this.enterprise, CertApplyHandler.this.user, pinCode, random, pubKey, CertApplyHandler.this.containerName, CertApplyHandler.this.asyAlgType, CertApplyHandler.this.keyUsage, CertApplyHandler.this.deviceId, CertApplyHandler.this.appName, CertApplyHandler.this.certApplyNo, CertApplyHandler.this.userCode, CertApplyHandler.this.certType, "extend", applyEnterpriseCallback, applyUserCallback);
                    return;
                }
                CertApplyHandler.this.applyResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                CertApplyHandler.this.applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                ApplyEnterpriseCertCallBack applyEnterpriseCallback3 = applyEnterpriseCallback;
                if (applyEnterpriseCallback3 != null) {
                    applyEnterpriseCallback3.applyEnterpriseCertCallBack(CertApplyHandler.this.applyResult);
                    return;
                }
                ApplyUserCertCallBack applyUserCallback3 = applyUserCallback;
                if (applyUserCallback3 != null) {
                    applyUserCallback3.applyUserCertCallBack(CertApplyHandler.this.applyResult);
                    return;
                }
                UpdateCertCallBack updateCertCallBack3 = updateCertCallBack;
                if (updateCertCallBack3 != null) {
                    updateCertCallBack3.updateCertCallBack(CertApplyHandler.this.applyResult);
                }
            }
        });
    }

    /**
     * Creates the container, records it, then generates the key pair and CSR. At least one
     * callback must be non-null: on failure the enterprise callback is called whenever the user
     * callback is null.
     */
    private void generateCsr(String pinCode, String subjectInfo, String extendInfo, GenUserCSRCallBack genUserCSRCallBack, GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
        if (this.deviceApi.createContainer(this.containerHandle, this.containerName, this.containerHandle2) == 0) {
            ContainerInfo containerInfo = new ContainerInfo();
            containerInfo.setAppName(this.appName);
            containerInfo.setContainerName(this.containerName);
            containerInfo.setIsDouble(this.doubleCert ? 1 : 0);
            // The container row is saved with isCertExist 0 before key generation, so it exists
            // even if key or CSR generation fails later.
            containerInfo.setIsCertExist(0);
            containerInfo.setCertApplyNo(this.certApplyNo);
            this.certDao.saveContainer(containerInfo);
            generateKeyPairAndCsr(pinCode, subjectInfo, extendInfo, genUserCSRCallBack, genEnterpriseCSRCallBack);
            return;
        }
        this.csrResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
        this.csrResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
        GenCSRResultVo genCSRResultVo = this.csrResult;
        if (genUserCSRCallBack != null) {
            genUserCSRCallBack.genUserCSRCallBack(genCSRResultVo);
        } else {
            genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(genCSRResultVo);
        }
        CertLog.record(this.appName, this.containerName, this.logTag, this.operationType, 2, new StringBuilder(String.valueOf(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode())).toString(), ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
    }

    /**
     * Reapply into an existing container. It opens the container, asks the server to reapply with
     * the current algorithm, then generates a new key pair and sends the reapply request. The user
     * callback takes priority over the enterprise callback throughout.
     */
    private void reapplyCert(final String randomNum, final String userCertSn, final String pinCode, final ReApplyUserCertCallBack reApplyUserCallback, final ReApplyEnterpriseCertCallBack reApplyEnterpriseCallback) {
        Logger.e("进入补办流程", "容器已经存在");
        final Long handle = 215L;
        // The container must already exist; a failed open ends the reapply before any network
        // call.
        if (this.deviceApi.openContainer(this.containerHandle, this.containerName, handle) != 0) {
            this.applyResult2.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
            this.applyResult2.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
            ReApplyUserCertCallBack reApplyUserCertCallBack = reApplyUserCallback;
            if (reApplyUserCertCallBack != null) {
                reApplyUserCertCallBack.reApplyUserCertCallBack(this.applyResult2);
            } else {
                ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack = reApplyEnterpriseCallback;
                if (reApplyEnterpriseCertCallBack != null) {
                    reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(this.applyResult2);
                }
            }
            CertLog.record(this.appName, this.containerName, this.logTag, this.operationType, 2, new StringBuilder(String.valueOf(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode())).toString(), ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
            return;
        }
        // containerHandle2 is replaced only after the open succeeds.
        this.containerHandle2 = handle;
        int i;
        // This uses asyAlgName2 as it stands before the request: RSA gives 1, SM2 gives 2,
        // THRESHOLD gives 3. Any other name leaves asyAlgType unchanged. The success handler
        // recomputes asyAlgName2 from asyAlgName afterwards.
        if ("RSA".equals(this.asyAlgName2)) {
            i = 1;
            this.asyAlgType = i;
        } else if ("SM2".equals(this.asyAlgName2)) {
            i = 2;
            this.asyAlgType = i;
        } else if ("THRESHOLD".equals(this.asyAlgName2)) {
            i = 3;
            this.asyAlgType = i;
        }
        this.netClient.requestReapply(this.userCode, this.asyAlgType, this.algType, new NetResultCallBack() {
            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                ResultVo tranSOFResultVo = NetResultConstant.transferSOFResultVo(netResultVo);
                CertApplyHandler.this.applyResult2.setResultCode(tranSOFResultVo.getResultCode());
                CertApplyHandler.this.applyResult2.setResultDesc(tranSOFResultVo.getResultDesc());
                ReApplyUserCertCallBack reApplyUserCertCallBack2 = reApplyUserCallback;
                if (reApplyUserCertCallBack2 != null) {
                    reApplyUserCertCallBack2.reApplyUserCertCallBack(CertApplyHandler.this.applyResult2);
                } else {
                    ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack2 = reApplyEnterpriseCallback;
                    if (reApplyEnterpriseCertCallBack2 != null) {
                        reApplyEnterpriseCertCallBack2.reApplyEnterpriseCertCallBack(CertApplyHandler.this.applyResult2);
                    }
                }
                CertLog.record(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, CertApplyHandler.this.logTag, CertApplyHandler.this.operationType, 2, new StringBuilder(String.valueOf(tranSOFResultVo.getResultCode())).toString(), tranSOFResultVo.getResultDesc());
            }

            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                // A missing or non-numeric blob type throws NumberFormatException out of this
                // callback before any key is generated.
                int pubKeyBlobType = Integer.parseInt(netResultVo.getPubKeyBlobType());
                byte[] pubKeyBuf = new byte[2000];
                Integer pubKeyLen = 229;
                // From here on the algorithm comes from asyAlgName, not the value used for the
                // server request above.
                CertApplyHandler.this.asyAlgName2 = AlgorithmConstants.getAsyNameByAsyAlgName(CertApplyHandler.this.asyAlgName);
                Logger.e("----algorithm------>", "算法：" + CertApplyHandler.this.asyAlgName2);
                Logger.e("----pin------>", "pin：" + "******");
                Logger.e("----containerHandle------>", "containerHandle：" + String.valueOf(handle));
                String subjectDn;
                // The subject DN comes from the user when a user callback is given, otherwise from
                // the enterprise.
                if (reApplyUserCallback != null) {
                    subjectDn = CertApplyHandler.this.getSubjectDn(CertApplyHandler.this.user, null);
                } else {
                    subjectDn = CertApplyHandler.this.getSubjectDn(null, CertApplyHandler.this.enterprise);
                }
                // RSA and SM2 build the public key info locally. THRESHOLD takes the separate flow
                // below. Any other name skips key generation and goes straight to
                // buildPublicKeyInfo.
                if (!"THRESHOLD".equals(CertApplyHandler.this.asyAlgName2)) {
                    if ("SM2".equals(CertApplyHandler.this.asyAlgName2)) {
                        if (CertApplyHandler.this.deviceApi.genSm2KeyPair(handle, pinCode, pubKeyBuf, pubKeyLen) != 0) {
                            CertApplyHandler.this.applyResult2.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
                            CertApplyHandler.this.applyResult2.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                            if (reApplyUserCallback != null) {
                                reApplyUserCallback.reApplyUserCertCallBack(CertApplyHandler.this.applyResult2);
                            } else if (reApplyEnterpriseCallback != null) {
                                reApplyEnterpriseCallback.reApplyEnterpriseCertCallBack(CertApplyHandler.this.applyResult2);
                            }
                            CertLog.record(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, CertApplyHandler.this.logTag, CertApplyHandler.this.operationType, 2, new StringBuilder(String.valueOf(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode())).toString(), ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                            return;
                        }
                        // asyAlgType becomes 2 only after SM2 generation succeeds. The RSA branch
                        // sets 1 before generating.
                        CertApplyHandler.this.asyAlgType = 2;
                    } else if ("RSA".equals(CertApplyHandler.this.asyAlgName2)) {
                        CertApplyHandler.this.asyAlgType = 1;
                        // RSA key generation also takes keyType, unlike SM2.
                        if (CertApplyHandler.this.deviceApi.genRsaKeyPair(handle, pinCode, CertApplyHandler.this.keyType, pubKeyBuf, pubKeyLen) != 0) {
                            CertApplyHandler.this.applyResult2.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
                            CertApplyHandler.this.applyResult2.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                            if (reApplyUserCallback != null) {
                                reApplyUserCallback.reApplyUserCertCallBack(CertApplyHandler.this.applyResult2);
                            } else if (reApplyEnterpriseCallback != null) {
                                reApplyEnterpriseCallback.reApplyEnterpriseCertCallBack(CertApplyHandler.this.applyResult2);
                            }
                            CertLog.record(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, CertApplyHandler.this.logTag, CertApplyHandler.this.operationType, 2, new StringBuilder(String.valueOf(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode())).toString(), ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                            return;
                        }
                    }
                    // The algorithm id for the public key info is derived from asyAlgName, the
                    // same source as asyAlgName2 above.
                    int asyAlg = AlgorithmConstants.getAsyAlgByAsyAlgName(CertApplyHandler.this.asyAlgName);
                    String pubKeyInfo = CertApplyHandler.this.certParser.buildPublicKeyInfo(handle, pinCode, pubKeyBlobType, pubKeyBuf, pubKeyLen, subjectDn, asyAlg, 0);
                    Logger.e("----申请证书--->>>", "公钥体结构：" + pubKeyInfo);
                    // A null public key info is reported as SAR_CERT_REAPPLY_FAILED; no request is
                    // sent.
                    if (pubKeyInfo != null) {
                        if (reApplyUserCallback != null) {
                            CertApplyHandler.this.reapplyUserCert(randomNum, userCertSn, pinCode, pubKeyInfo, reApplyUserCallback);
                            return;
                        }
                        if (reApplyEnterpriseCallback != null) {
                            CertApplyHandler.this.reapplyEnterpriseCert(randomNum, userCertSn, pinCode, pubKeyInfo, reApplyEnterpriseCallback);
                        }
                        return;
                    }
                    CertApplyHandler.this.applyResult2.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
                    CertApplyHandler.this.applyResult2.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                    if (reApplyUserCallback != null) {
                        reApplyUserCallback.reApplyUserCertCallBack(CertApplyHandler.this.applyResult2);
                    } else if (reApplyEnterpriseCallback != null) {
                        reApplyEnterpriseCallback.reApplyEnterpriseCertCallBack(CertApplyHandler.this.applyResult2);
                    }
                    CertLog.record(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, CertApplyHandler.this.logTag, CertApplyHandler.this.operationType, 2, new StringBuilder(String.valueOf(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode())).toString(), ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                    return;
                }
                // Threshold keys are reissued through a separate flow; the resulting sign cert then completes the reapply
                String uuid = UUID.randomUUID().toString().replace("-", "");
                // isUser is true whenever no enterprise callback is given, including when both
                // callbacks are null. This differs from the subject DN choice above, which tests
                // the user callback.
                boolean isUser = reApplyEnterpriseCallback == null;
                // The threshold flow always answers through a user-style callback. Its result is
                // then routed to the caller's user or enterprise callback.
                CertApplyHandler.this.reapplyThresholdCert(isUser, pinCode, pubKeyBlobType, uuid, new ReApplyUserCertCallBack() {
                    @Override
                    public void reApplyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                        if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                            // On success, the issued sign certificate takes the place of the
                            // public key info in the reapply request.
                            String signCert = applyCertResultVo.getSignCert();
                            if (reApplyUserCallback != null) {
                                CertApplyHandler.this.reapplyUserCert(randomNum, userCertSn, pinCode, signCert, reApplyUserCallback);
                            } else if (reApplyEnterpriseCallback != null) {
                                CertApplyHandler.this.reapplyEnterpriseCert(randomNum, userCertSn, pinCode, signCert, reApplyEnterpriseCallback);
                            }
                        } else {
                            // On failure, the threshold result is passed through unchanged, with
                            // its own code and description.
                            if (reApplyUserCallback != null) {
                                reApplyUserCallback.reApplyUserCertCallBack(applyCertResultVo);
                            } else if (reApplyEnterpriseCallback != null) {
                                reApplyEnterpriseCallback.reApplyEnterpriseCertCallBack(applyCertResultVo);
                            }
                            CertLog.record(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, CertApplyHandler.this.logTag, CertApplyHandler.this.operationType, 2, new StringBuilder(String.valueOf(applyCertResultVo.getResultCode())).toString(), applyCertResultVo.getResultDesc());
                        }
                    }
                });
            }
        });
    }
}
