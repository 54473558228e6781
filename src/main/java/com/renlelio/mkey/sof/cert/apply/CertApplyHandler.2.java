package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.core.data.access.CertDao;
import com.renlelio.mkey.sof.core.data.access.CertNetClient;
import com.renlelio.mkey.sof.core.data.access.CertParser;
import com.renlelio.mkey.sof.core.data.access.CertStorage;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;

/**
 * Drives certificate apply and update against the server and the key container. Request data is
 * held in fields that the async callbacks read when they run, not when the request starts.
 */
public class CertApplyHandler implements CertApi {

    /**
     * 网络请求接口
     */
    private CertNetClient netClient;
    /**
     * 操作类型
     */
    private int operationType;
    /**
     * 容器名称。
     */
    private String containerName;
    /**
     * Tag passed to every CertLog.record call in this class.
     */
    private String logTag;
    /**
     * pin管理类
     */
    private DeviceInfoStore pinManager;
    /**
     * Device id sent with both apply requests.
     */
    private String deviceId;
    /**
     * 应用名称。
     */
    private String appName;
    /**
     * 企业信息。
     */
    private Enterprise enterprise;
    /**
     * 用户信息。
     */
    private User user;
    /**
     * 密钥用法。
     */
    private int keyUsage;
    /**
     * Sent to the blob-type query and to both apply requests.
     */
    private int asyAlgType;
    /**
     * Mapped through AlgorithmConstants to choose the algorithm for the public key blob.
     */
    private String asyAlgName;
    private String certApplyNo;
    /**
     * Sent to the blob-type query and both apply requests. This is the field, not the keyUserCode
     * parameter used for the blob.
     */
    private String userCode;
    /**
     * 证书类型。
     */
    private int certType;
    /**
     * 证书算法。
     */
    private String algType;
    /**
     * 申请证书结果类
     */
    private ApplyCertResultVo applyResult;
    /**
     * 容器句柄
     */
    private Long containerHandle2;
    private CertStorage certStore;
    /**
     * 应用数据库管理类。
     */
    private CertDao certDao;
    /**
     * Decides whether an apply request is sent at all. Only "RSA" and "SM2" pass.
     */
    private String asyAlgName2;
    /**
     * 证书编号
     */
    private long certNo = -1;
    /**
     * Builds the public key blob sent to the server.
     */
    private CertParser certParser;
    /**
     * Used to show and dismiss the loading dialog during a PIN-driven update.
     */
    private Context context;

