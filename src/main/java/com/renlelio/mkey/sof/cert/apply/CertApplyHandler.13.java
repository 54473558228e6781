package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ProcessCode;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.core.base.service.CertDao;
import com.renlelio.mkey.sof.core.base.service.CertParser;
import com.renlelio.mkey.sof.core.base.service.CertStorage;
import com.renlelio.mkey.sof.core.base.service.DeviceApi;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertDN;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;
import java.util.HashMap;
import java.util.Map;

/**
 * CertApi over a device, the local certificate records and a certificate parser. Each operation
 * reports in two ways. The caller gets a return value or callback, and the outcome also goes to
 * the static ProcessCode fields plus a CertLog record.
 */
public class CertApplyHandler implements CertApi {

    private DeviceApi deviceApi;
    /*
     * 证书解析类
     */
    private CertParser certParser;
    private CertStorage certStore;
    private CertDao certDao;
    private String appName;
    private String containerName;
    private String logTag;
    private String certApplyNo;
    private Long containerHandle;
    private Long containerHandle2;//容器句柄
    private boolean doubleCert;
    private String asyAlgName;
    private int certType;//证书有效期
    /**
     * Holds -1 until checkAndDelayCert loads the number from the container record.
     */
    private long certNo = -1;
    private ApplyCertResultVo applyResult;
    /**
     * Every public operation overwrites this field. When operations overlap on one instance, their
     * log records carry whichever type was set last.
     */
    private int operationType;
    private String asyAlgName2;//非对称算法名称
    private int asyAlgType;//非对称算法标识
    private void checkUserPinAndApply(User user, String pin, ApplyUserCertCallBack applyUserCertCallBack) {
        // PIN 为两种免密类型之一或非空时才发起申请
        if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pin) || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pin) || !StringUtils.isEmpty(pin)) {
            prepareApplyCert(null, user, pin, null, applyUserCertCallBack);
        }
    }private boolean validateEnterpriseParams(Enterprise ent, int certType, String pin, ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
        // Checks the enterprise request through checkParams, with certType under the key "month".
        // On failure, the caller's callback receives the checkParams code and text in a new
        // applyResult, and false is returned. The caller must then stop.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("ent", ent);
        paramsMap.put("month", certType);
        paramsMap.put("pin", pin);
        paramsMap.put("applyEnterpriseCertCallBack", applyEnterpriseCertCallBack);
        ResultVo resultVo = StringUtils.checkParams(paramsMap);
        Logger.e("---申请企业证书--参数检验->>",
                "---code:" + resultVo.getResultCode() + "---desc:" + resultVo.getResultDesc());
        if (ResultCodeConstant.SAR_OK.getResultCode() != resultVo.getResultCode()) {
            applyResult = new ApplyCertResultVo();
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyResult);
            return false;
        }
        return true;
    }
    private boolean validateUserParams(User user, int certType, String pin, ApplyUserCertCallBack applyUserCertCallBack) {
        // Same contract as validateEnterpriseParams, for a user request. On failure,
        // applyUserCertCallBack receives the result and false is returned.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("user", user);
        paramsMap.put("month", certType);
        paramsMap.put("pin", pin);
        paramsMap.put("applyUserCertCallBack", applyUserCertCallBack);
        ResultVo resultVo = StringUtils.checkParams(paramsMap);
        Logger.e("--------参数校验结果------>>", "..." + applyUserCertCallBack);
        Logger.e("--------参数校验结果------>>", resultVo.getResultDesc());
        if (ResultCodeConstant.SAR_OK.getResultCode() != resultVo.getResultCode()) {
            applyResult = new ApplyCertResultVo();
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            applyUserCertCallBack.applyUserCertCallBack(applyResult);
            return false;
        }
        return true;
    }private void setCertSaveFailed() {
        // ProcessCode is static. This status is what the caller reads after the operation, and it
        // stays until the next operation overwrites it.
        ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultCode();
        ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultDesc();
        // Status 2 marks failure. The code field is written in decimal here.
        CertLog.record(appName, containerName, logTag, operationType, 2, ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode() + "", ProcessCode.resultDesc);
    }
    private void setCertNotExist() {
        ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode();
        ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc();
        CertLog.record(appName, containerName, logTag, operationType, 2, ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode() + "", ProcessCode.resultDesc);
    }
    @Override
    public String exportEncryptCert() {
        // operationType is set before delegating because the CertLog records written during the
        // export read this field.
        operationType = OperationConstant.EXPORT_ENCRYPT_CERT;
        return exportCert(false);
    }
    @Override
    public String getCertBaseInfo(int userInfoType) {
        operationType = OperationConstant.GET_CERT_BASE_INFO;
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("userInfoType", userInfoType);
        ResultVo resultVo = StringUtils.checkParams(paramsMap);
        Logger.e("------获取证书基本信息--------->", resultVo.getResultCode() + "");
        if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            boolean containerInfoResult = certDao.hasCert(appName, containerName);
            Logger.e("判断容器、证书生成标识", "返回的结果" + containerInfoResult);
            if (containerInfoResult) {
                byte[] certBuffer = new byte[2048];
                Integer certBufLen = new Integer(210);
                int exportSignCertRv = 0;
                Logger.e("----获取证书基本信息--->>>", "---容器句柄--->>>"+containerHandle2);
                exportSignCertRv = deviceApi.exportContainerCert(containerHandle2, true, certBuffer, certBufLen);
                Logger.e("----获取证书基本信息--->>>", "----导出证书--->>>"+exportSignCertRv);
                Logger.e("----获取证书扩展信息--->>>", "----证书base64-->>>"+Base64Util.encode(certBuffer, certBufLen));
                if (exportSignCertRv == 0) {
                    // Cert证书数据
                    byte[] signCert = new byte[certBufLen];
                    System.arraycopy(certBuffer, 0, signCert, 0, certBufLen);
                    // 解析证书取得证书基本信息
                    CertInfo certInfo = certParser.parseCert(signCert);
                    if (certInfo!=null) {
                        Logger.e("----获取证书基本信息--->>>", "----解析证书--->>>"+certInfo.getSerial());
                        ProcessCode.resultCode(ResultCodeConstant.SAR_OK.getResultCode());
                        ProcessCode.resultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
                        // In CertLog, status 1 marks success and 2 marks failure. This method logs
                        // codes in hex (radix 16), while getCertExtInfoByOid logs them in decimal.
                        CertLog.record(appName, containerName, logTag, operationType, 1, Integer.toString(
                                ResultCodeConstant.SAR_OK.getResultCode(), 16),
                                ResultCodeConstant.SAR_OK.getResultDesc());

                        // issuer and subject may be null. Their DN fields then come back as an
                        // empty string, not null.
                        CertDN issuer = certInfo.getIssuer();
                        CertDN subject = certInfo.getSubject();
                        switch (userInfoType) {
                            case 1:
                                return certInfo.getVersion();
                            case 2:
                                return certInfo.getSubjectCN();
                            case 3:
                                return certInfo.getSerial();
                            case 4:
                                return issuer!=null?certInfo.getIssuer().getCN():"";
                            case 5:
                                return issuer!=null?certInfo.getIssuer().getOrg():"";
                            case 6:
                                return issuer!=null?certInfo.getIssuer().getOU():"";
                            case 7:
                                return issuer!=null?certInfo.getIssuer().getS():"";
                            case 8:
                                return issuer!=null?certInfo.getIssuer().getCommonName():"";
                            case 9:
                                return issuer!=null?certInfo.getIssuer().getL():"";
                            case 10:
                                return issuer!=null?certInfo.getIssuer().getEmail():"";
                            case 11:
                                return certInfo.getStartDate();
                            case 12:
                                return certInfo.getEndDate();
                            case 13:
                                return subject!=null?subject.getCN():"";
                            case 14:
                                return subject!=null?subject.getOrg():"";
                            case 15:
                                return subject!=null?subject.getOU():"";
                            case 16:
                                return subject!=null?subject.getS():"";
                            case 18:
                                return subject!=null?subject.getL():"";
                            case 19:
                                return subject!=null ?subject.getEmail():"";
                            // Type 17 and any value outside 1–19 return null, even though the
                            // status and the log already say OK at this point.
                            default:
                                return null;
                        }
                    } else {
                        ProcessCode.resultCode(ResultCodeConstant.SAR_CERT_INFO_GET_FAILED.getResultCode());
                        ProcessCode.resultDesc(ResultCodeConstant.SAR_CERT_INFO_GET_FAILED.getResultDesc());
                        CertLog.record(appName, containerName, logTag, operationType, 2, Integer.toString(
                                ResultCodeConstant.SAR_CERT_INFO_GET_FAILED.getResultCode(), 16),
                                ResultCodeConstant.SAR_CERT_INFO_GET_FAILED.getResultDesc());
                    }
                } else {
                    ProcessCode.resultCode(ResultCodeConstant.SAR_CERT_EXPORT_FAILED.getResultCode());
                    ProcessCode.resultDesc(ResultCodeConstant.SAR_CERT_EXPORT_FAILED.getResultDesc());
                    CertLog.record(appName, containerName, logTag, operationType, 2, Integer.toString(
                            ResultCodeConstant.SAR_CERT_EXPORT_FAILED.getResultCode(), 16),
                            ResultCodeConstant.SAR_CERT_EXPORT_FAILED.getResultDesc());
                }
            } else {
                ProcessCode.resultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
                ProcessCode.resultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
                CertLog.record(appName, containerName, logTag, operationType, 2, Integer.toString(ResultCodeConstant.SAR_CERT_NOT_EXIST
                        .getResultCode(), 16), ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            }
        } else {
            // A rejected userInfoType sets the status only; nothing is written to CertLog.
            ProcessCode.resultCode(resultVo.getResultCode());
            ProcessCode.resultDesc(resultVo.getResultDesc());
        }
        // Every failure path returns null. Callers read the reason from ProcessCode.
        return null;
    }

    @Override
    public String getCertExtInfoByOid(String oid) {
        operationType = OperationConstant.GET_CERT_OID_INFO;

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("oid", oid);

        ResultVo pwrd = StringUtils.checkParams(paramsMap);

        if (pwrd.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            boolean containerInfoResult=	certDao.hasCert(appName,containerName);

            if (containerInfoResult) {
                byte[] certBuffer = new byte[2048];
                Integer certBufLen = new Integer(381);
                int exportSignCertRv = 0;
                Logger.e("----获取证书扩展项信息--->>>", "---容器句柄--->>>"+containerHandle2);
                exportSignCertRv = deviceApi.exportContainerCert(containerHandle2, true, certBuffer, certBufLen);
                Logger.e("----获取证书扩展信息--->>>", "----导出证书--->>>"+exportSignCertRv);
                Logger.e("----获取证书扩展信息--->>>", "----证书base64-->>>"+Base64Util.encode(certBuffer, certBufLen));
                if (exportSignCertRv == 0) {
                    // The parser gets the whole 2048-byte buffer together with the length, not a
                    // trimmed copy.
                    String extInfo = certParser.getExtInfo(certBuffer, certBufLen, oid);
                    Logger.e("----获取证书扩展信息--->>>", "----获取扩展信息--->>>" + exportSignCertRv);
                    // An empty extension value counts as failure and returns null.
                    if (StringUtils.isEmpty(extInfo)) {
                        ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_EXT_INFO_GET_FAILED.getResultCode();
                        ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_EXT_INFO_GET_FAILED.getResultDesc();
                        CertLog.record(appName, containerName, logTag, operationType, 2, Integer.toString(
                                ResultCodeConstant.SAR_CERT_EXT_INFO_GET_FAILED.getResultCode()),
                                ResultCodeConstant.SAR_CERT_EXT_INFO_GET_FAILED.getResultDesc());
                        System.out.println("-----testGetCertInfoByOid--->>1");
                        return null;
                    }
                    ProcessCode.resultCode = ResultCodeConstant.SAR_OK.getResultCode();
                    ProcessCode.resultDesc = ResultCodeConstant.SAR_OK.getResultDesc();
                    CertLog.record(appName, containerName, logTag, operationType, 1, Integer.toString(
                            ResultCodeConstant.SAR_OK.getResultCode()),
                            ResultCodeConstant.SAR_OK.getResultDesc());
                    return extInfo;
                } else {
                    ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_EXT_INFO_GET_FAILED.getResultCode();
                    ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_EXT_INFO_GET_FAILED.getResultDesc();
                    CertLog.record(appName, containerName, logTag, operationType, 2, Integer.toString(
                            ResultCodeConstant.SAR_CERT_EXT_INFO_GET_FAILED.getResultCode()),
                            ResultCodeConstant.SAR_CERT_EXT_INFO_GET_FAILED.getResultDesc());
                    System.out.println("-----testGetCertInfoByOid--->>2");
                    return null;
                }
            }
            // Reached only when hasCert is false, because both export branches above return.
            ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode();
            ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc();
            CertLog.record(appName, containerName, logTag, operationType, 2, Integer.toString(
                    ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()),
                    ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            System.out.println("-----testGetCertInfoByOid--->>3");
            return null;
        }
        // A rejected oid sets the status without writing a CertLog record.
        ProcessCode.resultCode = pwrd.getResultCode();
        ProcessCode.resultDesc = pwrd.getResultDesc();
        return null;
    }

    /**
     * Precondition: applyResult must already exist, because the refusal branches below fill it
     * rather than create it. delayCert creates it before calling. On a fresh instance the field is
     * still null when this public method is called directly.
     */
    public void checkAndDelayCert(final int certType, final DelayCertCallBack delayCertCallBack) {
        // Only RSA, SM2 and THRESHOLD set asyAlgType (1, 2 and 3). Any other name leaves the
        // previous value in place.
        asyAlgName2 = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
        if ("RSA".equals(asyAlgName2)) {
            asyAlgType = 1;
        } else if ("SM2".equals(asyAlgName2)) {
            asyAlgType = 2;
        }else if("THRESHOLD".equals(asyAlgName2)){
            asyAlgType = 3;
        }
        Logger.e("---delay--->", "delay");
        boolean containerInfoResult = certDao.hasCert(appName, containerName);
        if (containerInfoResult) {
            ContainerInfo containerInfo = certDao.getContainerInfo(appName, containerName);

            certNo = containerInfo.getCertNo();
            int certChange = containerInfo.getCertChangeFlag();
            Logger.e("---delay--->", "containerInfoResult:"+containerInfoResult);
            Logger.e("------certChange------>", "证书变更标识"+certChange);
            Logger.e("------isDouble------>", "单双证书标识"+doubleCert);
            // Dispatch on the stored change flag. SUCESS delays directly and DELAY_CERT re-applies
            // first. UPDATE_CERT is refused as an unfinished update, and any other value is
            // refused as an unfinished info update. Every branch ends in delayCertCallBack,
            // directly or through doDelayCert.
            if (certChange==ParamConstant.SUCESS) {
                doDelayCert(certType, delayCertCallBack);
            } else if(certChange==ParamConstant.DELAY_CERT){
                //先重新申请证书
                applyUserCert(new ApplyUserCertCallBack() {
                    @Override
                    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                        // A missing certificate after re-applying is not passed to the caller
                        // here. The flow falls back to the plain delay and returns, so this
                        // callback stays silent and the delay result is left to doDelayCert.
                        if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()) {
                            doDelayCert(certType, delayCertCallBack);
                            return;
                        } else if(applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()){
                            // Resetting the flag to SUCESS makes the next delay take the direct
                            // doDelayCert branch instead of re-applying again. A failed save is
                            // only logged, and the caller still receives the OK apply result.
                            boolean insertResult = certDao.saveCertChangeFlag(appName, containerName, ParamConstant.SUCESS);
                            Logger.e("---保存标识---->>", "结果"+insertResult);
                        }
                        delayCertCallBack.delayCertCallBack(applyCertResultVo);
                    }
                });
            }else if(certChange==ParamConstant.UPDATE_CERT){
                applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_OPR_NOT_UNFIN.getResultCode());
                applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_OPR_NOT_UNFIN.getResultDesc());
                delayCertCallBack.delayCertCallBack(applyResult);
                CertLog.record(appName, containerName, logTag, operationType, 2, ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultCode() + "",
                        ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultDesc());

            }else{
                applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getResultCode());
                applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getResultDesc());
                delayCertCallBack.delayCertCallBack(applyResult);
                CertLog.record(appName, containerName, logTag, operationType, 2, ResultCodeConstant.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getResultCode() + "",
                        ResultCodeConstant.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getResultDesc());
            }

        } else {
            applyResult.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
            applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            delayCertCallBack.delayCertCallBack(applyResult);
            CertLog.record(appName, containerName, logTag, operationType, 2, ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode() + "",
                    ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
        }

    }

    @Override
    public void delayCert(final int certType, String checkPhoneCodeCmd, final DelayCertCallBack delayCertCallBack) {
        // Each delay call gets a fresh result object, which checkAndDelayCert fills on its refusal
        // branches.
        applyResult = new ApplyCertResultVo();
        operationType = OperationConstant.EXTEND_CERT;
        Logger.e("--------如参日期------->>", "..." + certType);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("month", certType);
        paramsMap.put("delayCertCallBack", delayCertCallBack);
        //参数校验
        ResultVo resultVo = StringUtils.checkParams(paramsMap);
        Logger.e("--------校验参数结果------->>", "..." + resultVo.getResultDesc());
        if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            // The validated term is also kept in the certType field for the rest of this
            // operation.
            this.certType = certType;
            checkAndDelayCert(certType, delayCertCallBack);
        } else {
            // Every validation failure is reported as SAR_IN_DATA_ERR, so the specific checkParams
            // code is dropped. validateUserParams and validateEnterpriseParams forward that code
            // instead.
            applyResult.setResultCode(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode());
            applyResult.setResultDesc(ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
            delayCertCallBack.delayCertCallBack(applyResult);
        }
    }

    @Override
    public void updateCert(int userInfoType, String checkPhoneCodeCmd, UpdateCertCallBack updateCertCallBack) {
        operationType = OperationConstant.UPDATE_CERT;
        // No user PIN is supplied; the no-cache marker is passed in its place. checkPhoneCodeCmd
        // is not forwarded.
        doUpdateCert(userInfoType, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, updateCertCallBack);
    }

    @Override
    public void updateCertWithPin(int userInfoType, String pin, String checkPhoneCodeCmd, UpdateCertCallBack updateCertCallBack) {
        operationType = OperationConstant.UPDATE_CERT;
        // Same path as updateCert, but with the caller's PIN instead of the marker.
        doUpdateCert(userInfoType, pin, updateCertCallBack);
    }

}