    /**
     * 申请证书：查询公钥类型后按企业或个人发起申请。
     *
     * @param genKeyPairRet 生成密钥对结果
     */
    private void applyCert(int genKeyPairRet, final String keyContainerName, String keyDeviceId, byte[] deviceInfo, Integer keyUserCode, final ApplyEnterpriseCertCallBack enterpriseCallBack, final ApplyUserCertCallBack userCallBack) {
        //判断生成密钥对结果
        if (genKeyPairRet != SecureResultConstant.SAR_OK.getResultCode()) {
            // Key pair generation failed, so no server call is made. The failure is reported once
            // and logged.
            ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
            applyCertResultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
            applyCertResultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc() + "(" + "生成密钥对失败" + ")");

            // Routing here is keyed on userCallBack: a null userCallBack means the enterprise
            // path. The request branch below tests enterpriseCallBack first, so with both
            // callbacks set, the failure and success reports go to different callbacks. With both
            // null this throws NullPointerException.
            if (userCallBack == null) {
                enterpriseCallBack.applyEnterpriseCertCallBack(applyCertResultVo);
            } else {
                userCallBack.applyUserCertCallBack(applyCertResultVo);
            }
            CertLog.record(appName, this.containerName, logTag, operationType, 2, String.valueOf(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode()), ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
            return;
        }
        // 请求后台服务器
        netClient.queryPubKeyBlobType(this.userCode, this.asyAlgType, this.algType, new NetResultCallBack() {

            @Override
            public void getSuccessResult(NetResultVo netResultVo) {
                Logger.e("---getPubKeyBlobType---->>","结果：" + netResultVo.getResultCode());
                Logger.e("---getPubKeyBlobType---->>","结果：" + netResultVo.getResultDesc());
                //生成公钥体结构
                String subName;
                // The subject comes from user on the personal path and from enterprise otherwise.
                // The other argument is always null.
                if (userCallBack != null) {
                    subName=buildSubjectString(user,null);
                }else{
                    subName=buildSubjectString(null,enterprise);
                }
                // getPubKeyBlobType() is parsed as a decimal int. A null or non-numeric value
                // throws NumberFormatException inside this callback, and no result reaches either
                // callback.
                String pubKeyBlob = certParser.genPubKeyBlob( containerHandle2, keyContainerName, Integer.parseInt(netResultVo.getPubKeyBlobType()), deviceInfo,keyUserCode, subName, AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName), 0);
                Logger.e("----申请证书--->>>", "公钥体结构：" + pubKeyBlob);
                Logger.e("----申请证书--->>>","公钥体结构：" + asyAlgName2);
                // Only "RSA" and "SM2" in asyAlgName2 go on to an apply request. Any other value,
                // null included, ends here without calling either callback, so the caller never
                // gets an answer. The blob above is built from asyAlgName, not from this field.
                if ("RSA".equals( asyAlgName2 )||"SM2".equals( asyAlgName2  ) ) {
                    Logger.e("----申请证书--->>>", "公钥体结构：" + enterpriseCallBack+"");
                    Logger.e("----申请证书--->>>", "公钥体结构：" + userCallBack+"");
                    if (enterpriseCallBack != null) {
                        //企业请求
                        netClient.applyEnterpriseCert(enterprise, pubKeyBlob, containerName, String.valueOf(asyAlgType), keyUsage, deviceId, appName, userCode, certType, algType, new NetResultCallBack() {

                            @Override
                            public void getSuccessResult(NetResultVo netResultVo) {
                                String signCert = netResultVo.getSignCert();
                                String encCert = netResultVo.getEncCert();
                                //设置证书No
                                if ( !StringUtils.isEmpty(netResultVo.getCertNo())){
                                    // certNo is a field, not a local. An empty number leaves
                                    // whatever value was set before, which starts at -1, and that
                                    // value is then saved with the certificate. The number is
                                    // trimmed here, so " 123 " parses as 123.
                                    certNo = Long.parseLong( netResultVo.getCertNo().trim() );
                                }
                                // Server-supplied encryption key material and how it is protected,
                                // handed over for import into the container together with the
                                // certificates.
                                EncKeyInfo encKeyInfo = new EncKeyInfo();
                                encKeyInfo.setEncKey(netResultVo.getEncKey());
                                encKeyInfo.setEncKeyType(netResultVo.getProtectedType());
                                encKeyInfo.setPfxCertPin(netResultVo.getPfxCertPin());
                                encKeyInfo.setSymAlg(netResultVo.getSymAlg());

                                // The enterprise path reuses the user callback type for the
                                // container import. Its result is translated and forwarded to
                                // enterpriseCallBack.
                                applyCertFromKeyInfo(keyContainerName, keyDeviceId, signCert, encCert, encKeyInfo, new ApplyUserCertCallBack() {
                                    @Override
                                    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                                        if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                                            //申请证书成功，返回证书结果
                                            String applicationNo =  certDao.getAppInfo( appName ).getApplicationNo();
                                            Logger.e("------获取数据库中的应用编号---->>","应用编号"+applicationNo);
                                            // The container import alone does not count as
                                            // success. Only when this database row is written does
                                            // the caller get the certificates and the application
                                            // number. A failed save is reported as
                                            // SAR_CERT_APPLY_FAILED.
                                            boolean isSuc = certDao.saveCertInfo( appName, containerName, certNo, 1, "" );
                                            if (isSuc) {
                                                applyCertResultVo.setEncCert(encCert);
                                                applyCertResultVo.setSignCert(signCert);
                                                applyCertResultVo.setApplicationNo( applicationNo );
                                                // Set explicitly so the reply to the caller carries
                                                // SAR_OK with its standard description.
                                                applyCertResultVo.setResultCode(ResultCodeConstant.SAR_OK.getResultCode() );
                                                applyCertResultVo.setResultDesc( ResultCodeConstant.SAR_OK.getResultDesc() );
                                                enterpriseCallBack.applyEnterpriseCertCallBack( applyCertResultVo);
                                            } else {
                                                applyCertResultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                                                applyCertResultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                                                enterpriseCallBack.applyEnterpriseCertCallBack( applyCertResultVo);
                                                CertLog.record( appName, containerName, logTag,  operationType, 2, String.valueOf( ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode() ), ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                                            }
                                        } else {
                                            applyCertResultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                                            applyCertResultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                                            enterpriseCallBack.applyEnterpriseCertCallBack( applyCertResultVo);
                                            CertLog.record( appName, containerName, logTag,  operationType, 2, String.valueOf( ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode() ), ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void getFailureResult(NetResultVo netResultVo) {
                                ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
                                ResultVo resultInfo = new ResultVo();
                                // A plain network failure keeps the server text inside the
                                // SAR_CERT_APPLY_FAILED description. Every other code is mapped
                                // through transferSOFResultVo.
                                if (netResultVo.getResultCode().equals(NetResultConstant.NET_OPR_FAILURE.getResultCode())) {
                                    resultInfo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                                    resultInfo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc() + "(" + netResultVo.getResultDesc() + ")");
                                } else {
                                    resultInfo = NetResultConstant.transferSOFResultVo(netResultVo);
                                }
                                applyCertResultVo.setResultCode(resultInfo.getResultCode());
                                applyCertResultVo.setResultDesc(resultInfo.getResultDesc());
                                //申请证书失败，返回请求失败的原因
                                enterpriseCallBack.applyEnterpriseCertCallBack( applyCertResultVo );
                                CertLog.record( appName, containerName, logTag,  operationType, 2, String.valueOf( resultInfo.getResultCode() ), resultInfo.getResultDesc());
                            }
                        });
                    } else if (userCallBack != null) {
                        //个人请求
                        Logger.e("----申请证书--->>>", "个人申请证书");
                        // Argument order differs from applyEnterpriseCert: pubKeyBlob comes after
                        // appName, and asyAlgType is passed as an int rather than a String.
                        netClient.applyUserCert(user, containerName, asyAlgType, keyUsage, deviceId, appName, pubKeyBlob, userCode, certType, algType, new NetResultCallBack() {

                            @Override
                            public void getSuccessResult(NetResultVo netResultVo) {
                                final String signCert = netResultVo.getSignCert();
                                final String encCert = netResultVo.getEncCert();

                                //设置证书No
                                if ( !StringUtils.isEmpty(netResultVo.getCertNo())){
                                    // Unlike the enterprise path, the number is not trimmed.
                                    // Surrounding whitespace throws NumberFormatException before
                                    // the certificates are stored.
                                    certNo = Long.parseLong( netResultVo.getCertNo() );

                                }

                                EncKeyInfo encKeyInfo = new EncKeyInfo();
                                encKeyInfo.setEncKey(netResultVo.getEncKey());
                                encKeyInfo.setEncKeyType(netResultVo.getProtectedType());
                                encKeyInfo.setPfxCertPin(netResultVo.getPfxCertPin());
                                encKeyInfo.setSymAlg(netResultVo.getSymAlg());
                                Logger.e("------->>","内不保存：开始");
                                applyCertFromKeyInfo( keyContainerName, keyDeviceId, signCert, encCert, encKeyInfo,new ApplyUserCertCallBack() {
                                    @Override
                                    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                                        if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                                            //申请证书成功，返回证书结果
                                            String applicationNo =  certDao.getAppInfo( appName ).getApplicationNo();
                                            Logger.e("------获取数据库中的应用编号---->>","应用编号"+applicationNo);
                                            boolean isSuc = certDao.saveCertInfo( appName, containerName, certNo, 1, "" );
                                            if (isSuc) {
                                                applyCertResultVo.setEncCert(encCert);
                                                applyCertResultVo.setSignCert(signCert);
                                                applyCertResultVo.setApplicationNo( applicationNo );
                                                applyCertResultVo.setResultCode(ResultCodeConstant.SAR_OK.getResultCode() );
                                                applyCertResultVo.setResultDesc( ResultCodeConstant.SAR_OK.getResultDesc() );
                                                userCallBack.applyUserCertCallBack( applyCertResultVo);
                                            } else {
                                                applyCertResultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                                                applyCertResultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                                                userCallBack.applyUserCertCallBack( applyCertResultVo);
                                                CertLog.record( appName, containerName, logTag,  operationType, 2, String.valueOf( ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode() ), ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                                            }
                                        } else {
                                            applyCertResultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                                            applyCertResultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                                            userCallBack.applyUserCertCallBack(applyCertResultVo);
                                            CertLog.record( appName, containerName, logTag,  operationType, 2, String.valueOf( ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode() ), ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void getFailureResult(NetResultVo netResultVo) {
                                ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
                                ResultVo resultInfo = new ResultVo();
                                if (netResultVo.getResultCode().equals(NetResultConstant.NET_OPR_FAILURE.getResultCode())) {
                                    resultInfo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                                    resultInfo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc() + "(" + netResultVo.getResultDesc() + ")");
                                } else {
                                    resultInfo = NetResultConstant.transferSOFResultVo( netResultVo );
                                }
                                applyCertResultVo.setResultCode(resultInfo.getResultCode());
                                applyCertResultVo.setResultDesc(resultInfo.getResultDesc());
                                userCallBack.applyUserCertCallBack(applyCertResultVo);
                                CertLog.record( appName, containerName, logTag,  operationType, 2, String.valueOf( resultInfo.getResultCode() ), resultInfo.getResultDesc());
                            }
                        });
                    }
                }
            }

            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
                // A failed blob-type query is always mapped through transferSOFResultVo. There is
                // no NET_OPR_FAILURE special case as in the apply requests.
                ResultVo resultInfo = NetResultConstant.transferSOFResultVo(netResultVo);
                applyCertResultVo.setResultCode(resultInfo.getResultCode());
                applyCertResultVo.setResultDesc(resultInfo.getResultDesc());
                if (userCallBack == null) {
                    enterpriseCallBack.applyEnterpriseCertCallBack( applyCertResultVo);
                } else {
                    userCallBack.applyUserCertCallBack(applyCertResultVo);
                }
                CertLog.record( appName, containerName, logTag,  operationType, 2, String.valueOf( resultInfo.getResultCode() ), resultInfo.getResultDesc());
            }
        });
    }

    /**
     * 升级证书：
     */
    private void verifyPinAndUpdate(int certType, final byte[] signCert, final byte[] encCert, long certNo, String userinfoValue, int infoType, final UpdateCertCallBack updateCertCallBack) {
        Logger.e("------pin------>","判断模式"+ userinfoValue);

        // Three PIN modes, keyed on userinfoValue, which must not be null. PIN_TYPE_WITHOUT_CACHE
        // asks for a cached PIN. PIN_TYPE_WITHOUT_NO_CACHE prompts every time. Any other value is
        // itself checked as the PIN.
        if (userinfoValue.equals(ParamConstant.PIN_TYPE_WITHOUT_CACHE)) {
            Logger.e("------pin------>","进入缓存pin模式");
            pinManager.requestCachedPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    // Any non-OK PIN result is reported as SAR_UNKNOWN_ERR, and the original code
                    // is dropped. The shared applyResult field is reused, so it must already be
                    // set.
                    if (pinResultVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                        applyResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
                        applyResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
                        updateCertCallBack.updateCertCallBack(applyResult);
                        CertLog.record( appName, containerName, logTag,  operationType, 2, String.valueOf( ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode() ), ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
                        return;
                    }
                    // The loading dialog is shown only after the PIN is accepted. The wrapper
                    // below dismisses it before forwarding. Every path through updateOrApplyCert
                    // must call back, or the dialog stays up. It uses this handler's context, not
                    // the callback's context argument.
                    showLoading(CertApplyHandler.this.context);
                    String pinValue = pinResultVo.getSetPin();
                    updateOrApplyCert(certType, signCert, encCert, certNo, pinValue, ParamConstant.PIN_TYPE_WITHOUT_CACHE,infoType, new UpdateCertCallBack() {

                        @Override
                        public void updateCertCallBack(ApplyCertResultVo applyCertResultVo) {
                            CertApplyHandler.dismissProcessDialog(CertApplyHandler.this.context);
                            updateCertCallBack.updateCertCallBack(applyCertResultVo);
                        }
                    });
                }
            });

        } else if (userinfoValue.equals(ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE)){
            //每次申请证书都需要输入pin
            pinManager.requestPin( new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    if (pinResultVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                        applyResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
                        applyResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
                        updateCertCallBack.updateCertCallBack(applyResult);
                        CertLog.record( appName, containerName, logTag,  operationType, 2, String.valueOf( ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode() ), ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
                        return;
                    }
                    showLoading(CertApplyHandler.this.context);
                    String pinValue = pinResultVo.getSetPin();
                    // Both interactive branches pass PIN_TYPE_WITHOUT_CACHE as loginPin. The
                    // direct-check branch passes null.
                    updateOrApplyCert(certType, signCert, encCert, certNo, pinValue, ParamConstant.PIN_TYPE_WITHOUT_CACHE,infoType, new UpdateCertCallBack() {

                        @Override
                        public void updateCertCallBack(ApplyCertResultVo applyCertResultVo) {
                            CertApplyHandler.dismissProcessDialog(CertApplyHandler.this.context);
                            updateCertCallBack.updateCertCallBack(applyCertResultVo);
                        }
                    });
                }
            });

        } else {
            PinResultVo pinResultVo = pinManager.checkPin( userinfoValue, 0 );
            int resultCode = pinResultVo.getResultCode();
            String pinValue = pinResultVo.getSetPin();
            // Unlike the dialog branches, the checkPin code and description go to the caller
            // unchanged.
            if (resultCode != ResultCodeConstant.SAR_OK.getResultCode()) {
                applyResult.setResultCode(resultCode);
                applyResult.setResultDesc(pinResultVo.getResultDesc());
                updateCertCallBack.updateCertCallBack(applyResult);
                CertLog.record( appName, containerName, logTag,  operationType, 2, String.valueOf(resultCode), pinResultVo.getResultDesc());
                return;
            }
            // No loading dialog in this branch, so the caller's callback is passed straight
            // through.
            updateOrApplyCert(certType, signCert, encCert, certNo, pinValue, null,infoType, updateCertCallBack);
        }
    }

    /**
     * 升级证书：
     */
    private void updateOrApplyCert(int certType, byte[] signCert, final byte[] encCert, long certNo, final String pinValue,final String loginPin,final int infoType, final UpdateCertCallBack updateCertCallBack) {
        // When infoType equals ParamConstant.SUCESS, the update runs directly. Otherwise a
        // personal apply is tried first.
        if(infoType== ParamConstant.SUCESS){
            updateCert(pinValue,loginPin,updateCertCallBack);
        }else {
            applyPersonalCert( pinValue, loginPin, new ApplyUserCertCallBack() {

                @Override
                public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                    // SAR_CERT_NOT_EXIST from the apply falls back to updateCert. That call, not
                    // this callback, then reports to the caller.
                    if (applyCertResultVo.getResultCode()==ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()){
                        updateCert(pinValue,loginPin,updateCertCallBack);
                    }else {
                        if(applyCertResultVo.getResultCode()== ResultCodeConstant.SAR_OK.getResultCode() ){
                            // After a successful apply, the update flag is stored as SUCESS for
                            // this app and container.
                            boolean issuc =certDao.saveUpdateFlag(appName,containerName,ParamConstant.SUCESS);
                            // The flag save result is only logged. The apply result is reported
                            // either way.
                            Logger.e("---保存标识---->>","结果"+issuc);
                        }
                        updateCertCallBack.updateCertCallBack(applyCertResultVo);
                    }
                }
            });
        }
    }

}
