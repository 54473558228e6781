package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import android.os.AsyncTask;

import com.renlelio.mkey.sof.activity.CheckWhiteListActivity;
import com.renlelio.mkey.sof.activity.RoundProcessDialog;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ProcessCode;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.core.factory.SofFactory;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.core.service.api.CertDao;
import com.renlelio.mkey.sof.core.service.api.CertNetClient;
import com.renlelio.mkey.sof.core.service.api.CertParser;
import com.renlelio.mkey.sof.core.service.api.CertStorage;
import com.renlelio.mkey.sof.core.service.api.DeviceApi;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertDN;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.MKeyInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.entity.WhiteListInfo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import com.renlelio.mkey.sof.interfaces.VertificationCodeBack;
import com.renlelio.mkey.sof.interfaces.WhiteListPhoneCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.DeviceInfo;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.NetworkUtils;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Handler for certificate operations. Per-request values live in fields such as appName,
 * containerName, asyAlgName and userCode. The network callbacks read those fields when they run,
 * not when the request started, so they must not change while a request is in flight.
 */
public class CertApplyHandler implements CertApi {

    private Context context; // 上下文

    private DeviceInfoStore pinManager;

    private DeviceApi deviceApi;

    private User user;// 个人用户

    private User backupUser;// 个人用户备用对象

    private Enterprise enterprise;//企业对象

    private GenCSRResultVo csrResult;// 生成CSR结果

    private String pin; // 应用下令牌的PIN码

    private ApplyCertResultVo applyResult; // 申请证书操作结果存储对象

    private ApplyCertResultVo reapplyResult;

    private int certTypeFlag;

    private long certNo = -1;		// 证书编号

    private String publicKey = "";

    private Long deviceHandle; // 设备句柄

    private String keyPassword;

    private String logTag; // 写入日志文件中的标识

    private String userCode; // 用户编号

    private String deviceId;

    private String appName; // 应用名

    private String containerName; // 签名证书容器名称

    private String extInfo;

    private CertDao certDao; // 证书数据库操作对象

    private CertStorage certStore; // 证书存储对象

    private CertParser certParser; // 公钥结构生成对象

    private CertNetClient netClient; // 证书网络请求处理器

    private byte[] encCertBytes = null;

    private byte[] keyBlob = null;

    private int certType;//证书有效期

    private int operationType; // 操作类型

    private String businessType; // 业务类型

    private int asyAlgType;// 非对称算法算法标识

    private String asyAlgName; // 算法名称

    private String asyName; // 非对称算法名称（RSA/SM2/THRESHOLD）

    private String algType; // 算法类型

    private boolean cacheSkipFlag = false;	// 首次设置PIN时为true，本次保存证书不缓存PIN

    private String failureCode;// 失败错误代码

    private String failureDesc; // 结果描述

    private int keyUsage;// 单双证标识

    private int keyType;// 算法密钥类型

    private boolean doubleCert = false; // 应用类型是否为双证书

    private Long appHandle; // 应用句柄

    private Long containerHandle; // 容器句柄

    /**
     * Static, so every handler instance shares this one dialog.
     */
    private static RoundProcessDialog processDialog = new RoundProcessDialog();

    private WhiteListInfo whiteListInfo;

    private String certApplyNo; // 证书申请编号

    private int logResult; // 写入日志的操作结果：1成功，2失败

    private String authFlag;

    private byte[] signCertBytes = null;

    private String symStoreContainer;

    private static final String ENC_GM = "ENC_GM";

    private static final String ENC_P7 = "ENC_P7";

    public CertApplyHandler(Context context) {
        super();
        this.context = context;
        SofFactory components = SofSingleton.getInstance();
        // Components are initialized before any collaborator is fetched from them.
        components.initialize();

        this.deviceApi = components.getDeviceApi();
        this.pinManager = components.getDeviceInfoStore();
        this.certDao = components.getCertDao();
        this.certParser = components.getCertParser();
        this.certStore = components.getCertStorage();
        this.netClient = components.getNetClient();
        components.getCertStorage();
    }

    /**
     * 按非对称算法类型调用 RSA 或 SM2/门限算法对应的设备接口，其他算法返回 1
     */
    private int invokeAsyAlgOp(Long deviceHandle, String type, byte[]in, int bitLen, int inLen,
            byte[] out, int outLen, byte[] blob, int blobLen) {
        int resultCode = 1;
        // In this class asyName is assigned only by checkContainerStatus. If that has not run,
        // no branch matches and 1 is returned.
        if ("RSA".equals(asyName)){
            // The RSA and SM2/THRESHOLD device calls take different argument subsets.
            resultCode = deviceApi.rsaOperation(deviceHandle, type, inLen, out, outLen, blob, blobLen);
        }else if ("SM2".equals(asyName) || "THRESHOLD".equals(asyName)){
            resultCode = deviceApi.sm2Operation(deviceHandle, type, in, bitLen);
        }
        return  resultCode;
    }

    /**
     * 判断容器内是否有证书，容器不存在时返回 null
     */
    private ResultVo checkContainerStatus(Map<String, Object> containerMap) {
        // The algorithm name is resolved before the parameter check, so it is updated even when
        // the parameters are rejected.
        asyName = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
        ResultVo resultVo = StringUtils.checkParams(containerMap);
        // A failed parameter check is returned as-is, without any database lookup.
        if (resultVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()){
            return resultVo;
        }
        // The lookup uses the appName and containerName fields, not values from the map.
        ContainerInfo containerInfo = this.certDao.getContainerInfo(appName, containerName);
        Logger.e("----------containerInfo---------->", "判断容器是否存在"+containerInfo);
        if (containerInfo != null) {
            if (containerInfo.getIsCertExist() == 1){
                resultVo.setResultCode(ResultCodeConstant.SAR_CERT_EXIST.getResultCode());
                resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_EXIST.getResultDesc());
            }else {
                resultVo.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
                resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            }
        }else {
            // Null means the container does not exist, which is separate from "container exists
            // without certificate". Callers must check for null.
            resultVo = null;
        }
        return  resultVo;
    }

    /**
     * The PIN type as the log shows it: a PIN given in its place is masked.
     */
    private static String pinTypeForLog(String pinType) {
        return ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType) || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)
                || ParamConstant.PIN_TYPE_WITH_NO_CACHE.equals(pinType) ? pinType : "******";
    }

    /**
     * Each non-empty DN field adds a "Key:value," pair in a fixed order. A null DN gives an empty
     * string.
     */
    private String formatCertDn(CertDN certDn){
        String certDnStr = "";
        if (certDn != null){
            if (!StringUtils.isEmpty(certDn.getCommonName())){
                certDnStr += "CommonName:"+ certDn.getCommonName()+",";
            }

            if (!StringUtils.isEmpty(certDn.getOU())){
                certDnStr += "OU:"+ certDn.getOU()+",";
            }

            if (!StringUtils.isEmpty(certDn.getOrg())){
                certDnStr += "Org:"+ certDn.getOrg()+",";
            }

            if (!StringUtils.isEmpty(certDn.getL())){
                certDnStr += "L:"+ certDn.getL()+",";
            }

            if (!StringUtils.isEmpty(certDn.getS())){
                certDnStr += "S:"+ certDn.getS()+",";
            }

            if (!StringUtils.isEmpty(certDn.getCN())){
                certDnStr += "CN:"+ certDn.getCN()+",";
            }

            if (!StringUtils.isEmpty(certDn.getEmail())){
                certDnStr += "Email:"+ certDn.getEmail()+",";
            }

            certDnStr = certDnStr.substring(0, certDnStr.length()-1);
        }
        return  certDnStr;
    }

    /**
     * 组装主题项字符串
     */
    private String buildSubjectString(User user, Enterprise enterprise){
        // Builds "attribute,value;" pairs and the user takes precedence over the enterprise. For a
        // user named Li with no other fields the result is "commonName,Li;countryName,CN;". If
        // both are null the result is empty.
        String subjectStr = "";
        if (user != null){
            subjectStr = "commonName,"+ user.getUserName()+";";

            if (!StringUtils.isEmpty(user.getUnit())){
                subjectStr += "organizationalUnitName,"+user.getUnit()+";";
            }

            if (!StringUtils.isEmpty(user.getOrg())){
                subjectStr += "organizationName,"+ user.getOrg()+";";
            }

            if (!StringUtils.isEmpty(user.getCity())){
                subjectStr += "localityName,"+ user.getCity()+";";
            }

            if (!StringUtils.isEmpty(user.getProvince())){
                subjectStr += "stateOrProvinceName,"+user.getProvince()+";";
            }

            if (!StringUtils.isEmpty(user.getCountry())){
                subjectStr += "countryName,"+ user.getCountry()+";";
            }else {
                // countryName is always present, defaulting to CN.
                subjectStr += "countryName,"+ "CN"+";";
            }
            Logger.e("-------个人主题项-------->", subjectStr);
        }else if (enterprise != null){
            // The enterprise subject never contains organizational unit or organization entries.
            subjectStr = "commonName,"+ enterprise.getEntName()+";";

            if (!StringUtils.isEmpty(enterprise.getCity())){
                subjectStr += "localityName,"+ enterprise.getCity()+";";
            }

            if (!StringUtils.isEmpty(enterprise.getProvince())){
                subjectStr += "stateOrProvinceName,"+enterprise.getProvince()+";";
            }

            if (!StringUtils.isEmpty(enterprise.getCountry())){
                subjectStr += "countryName,"+ enterprise.getCountry()+";";
            }else {
                subjectStr += "countryName,"+ "CN"+";";
            }
            Logger.e("-------企业主题项-------->", subjectStr);
        }
        return  subjectStr;
    }

    /**
     * 导出容器里面的加密证书
     */
    private String exportEncryptCert(boolean applyCert) {
        // The same len is given to the device export and to the Base64 encoder. The 2048-byte
        // buffer is the export target.
        Integer len = 351;
        byte[] expCert = new byte[2048];
        Logger.e("---------加密证书流程----------->", "进入加密证书流程");
        // The stored certificate flag is checked before touching the device, so a missing record
        // never reaches exportCert.
        boolean isCertExist = this.certDao.hasCert(this.appName, this.containerName);
        Logger.e("---------加密证书流程----------->", "加密证书流程"+isCertExist);
        if (!isCertExist){
            // Each exit sets the static ProcessCode result and writes a CertLog entry: status 2 on
            // failure paths, 1 on success.
            ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode();
            ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc();
            CertLog.record(this.appName, this.containerName, this.logTag, operationType,2, ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()+"", ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            return null;
        }
        // Exports from containerHandle, which must already refer to an open container.
        int resultCode = this.deviceApi.exportCert(this.containerHandle, applyCert,
                expCert, len);
        Logger.e("---------加密证书流程----------->", "导出证书结果码--- >>" + resultCode);

        if (resultCode == SecureResultConstant.SAR_OK.getResultCode()) {
            String base64Cert = Base64Util.encode(expCert, len);
            Logger.e("---------加密证书流程----------->", "导出证书--- >>" + base64Cert);
            if (base64Cert == null){
                ProcessCode.resultCode = ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode();
                ProcessCode.resultDesc = ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc();
                CertLog.record(this.appName, this.containerName, this.logTag, operationType,2, ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode()+"", ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
                return null;
            }
            ProcessCode.resultCode = ResultCodeConstant.SAR_OK.getResultCode();
            ProcessCode.resultDesc = ResultCodeConstant.SAR_OK.getResultDesc();
            CertLog.record(this.appName, this.containerName, this.logTag, operationType,1, ResultCodeConstant.SAR_OK.getResultCode()+"", ResultCodeConstant.SAR_OK.getResultDesc());
            return base64Cert;
        } else {
            // Every non-OK device code is reported as SAR_CERT_NOT_FOUNT, so the original device
            // code is only visible in the log above.
            ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_NOT_FOUNT.getResultCode();
            ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_NOT_FOUNT.getResultDesc();
            CertLog.record(this.appName, this.containerName, this.logTag, operationType,2, ResultCodeConstant.SAR_CERT_NOT_FOUNT.getResultCode()+"", ResultCodeConstant.SAR_CERT_NOT_FOUNT.getResultDesc());
            return null;
        }
    }

    /**
     * 先向服务方提交用户或企业信息，成功后再生成CSR
     */
    private void requestGenCsr(final int resultCode, final String subject, final String pin,
            final String pinType, final String thresholdNo, final byte[] pubKeyBlob,
            final Integer pubKeyBlobLen, GenUserCSRCallBack genUserCSRCallBack,
            GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {

        // resultCode 0 means the preceding key step succeeded. Any other value skips the network
        // and reports SAR_UNKNOWN_ERR.
        if (resultCode == 0){
            // The user callback takes precedence. If both callbacks are null and resultCode is 0,
            // nothing is submitted and nobody is notified.
            if (genUserCSRCallBack != null){
                Logger.e("---genKeyPair--->>", "user:" + user.toString());
                netClient.submitUserInfo(user, containerName, asyAlgType, deviceId,
                        appName, userCode, keyUsage, new NetResultCallBack() {
                            @Override
                            public void getSuccessResult(NetResultVo netResultVo) {
                                Logger.e("----netResultVo----->", netResultVo.getCertNo());
                                // CSR generation starts only after the server has accepted the
                                // user information.
                                generateCsr(subject, pin, pinType, thresholdNo, pubKeyBlob,
                                        pubKeyBlobLen, genUserCSRCallBack, genEnterpriseCSRCallBack);
                            }

                            @Override
                            public void getFailureResult(NetResultVo netResultVo) {
                                // Server failures are converted to SOF result codes before
                                // reaching the caller.
                                GenCSRResultVo resultVo = new GenCSRResultVo();
                                ResultVo result =  NetResultConstant.transferSOFResultVo(netResultVo);
                                resultVo.setResultCode(result.getResultCode());
                                resultVo.setResultDesc(result.getResultDesc());
                                genUserCSRCallBack.genUserCSRCallBack(resultVo);
                                CertLog.record(appName, containerName, logTag, operationType,2, result.getResultCode()+"", result.getResultDesc());
                            }
                        });
            }else if(genEnterpriseCSRCallBack != null){
                netClient.submitEnterpriseInfo(enterprise, containerName, asyAlgType, deviceId,
                        appName, userCode,
                        keyUsage, new NetResultCallBack() {
                            @Override
                            public void getSuccessResult(NetResultVo netResultVo) {
                                Logger.e("--------subject------>", subject + "....");
                                // The PIN is masked in logs.
                                Logger.e("--------pin------>", "******....");
                                Logger.e("--------pinType------>", pinType + "....");
                                Logger.e("--------thresholdNo------>", thresholdNo + "....");
                                Logger.e("--------pubKeyBlob------>", pubKeyBlob + "....");
                                generateCsr(subject, pin, pinType, thresholdNo, pubKeyBlob,
                                        pubKeyBlobLen, genUserCSRCallBack, genEnterpriseCSRCallBack);
                            }

                            @Override
                            public void getFailureResult(NetResultVo netResultVo) {
                                GenCSRResultVo resultVo = new GenCSRResultVo();
                                ResultVo result =  NetResultConstant.transferSOFResultVo(netResultVo);
                                resultVo.setResultCode(result.getResultCode());
                                resultVo.setResultDesc(result.getResultDesc());
                                genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(resultVo);
                                CertLog.record(appName, containerName, logTag, operationType,2, result.getResultCode()+"", result.getResultDesc());
                            }
                        });
            }

        }else {
            // csrResult must already be set here, because it is reused as the failure result. Both
            // callbacks are notified if present.
            csrResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
            csrResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
            if (genUserCSRCallBack != null){
                genUserCSRCallBack.genUserCSRCallBack(csrResult);
            }
            if (genEnterpriseCSRCallBack != null){
                genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
            }
            CertLog.record(appName, containerName, logTag, operationType,2, ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode()+"", ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
        }
    }

    /**
     * Renewal path. It fetches update information from the server and builds a new CSR on
     * containerHandle from the given public key blob before extending the certificate.
     */
    private void saveUpdatedCert(final int resultCode, final String pinCode, final String pinType,
            final byte[] blob, final int blobLen, final UpdateCertCallBack updateCertCallBack) {
        Logger.e("---------resultCode---4----->", "resultCode："+resultCode);
        Logger.e("---------resultCode---5----->", "rsaPublicKeyBlob："+ new String(blob));
        Logger.e("---------resultCode---6----->", "rsaPublicKeyBlobLen："+blobLen);
        // Only an OK device result continues. Otherwise the callback is told SAR_UNKNOWN_ERR
        // without any network call and without saving the update flag.
        if (resultCode == SecureResultConstant.SAR_OK.getResultCode()){
            Logger.e("-----businessNo---->>", "businessNo:" + userCode);
            netClient.queryUpdateInfo(userCode, asyAlgType,
                    businessType, new NetResultCallBack() {
                        @Override
                        public void getSuccessResult(NetResultVo netResultVo) {
                            // The blob type arrives as a string. A non-numeric value makes
                            // parseInt throw NumberFormatException inside this callback.
                            int pubKeyBlobType = Integer.parseInt(netResultVo.getPubKeyBlobType());
                            // Type 2 needs subject data fetched from the server. Other types build
                            // the CSR with a null subject string.
                            if (pubKeyBlobType == 2){
                                MKeyInfo mKeyInfo = certDao.getMKeyInfo();
                                // Overwrites the deviceId and certNo fields with the stored values
                                // before querying the subject.
                                deviceId = mKeyInfo.getmKeyId();
                                ContainerInfo containerInfo = certDao.getContainerInfo(appName, containerName);
                                certNo = containerInfo.getCertNo();
                                netClient.querySubjectInfo(appName, deviceId, containerName, userCode,certNo, new NetResultCallBack() {
                                    @Override
                                    public void getSuccessResult(NetResultVo netResultVo) {

                                        String subjectStr = "";
                                        // A returned user is preferred. Otherwise the enterprise
                                        // data is used.
                                        if (netResultVo.getUser() != null){
                                            subjectStr = buildSubjectString(netResultVo.getUser(),null);
                                        }else {
                                            subjectStr = buildSubjectString(null,netResultVo.getEnterprise());
                                        }
                                        // The CSR result is stored in publicKey before
                                        // extendCertByNet runs.
                                        publicKey = certParser.buildPublicKeyBlob(containerHandle,pinCode,pubKeyBlobType,
                                                blob, Integer.valueOf(blobLen), subjectStr,
                                                AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName),
                                                0);
                                        extendCertByNet(pinCode, pinType, updateCertCallBack);
                                    }

                                    @Override
                                    public void getFailureResult(NetResultVo netResultVo) {
                                        applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode());
                                        applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
                                        // Both failure paths save the UPDATE_CERT flag for the
                                        // container before notifying the caller.
                                        Logger.e("---保存标识---->>", "结果"+certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT));
                                        updateCertCallBack.updateCertCallBack(applyResult);
                                        CertLog.record(appName, containerName, logTag, operationType,2,ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode()+"", ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
                                    }
                                });
                            }else {
                                publicKey = certParser.buildPublicKeyBlob(containerHandle,pinCode,Integer.parseInt(netResultVo.getPubKeyBlobType()),
                                        blob, Integer.valueOf(blobLen), null,
                                        AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName),
                                        0);
                                extendCertByNet(pinCode, pinType, updateCertCallBack);
                            }
                        }

                        @Override
                        public void getFailureResult(NetResultVo netResultVo) {
                            ResultVo resultVo = NetResultConstant.transferSOFResultVo(netResultVo);
                            applyResult.setResultCode(resultVo.getResultCode());
                            applyResult.setResultDesc(resultVo.getResultDesc());
                            // The failure code and description are kept in fields as well as in
                            // applyResult.
                            failureCode = resultVo.getResultCode()+"";
                            failureDesc = resultVo.getResultDesc();
                            Logger.e("---保存标识---->>", "结果"+certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT));
                            updateCertCallBack.updateCertCallBack(applyResult);
                            CertLog.record(appName, containerName, logTag, operationType,2, failureCode, failureDesc);
                        }
                    });
        }else {
            applyResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
            applyResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
            updateCertCallBack.updateCertCallBack(applyResult);
            CertLog.record(appName, containerName, logTag, operationType,2, ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode()+"", ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
        }
    }

    /**
     * 申请证书：查询公钥类型后按企业或个人发起申请。
     *
     * @param genKeyPairRet 生成密钥对结果
     */
    private void applyCert(int genKeyPairRet, final String pinCode, String pinType, byte[] pubKey, Integer pubKeyLen, final ApplyEnterpriseCertCallBack enterpriseCallBack, final ApplyUserCertCallBack userCallBack) {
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
                String pubKeyBlob = certParser.buildPublicKeyBlob( containerHandle, pinCode, Integer.parseInt(netResultVo.getPubKeyBlobType()), pubKey,pubKeyLen, subName, AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName), 0);
                Logger.e("----申请证书--->>>", "公钥体结构：" + pubKeyBlob);
                Logger.e("----申请证书--->>>","公钥体结构：" + asyName);
                // Only "RSA" and "SM2" in asyName go on to an apply request. Any other value,
                // null included, ends here without calling either callback, so the caller never
                // gets an answer. The blob above is built from asyAlgName, not from this field.
                if ("RSA".equals( asyName )||"SM2".equals( asyName  ) ) {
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
                                applyCertFromKeyInfo(pinCode, pinType, signCert, encCert, encKeyInfo, new ApplyUserCertCallBack() {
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
                                            boolean isSuc = certDao.updateCertInfo( appName, containerName, certNo, 1, "" );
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
                                applyCertFromKeyInfo( pinCode, pinType, signCert, encCert, encKeyInfo,new ApplyUserCertCallBack() {
                                    @Override
                                    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                                        if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                                            //申请证书成功，返回证书结果
                                            String applicationNo =  certDao.getAppInfo( appName ).getApplicationNo();
                                            Logger.e("------获取数据库中的应用编号---->>","应用编号"+applicationNo);
                                            boolean isSuc = certDao.updateCertInfo( appName, containerName, certNo, 1, "" );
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
    private void verifyPinAndUpdate(int certType, final byte[] signCert, final byte[] encCert, long certNo, String pinType, int certChangeFlag, final UpdateCertCallBack updateCertCallBack) {
        Logger.e("------pin------>","判断模式"+ pinType);

        // Three PIN modes, keyed on pinType, which must not be null. PIN_TYPE_WITHOUT_CACHE
        // asks for a cached PIN. PIN_TYPE_WITHOUT_NO_CACHE prompts every time. Any other value is
        // itself checked as the PIN.
        if (pinType.equals(ParamConstant.PIN_TYPE_WITHOUT_CACHE)) {
            Logger.e("------pin------>","进入缓存pin模式");
            pinManager.checkCachedPin(new CheckPinResultCallBack() {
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
                    updateOrApplyCert(certType, signCert, encCert, certNo, pinValue, ParamConstant.PIN_TYPE_WITHOUT_CACHE,certChangeFlag, new UpdateCertCallBack() {

                        @Override
                        public void updateCertCallBack(ApplyCertResultVo applyCertResultVo) {
                            CertApplyHandler.dismissProcessDialog(CertApplyHandler.this.context);
                            updateCertCallBack.updateCertCallBack(applyCertResultVo);
                        }
                    });
                }
            });

        } else if (pinType.equals(ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE)){
            //每次申请证书都需要输入pin
            pinManager.checkPin( new CheckPinResultCallBack() {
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
                    // Both interactive branches pass PIN_TYPE_WITHOUT_CACHE as pinType. The
                    // direct-check branch passes null.
                    updateOrApplyCert(certType, signCert, encCert, certNo, pinValue, ParamConstant.PIN_TYPE_WITHOUT_CACHE,certChangeFlag, new UpdateCertCallBack() {

                        @Override
                        public void updateCertCallBack(ApplyCertResultVo applyCertResultVo) {
                            CertApplyHandler.dismissProcessDialog(CertApplyHandler.this.context);
                            updateCertCallBack.updateCertCallBack(applyCertResultVo);
                        }
                    });
                }
            });

        } else {
            PinResultVo pinResultVo = pinManager.verifyPin( pinType, 0 );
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
            updateOrApplyCert(certType, signCert, encCert, certNo, pinValue, null,certChangeFlag, updateCertCallBack);
        }
    }

    /**
     * 升级证书：
     */
    private void updateOrApplyCert(int certType, byte[] signCert, final byte[] encCert, long certNo, final String pinValue,final String pinType,final int certChangeFlag, final UpdateCertCallBack updateCertCallBack) {
        // When certChangeFlag equals ParamConstant.SUCESS, the update runs directly. Otherwise a
        // personal apply is tried first.
        if(certChangeFlag== ParamConstant.SUCESS){
            updateCert(pinValue,pinType,updateCertCallBack);
        }else {
            applyPersonalCert( pinValue, pinType, new ApplyUserCertCallBack() {

                @Override
                public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                    // SAR_CERT_NOT_EXIST from the apply falls back to updateCert. That call, not
                    // this callback, then reports to the caller.
                    if (applyCertResultVo.getResultCode()==ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()){
                        updateCert(pinValue,pinType,updateCertCallBack);
                    }else {
                        if(applyCertResultVo.getResultCode()== ResultCodeConstant.SAR_OK.getResultCode() ){
                            // After a successful apply, the update flag is stored as SUCESS for
                            // this app and container.
                            boolean issuc =certDao.updateCertFlag(appName,containerName,ParamConstant.SUCESS);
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
                CertLog.record(appName, containerName, logTag, operationType, 2, String.valueOf(resultVo.getResultCode()), resultVo.getResultDesc());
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
            appInfo = this.certDao.getAppInfo(this.appName);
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
            pinManager.checkPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    callBack.checkPinResultCallBack(context, pinResult);
                }
            });
            return;
        }

        if (ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
            pinManager.checkCachedPin(new CheckPinResultCallBack() {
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
    private void sendGenCsrRequest(final AppInfo client, final String subject, final String pinType, final GenUserCSRCallBack userCallBack, final GenEnterpriseCSRCallBack enterpriseCallBack){
        Logger.e("-------businessUserName-------->","businessUserName" + this.logTag);
        Logger.e("-------busiNo-------->","busiNo" + this.userCode);
        Logger.e("-------mkeyNo-------->","mkeyNo" + this.deviceId);
        Logger.e("-------appName-------->","appName" + this.appName);
        netClient.requestApplicationNo(this.logTag, this.userCode, this.deviceId, this.appName, new NetResultCallBack() {
            public void getSuccessResult(NetResultVo result) {
                String applicationNo = result.getApplicationNo();
                certDao.saveApplicationNo(appName, 1, applicationNo);
                genCsrWithPin(client, false, subject, pinType, userCallBack, enterpriseCallBack);
            }
            public void getFailureResult(NetResultVo result){
                ResultVo resultVo = NetResultConstant.transferSOFResultVo(result);
                csrResult.setResultCode(resultVo.getResultCode());
                csrResult.setResultDesc(resultVo.getResultDesc());
                if(userCallBack != null) {
                    userCallBack.genUserCSRCallBack(csrResult);
                } else {
                    enterpriseCallBack.genEnterpriseCSRCallBack(csrResult);
                }
                CertLog.record(appName, containerName, logTag, operationType, 2, String.valueOf(resultVo.getResultCode()), resultVo.getResultDesc());
            }
        });
    }

    /**
     * 补办证书时先进行pin码校验
     */
    private void reapplyCertWithPin(final AppInfo client, final String applyNo, final String pinType, final boolean isExists,
                                    final ReApplyUserCertCallBack userCallBack, final ReApplyEnterpriseCertCallBack enterpriseCallBack){
        final ApplyCertResultVo resultVo = new ApplyCertResultVo();
        Logger.e("--------------->","进入补办流程" + isExists);
        Logger.e("------------pinType-------->",pinTypeForLog(pinType) + "...");
        final boolean pinGiven = !ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType) && !ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType);
        AppInfo appInfo = client == null ? certDao.getAppInfo(appName) : client;
        int isPinSet = appInfo.getIsPinSet();
        if(isPinSet == 0) {
            setPinWithCache(pinGiven?pinType:null,new SetPinResultCallBack() {
                @Override
                public void setPinResultCallBack(Context context, PinResultVo pinResult) {
                    Logger.e("--------进入补办流程1------->","Pin码校验成功");
                    // pinResult is forwarded unchecked, whatever its result code. reApplyWithPin
                    // receives it on every one of the four paths.
                    reApplyWithPin(applyNo, pinType, isExists, pinResult, userCallBack, enterpriseCallBack);
                }
            });
        } else {
            if(ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)){
                pinManager.checkPin(new CheckPinResultCallBack() {
                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                        Logger.e("--------进入补办流程1------->","Pin码校验成功");
                        reApplyWithPin(applyNo, pinType, isExists, pinResult, userCallBack, enterpriseCallBack);
                    }
                });
            } else if(ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)){
                pinManager.checkCachedPin(new CheckPinResultCallBack() {
                    @Override
                    public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                        Logger.e("--------进入补办流程2------->","Pin码校验成功");
                        reApplyWithPin(applyNo, pinType, isExists, pinResult, userCallBack, enterpriseCallBack);
                    }
                });
            } else {
                PinResultVo pinResult = pinManager.verifyPin(pinType, 0);
                Logger.e("--------进入补办流程2------->","Pin码校验成功");
                reApplyWithPin(applyNo, pinType, isExists, pinResult, userCallBack, enterpriseCallBack);
            }
        }
    }

    /**
     * Reapply variant of the request flow. On failure the user callback takes precedence here, the
     * opposite of the apply flows.
     */
    private void sendReapplyRequest(final AppInfo client, final String applyNo, final boolean isExists, final User user, final Enterprise enterprise,
                                      final String pinType, final ReApplyUserCertCallBack userCallBack, final ReApplyEnterpriseCertCallBack enterpriseCallBack){
        Logger.e("-------businessUserName-------->","businessUserName" + this.logTag);
        Logger.e("-------busiNo-------->","busiNo" + this.userCode);
        Logger.e("-------mkeyNo-------->","mkeyNo" + this.deviceId);
        Logger.e("-------appName-------->","appName" + this.appName);
        netClient.requestApplicationNo(this.logTag, this.userCode, this.deviceId, this.appName, new NetResultCallBack() {
            public void getSuccessResult(NetResultVo result) {
                String applicationNo = result.getApplicationNo();
                certDao.saveApplicationNo(appName, 1, applicationNo);
                reapplyCertWithPin(client, applyNo, pinType, isExists, userCallBack, enterpriseCallBack);
            }
            public void getFailureResult(NetResultVo result){
                ResultVo resultVo = NetResultConstant.transferSOFResultVo(result);
                applyResult.setResultCode(resultVo.getResultCode());
                applyResult.setResultDesc(resultVo.getResultDesc());
                if(userCallBack != null) {
                    userCallBack.reApplyUserCertCallBack(applyResult);
                } else if(enterpriseCallBack != null) {
                    enterpriseCallBack.reApplyEnterpriseCertCallBack(applyResult);
                }
                CertLog.record(appName, containerName, logTag, operationType, 2, String.valueOf(resultVo.getResultCode()), resultVo.getResultDesc());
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
        Logger.e("------------pinType----------->", pinTypeForLog(pinType));
        Logger.e("------------isExists----------->", "是否有容器" + isExists);
        AppInfo appInfo = client;
        if(appInfo == null) {
            appInfo = certDao.getAppInfo(appName);
        }
        int isPinSet = appInfo.getIsPinSet();
        if(isPinSet == 0) {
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
            pinManager.checkPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    handleApplyPinResult(isExists, pinType, pinResult, applyEnterpriseCertCallBack, applyUserCertCallBack);
                }
            });
            return;
        }

        if(ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)){
            pinManager.checkCachedPin(new CheckPinResultCallBack() {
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
                    // conditions must stay identical; a failed container step dismisses it too.
                    showLoading(CertApplyHandler.this.context);
                }
                int code;
                if(!isExists) {
                    // A container is created only when the caller says none exists yet. With
                    // isExists true, the existing appHandle and containerHandle are used as
                    // they stand.
                    code = deviceApi.createContainer(appHandle, containerName, containerHandle);
                    if(code != SecureResultConstant.SAR_OK.getResultCode()){
                        dismissProcessDialog(CertApplyHandler.this.context);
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
                    certDao.insertContainer(containerInfo);
                    // The fixed signature key index handed to initContainer. Once init succeeds it
                    // becomes containerHandle, so later steps in this flow use it instead of the
                    // value createContainer was called with.
                    Long signatureKeyIndex = 252L;
                    code = deviceApi.initContainer(appHandle, containerName, signatureKeyIndex);
                    if(code != SecureResultConstant.SAR_OK.getResultCode()){
                        dismissProcessDialog(CertApplyHandler.this.context);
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
                    containerHandle = signatureKeyIndex;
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
                    applyThresholdCert(pinType, pin, containerSecret, new ApplyEnterpriseCertCallBack() {
                        @Override
                        public void applyEnterpriseCertCallBack(ApplyCertResultVo resultVo) {
                            if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)
                                    || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
                                dismissProcessDialog(CertApplyHandler.this.context);
                            }
                            applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(resultVo);
                        }
                    }, applyUserCertCallBack, null);
                } else if (applyUserCertCallBack != null) {
                    applyThresholdCert(pinType, pin, containerSecret, applyEnterpriseCertCallBack, new ApplyUserCertCallBack() {
                        @Override
                        public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
                            if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)
                                    || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
                                dismissProcessDialog(CertApplyHandler.this.context);
                            }
                            applyUserCertCallBack.applyUserCertCallBack(resultVo);
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Same PIN resolution again. subject and isExists are passed straight through to
     * handleGenCsrPinResult.
     */
    private void genCsrWithPin(AppInfo client, final boolean isExists, final String subject, final String pinType,
                               final GenUserCSRCallBack userCallBack, final GenEnterpriseCSRCallBack enterpriseCallBack) {
        AppInfo appInfo = client == null ? certDao.getAppInfo(appName) : client;
        int isPinSet = appInfo.getIsPinSet();
        if (isPinSet == 0) {
            setPinWithCache(
                    ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)
                            || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType) ? null : pinType,
                    new SetPinResultCallBack() {
                        @Override
                        public void setPinResultCallBack(Context context, PinResultVo pinResult) {
                            handleGenCsrPinResult(isExists, subject, pinType, pinResult, userCallBack, enterpriseCallBack);
                        }
                    }
            );
            return;
        }

        if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)) {
            pinManager.checkPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    handleGenCsrPinResult(isExists, subject, pinType, pinResult, userCallBack, enterpriseCallBack);
                }
            });
            return;
        }

        if (ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
            pinManager.checkCachedPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                    handleGenCsrPinResult(isExists, subject, pinType, pinResult, userCallBack, enterpriseCallBack);
                }
            });
            return;
        }

        PinResultVo pinResult = pinManager.verifyPin(pinType, 0);
        handleGenCsrPinResult(isExists, subject, pinType, pinResult, userCallBack, enterpriseCallBack);
    }

	/**
	 * 分发证书申请任务
	 */
	private void dispatchApply(final Enterprise enterprise, final User user,
			final String pin,
			final ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack,
			final ApplyUserCertCallBack applyUserCertCallBack) {
		applyResult = new ApplyCertResultVo();
		Logger.e("获取签名类实例certApplyNO:", certApplyNo + "初始化通过");
		Logger.e("获取签名类实例应用句柄值:", appHandle + "初始化通过");
		Logger.e("获取签名类实例userCN:", businessType + "初始化通过");
		Logger.e("获取签名类实例algorithm:", asyAlgName + "初始化通过");
		// The container name is built from the apply number, business type and algorithm name for
		// this device, and must be set before the network check because every later log and
		// updateCertInfo call uses it.
		containerName = BaseSofImpl.buildContainerName(certApplyNo + businessType
				+ asyAlgName, deviceHandle);
		Logger.e("---------->", "进入申请证书流程，容器名：" + containerName);
		Logger.e("---------->", "进入申请证书流程");
		// When offline, the timeout code is returned at once and no validation runs. The callback
		// is picked by which of enterprise or user is non-null. If both or neither are given,
		// nothing is called back.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());
			if (enterprise != null && user == null) {
				applyEnterpriseCertCallBack.applyEnterpriseCertCallBack(applyResult);
			} else if (enterprise == null && user != null) {
				applyUserCertCallBack.applyUserCertCallBack(applyResult);
			}
			return;
		}
		// 由算法名称取得非对称算法类型
		asyName = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
		boolean checkResult = false;
		// 判断传入参数是否都符合规范
		if (enterprise != null && user == null) {
			checkResult = validateEnterpriseParams(enterprise, certType, pin,
					applyEnterpriseCertCallBack);
		} else if (enterprise == null && user != null) {
			Logger.e("---------->", "进入校验参数流程");
			checkResult = validateUserParams(user, certType, pin,
					applyUserCertCallBack);
		} else {
			// With both or neither of enterprise and user given, validation runs with no PIN and
			// no callback, and neither apply branch below can match afterwards.
			checkResult = validateUserParams(user, certType, null, null);
		}
		if (checkResult) {
			if (enterprise != null && user == null) {
				if ("RSA".equals(asyName)) {
					applyEnterpriseCertByPin(enterprise, pin,
							applyEnterpriseCertCallBack);
				} else if ("SM2".equals(asyName)) {
					applyEnterpriseCertWithPin(enterprise, pin,
							applyEnterpriseCertCallBack);
				} else if ("THRESHOLD".equals(asyName)) {
					prepareEnterpriseApply(enterprise, pin,
							applyEnterpriseCertCallBack);
				}
			} else if (enterprise == null && user != null) {
				if ("RSA".equals(asyName)) {
					checkUserPinAndApply(user, pin, applyUserCertCallBack);
				} else if ("SM2".equals(asyName)) {
					applyUserCertByPin(user, pin, applyUserCertCallBack);
				} else if ("THRESHOLD".equals(asyName)) {
					prepareUserApply(user, pin, applyUserCertCallBack);
				}
			}
		}
	}

	// 向证书认证服务器发送网络申请请求
	private void submitApply(
			Enterprise ent,
			final User userInfo,
			final String pinCode,
			final String pinType,
			final String pubKeyBase64,
			final String containerName,
			int sigAlgID,
			final int certUsage,
			final String keyDeviceId,
			final String appName,
			final String applyNo,
			final String userNo,
			final int months,
			final String applyAlgType,
			final ApplyEnterpriseCertCallBack enterpriseCertCallBack,
			final ApplyUserCertCallBack userCertCallBack) {
		// The blob type returned by this query is parsed as a decimal int and passed to
		// buildPublicKeyBlob. A non-numeric value throws inside this callback.
		netClient.queryPubKeyBlobType(userNo,
				sigAlgID, algType,
				new NetResultCallBack() {
					@Override
					public void getSuccessResult(NetResultVo netResultVo) {// 网络请求成功
						Logger.e("---getPubKeyBlobType---->>",
								"结果：" + netResultVo.getResultCode());
						Logger.e("---getPubKeyBlobType---->>",
								"结果：" + netResultVo.getResultDesc());
						String subject = null;
						// The subject source is chosen by which callback is present, not by ent or
						// userInfo, so a user callback must always come with a non-null userInfo.
						if (userCertCallBack != null) {
							subject = buildSubjectString(userInfo, null);
						} else {
							subject = buildSubjectString(null, ent);
						}
						byte[] pubKey = null;
						try {
							pubKey = Base64Util.decode(pubKeyBase64);
						} catch (Exception ex) {
							ApplyCertResultVo failureResult = new ApplyCertResultVo();
							failureResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
							failureResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
							if (userCertCallBack != null) {
								userCertCallBack.applyUserCertCallBack(failureResult);
							} else {
								enterpriseCertCallBack.applyEnterpriseCertCallBack(failureResult);
							}
							CertLog.record(appName, containerName, logTag, months, 2,
									Integer.toString(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode(), 16),
									ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
							return;
						}
						// 第一步：返回公钥结构
						String pubkeyInfo = certParser.buildPublicKeyBlob(
								containerHandle, pinCode, Integer
										.parseInt(netResultVo
												.getPubKeyBlobType()),
								pubKey, pubKey.length, subject,
								AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName),
										0);
						Logger.e("----申请证书--->>>", "公钥体结构：" + pubkeyInfo);
						// 向证书认证服务器发送证书申请的请求
						if (ent == null && userInfo != null) {// 签发个人证书
							netClient
							.applyUserCert(userInfo,
									containerName,
									sigAlgID,
									certUsage,
									keyDeviceId,
									appName,
									pubkeyInfo,
									userNo,
									months,
									applyAlgType,
									new NetResultCallBack() {
										@Override
										public void getSuccessResult(
												NetResultVo netResultVo) {
											// 保存 encCert + signCert + encKey
											String signCert = netResultVo
													.getSignCert();
											String encCert = netResultVo
													.getEncCert();
											EncKeyInfo encKeyInfo = new EncKeyInfo();
											encKeyInfo.setEncKey(netResultVo
													.getEncKey());
											encKeyInfo
													.setEncKeyType(netResultVo
															.getProtectedType());
											encKeyInfo
													.setPfxCertPin(netResultVo
															.getPfxCertPin());
											encKeyInfo
													.setSymAlg(netResultVo
															.getSymAlg());
											// Only a non-empty certificate number leads on to
											// storing the certificates. Without one, the apply is
											// reported as failed.
											if (!StringUtils
													.isEmpty(netResultVo
															.getCertNo())) {
												certNo = Long
														.parseLong(netResultVo
																.getCertNo());
												applyCertFromKeyInfo(
														pinCode,
														pinType,
														signCert,
														encCert,
														encKeyInfo,
														new ApplyUserCertCallBack() {
															@Override
															public void applyUserCertCallBack(
																	ApplyCertResultVo applyCertResultVo) {
																// 向证书认证服务器申请证书成功
																if (applyCertResultVo
																		.getResultCode() == ResultCodeConstant.SAR_OK
																		.getResultCode()
																		&& (certDao
																				.updateCertInfo(
																						appName,
																						containerName,
																						certNo,
																						1,
																						""))) {
																	String applicationNo = certDao
																			.getAppInfo(
																					appName)
																			.getApplicationNo();
																	Logger.e(
																			"------获取数据库中的应用编号---->>",
																			"应用编号"
																					+ applicationNo);
																	logResult = 1;
																	// Result codes written to the log are in hex here,
																	// so a code of 255 becomes "ff".
																	failureCode = Integer
																			.toString(
																					ResultCodeConstant.SAR_OK
																							.getResultCode(),
																					16);
																	failureDesc = ResultCodeConstant.SAR_OK
																			.getResultDesc();
																	applyCertResultVo
																			.setEncCert(encCert);
																	applyCertResultVo
																			.setSignCert(signCert);
																	applyCertResultVo
																			.setApplicationNo(applicationNo);
																	applyCertResultVo
																			.setResultCode(ResultCodeConstant.SAR_OK
																					.getResultCode());
																	applyCertResultVo
																			.setResultDesc(ResultCodeConstant.SAR_OK
																					.getResultDesc());
																	// 返回数据
																	userCertCallBack
																			.applyUserCertCallBack(applyCertResultVo);
																} else {
																	// 向证书认证服务器申请证书失败
																	logResult = 2;
																	failureCode = Integer
																			.toString(
																					ResultCodeConstant.SAR_CERT_APPLY_FAILED
																							.getResultCode(),
																					16);
																	failureDesc = ResultCodeConstant.SAR_CERT_APPLY_FAILED
																			.getResultDesc();
																	applyCertResultVo
																			.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED
																					.getResultCode());
																	applyCertResultVo
																			.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED
																					.getResultDesc());
																	// 返回数据
																	userCertCallBack
																			.applyUserCertCallBack(applyCertResultVo);
																	// Only the failure branch writes a log entry. The
																	// success branch sets logResult and failureCode but
																	// writes nothing.
																	CertLog.record(
																			appName,
																			containerName,
																			logTag,
																			months,
																			logResult,
																			failureCode,
																			failureDesc);
																}
															}
														});
											} else {
												ApplyCertResultVo failureResult = new ApplyCertResultVo();
												failureResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
												failureResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
												userCertCallBack.applyUserCertCallBack(failureResult);
												CertLog.record(appName, containerName, logTag, months, 2,
														Integer.toString(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode(), 16),
														ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
											}
										}

										@Override
										public void getFailureResult(
												NetResultVo netResultVo) {
											// The hex failure code goes only to the log. The
											// caller gets the network result translated by
											// transferSOFResultVo.
											logResult = 2;
											failureCode = Integer
													.toString(
															ResultCodeConstant.SAR_CERT_APPLY_FAILED
																	.getResultCode(),
															16);
											failureDesc = ResultCodeConstant.SAR_CERT_APPLY_FAILED
													.getResultDesc();
											Logger.e("------申请证书失败-1---->>",
													"结果："
															+ netResultVo
																	.getResultCode());
											ResultVo tempResultVo = NetResultConstant
													.transferSOFResultVo(netResultVo);
											// This reuses the shared applyResult created in
											// dispatchApply, not a fresh object.
											applyResult
													.setResultCode(tempResultVo
															.getResultCode());
											applyResult
													.setResultDesc(tempResultVo
															.getResultDesc());
											Logger.e("------申请证书失败-2---->>",
													"结果："
															+ tempResultVo.getResultDesc());
											userCertCallBack
													.applyUserCertCallBack(applyResult);
											CertLog.record(appName, containerName,
													logTag, months,
													logResult, failureCode,
													failureDesc);
										}
									});
						} else if (ent != null && userInfo == null) {
							netClient
							.applyEnterpriseCert(ent,
									pubkeyInfo,
									containerName,
									String.valueOf(sigAlgID),
									certUsage,
									keyDeviceId,
									appName,
									userNo,
									months,
									applyAlgType,
									new NetResultCallBack() {
										@Override
										public void getSuccessResult(
												NetResultVo netResultVo) {
											// 保存 encCert + signCert + encKey
											String signCert = netResultVo
													.getSignCert();
											String encCert = netResultVo
													.getEncCert();
											if (!StringUtils
													.isEmpty(netResultVo
															.getCertNo())) {
												certNo = Long
														.parseLong(netResultVo
																.getCertNo());
												EncKeyInfo encKeyInfo = new EncKeyInfo();
												encKeyInfo
														.setEncKey(netResultVo
																.getEncKey());
												encKeyInfo
														.setEncKeyType(netResultVo
																.getProtectedType());
												encKeyInfo
														.setPfxCertPin(netResultVo
																.getPfxCertPin());
												encKeyInfo
														.setSymAlg(netResultVo
																.getSymAlg());
												applyCertFromKeyInfo(
														pinCode,
														pinType,
														signCert,
														encCert,
														encKeyInfo,
														new ApplyUserCertCallBack() {
															@Override
															public void applyUserCertCallBack(
																	ApplyCertResultVo applyCertResultVo) {
																if (applyCertResultVo
																		.getResultCode() == ResultCodeConstant.SAR_OK
																		.getResultCode()
																		&& (certDao
																				.updateCertInfo(
																						appName,
																						containerName,
																						certNo,
																						1,
																						""))) {
																	String applicationNo = certDao
																			.getAppInfo(
																					appName)
																			.getApplicationNo();
																	Logger.e(
																			"------获取数据库中的应用编号---->>",
																			"应用编号"
																					+ applicationNo);
																	logResult = 1;
																	failureCode = Integer
																			.toString(
																					ResultCodeConstant.SAR_OK
																							.getResultCode(),
																					16);
																	failureDesc = ResultCodeConstant.SAR_OK
																			.getResultDesc();
																	applyCertResultVo
																			.setEncCert(encCert);
																	applyCertResultVo
																			.setSignCert(signCert);
																	applyCertResultVo
																			.setApplicationNo(applicationNo);
																	applyCertResultVo
																			.setResultCode(ResultCodeConstant.SAR_OK
																					.getResultCode());
																	applyCertResultVo
																			.setResultDesc(ResultCodeConstant.SAR_OK
																					.getResultDesc());
																	// 返回数据
																	enterpriseCertCallBack
																			.applyEnterpriseCertCallBack(applyCertResultVo);
																} else {
																	logResult = 2;
																	failureCode = Integer
																			.toString(
																					ResultCodeConstant.SAR_CERT_APPLY_FAILED
																							.getResultCode(),
																					16);
																	failureDesc = ResultCodeConstant.SAR_CERT_APPLY_FAILED
																			.getResultDesc();
																	applyCertResultVo
																			.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED
																					.getResultCode());
																	applyCertResultVo
																			.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED
																					.getResultDesc());
																	// 返回数据
																	enterpriseCertCallBack
																			.applyEnterpriseCertCallBack(applyCertResultVo);
																	CertLog.record(
																			appName,
																			containerName,
																			logTag,
																			months,
																			logResult,
																			failureCode,
																			failureDesc);
																}
															}
														});
											} else {
												ApplyCertResultVo failureResult = new ApplyCertResultVo();
												failureResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
												failureResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
												enterpriseCertCallBack.applyEnterpriseCertCallBack(failureResult);
												CertLog.record(appName, containerName, logTag, months, 2,
														Integer.toString(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode(), 16),
														ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
											}
										}

										@Override
										public void getFailureResult(
												NetResultVo netResultVo) {
											ResultVo tempResultVo = NetResultConstant
													.transferSOFResultVo(netResultVo);
											applyResult
													.setResultCode(tempResultVo
															.getResultCode());
											applyResult
													.setResultDesc(tempResultVo
															.getResultDesc());
											enterpriseCertCallBack
													.applyEnterpriseCertCallBack(applyResult);
											// Unlike the personal branch, this logs the translated
											// result code in decimal together with its
											// description.
											CertLog.record(
													appName,
													containerName,
													logTag,
													months,
													2,
													String.valueOf(tempResultVo
															.getResultCode()),
													tempResultVo
															.getResultDesc());
										}
									});
						}
					}

					@Override
					public void getFailureResult(NetResultVo netResultVo) {
						ApplyCertResultVo failureResult = new ApplyCertResultVo();
						ResultVo tempResultVo = NetResultConstant
								.transferSOFResultVo(netResultVo);
						failureResult.setResultCode(tempResultVo
								.getResultCode());
						failureResult.setResultDesc(tempResultVo
								.getResultDesc());
						// A null user callback means an enterprise request, so the enterprise
						// callback must not be null here.
						if (userCertCallBack == null) {
							enterpriseCertCallBack
									.applyEnterpriseCertCallBack(failureResult);
						} else {
							userCertCallBack
									.applyUserCertCallBack(failureResult);
						}
						// The log records the generic apply-failed code in decimal, not the code
						// the network returned.
						CertLog.record(appName, containerName, logTag, months, 2,
								String.valueOf(ResultCodeConstant.SAR_CERT_APPLY_FAILED
										.getResultCode()),
								ResultCodeConstant.SAR_CERT_APPLY_FAILED
										.getResultDesc());
					}
				});
	}

	/**
	 * PIN为缓存类型常量或非空时开始申请企业证书
	 */
	private void prepareEnterpriseApply(Enterprise ent, String pin,
			ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
		// operationType 3 must be set before checkApplyCert reads it. A null or empty PIN is
		// accepted only if it equals one of the two cache-type constants. Otherwise the method
		// returns without calling back.
		operationType = 3;
		if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pin)
				|| ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pin)
				|| !StringUtils.isEmpty(pin)) {
			// 开始申请证书的操作
			checkApplyCert(pin, applyEnterpriseCertCallBack, null);
		}
	}

	/**
	 * This is the personal counterpart of prepareEnterpriseApply, with the same PIN rule and
	 * operationType 3.
	 */
	private void prepareUserApply(User userInfo, String pin,
			ApplyUserCertCallBack applyUserCertCallBack) {
		operationType = 3;
		if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pin)
				|| ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pin)
				|| !StringUtils.isEmpty(pin)) {
			// 开始申请证书的操作
			checkApplyCert(pin, null, applyUserCertCallBack);
		}
	}

	/**
	 * Fetches a certificate already issued for userCode and containerName and stores it locally.
	 * The app record for appName must exist in the database, because its application number is
	 * read before the request.
	 */
	private void applyUserCert(final ApplyUserCertCallBack applyUserCertCallBack) {
		final ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
		String applicationNo = certDao.getAppInfo(appName).getApplicationNo();
		Logger.e("---申请个人证书--->>>", "应用编号" + applicationNo);
		netClient.queryUserCert(userCode,
				applicationNo,
				containerName, new NetResultCallBack() {
					@Override
					public void getSuccessResult(NetResultVo netResultVo) {
						final String signCertBase64 = netResultVo.getSignCert();
						final String encCertBase64 = netResultVo.getEncCert();
						byte[] signCertBytes = null;
						byte[] encCertBytes = null;
						// A missing sign certificate returns SAR_CERT_NOT_EXIST with no
						// description set and writes no log entry.
						if (signCertBase64 == null || signCertBase64.length() == 0) {
							applyCertResultVo
									.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
							applyUserCertCallBack
									.applyUserCertCallBack(applyCertResultVo);
							return;
						}
						try {
							signCertBytes = Base64Util.decode(signCertBase64);
							// A single certificate comes without an encryption certificate.
							encCertBytes = StringUtils.isEmpty(encCertBase64) ? null : Base64Util.decode(encCertBase64);
						} catch (Exception e) {
							applyCertResultVo
									.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR
											.getResultCode());
							applyCertResultVo
									.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR
											.getResultDesc());
							applyUserCertCallBack
									.applyUserCertCallBack(applyCertResultVo);
							CertLog.record(appName, containerName, logTag, operationType, 2,
									String.valueOf(applyCertResultVo
											.getResultCode()), applyCertResultVo
											.getResultDesc());
							return;
						}
						// The label is passed to saveUserCert spelled exactly as written, so both
						// values must match what saveUserCert compares against.
						String certKind = null;
						if (doubleCert) {
							certKind = "doubleCert";
						} else {
							certKind = "signleCert";
						}
						// Without a number in the response, certNo keeps its earlier value (-1 by
						// default), and that value is what updateCertInfo records.
						if (!StringUtils
								.isEmpty(netResultVo
										.getCertNo())) {
							certNo = Long
									.parseLong(netResultVo
											.getCertNo());
						}
						saveUserCert("", "", certKind, signCertBytes, encCertBytes,
								new ApplyUserCertCallBack() {
									@Override
									public void applyUserCertCallBack(
											ApplyCertResultVo applyCertResultVo) {
										Logger.e("----内部保存证书---->>", "结果：" + applyCertResultVo.getResultCode());
										// saveUserCert reuses the parameter name
										// applyCertResultVo, which hides the outer result object.
										// This branch fills and returns the inner one.
										if (ResultCodeConstant.SAR_OK
												.getResultCode() == applyCertResultVo
												.getResultCode()) {
											applyCertResultVo.setEncCert(encCertBase64);
											applyCertResultVo.setSignCert(signCertBase64);
											applyCertResultVo
													.setResultCode(ResultCodeConstant.SAR_OK
															.getResultCode());
											applyCertResultVo
													.setResultDesc(ResultCodeConstant.SAR_OK
															.getResultDesc());
											// The boolean from updateCertInfo is ignored here,
											// unlike in submitApply, so an OK reply does not prove
											// the state row was written.
											certDao.updateCertInfo(appName, containerName, certNo, 1, "");
											Logger.e("----内部保存证书---->>", "1");
										} else {
											Logger.e("----内部保存证书---->>", "2");
											// Any local save failure is reported as
											// SAR_CERT_DELAY_FAILED, whatever code saveUserCert
											// gave.
											applyCertResultVo
													.setResultCode(
															ResultCodeConstant.SAR_CERT_DELAY_FAILED
																	.getResultCode());
											applyCertResultVo
													.setResultDesc(
															ResultCodeConstant.SAR_CERT_DELAY_FAILED
																	.getResultDesc());
											CertLog.record(
													appName,
													containerName,
													logTag,
													operationType,
													2,
													String.valueOf(
															ResultCodeConstant.SAR_CERT_DELAY_FAILED
																	.getResultCode()),
													ResultCodeConstant.SAR_CERT_DELAY_FAILED
															.getResultDesc());
										}
										Logger.e("----内部保存证书---->>", "3");
										applyUserCertCallBack
												.applyUserCertCallBack(applyCertResultVo);
									}
								});
					}

					@Override
					public void getFailureResult(
							NetResultVo netResultVo) {
						// The network's own failure code is replaced by the generic apply-failed
						// code here, while submitApply translates it with transferSOFResultVo.
						applyCertResultVo
								.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED
										.getResultCode());
						applyCertResultVo
								.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED
										.getResultDesc());
						applyUserCertCallBack
								.applyUserCertCallBack(applyCertResultVo);
						CertLog.record(appName, containerName, logTag,
								operationType, 2,
								String.valueOf(applyCertResultVo
										.getResultCode()),
								applyCertResultVo.getResultDesc());
					}
				});
	}

    /**
     * Decides how a certificate application proceeds. If the container already holds a
     * certificate, SAR_CERT_EXIST is reported. If there is no container and the app is not
     * uploaded, the device is uploaded first when needed, then sendApplyCertByPin runs. Otherwise
     * applyCertAfterPin runs. The enterprise callback wins when both are set; with neither set,
     * only the log is written.
     */
    private void checkApplyCert(final String pin, final ApplyEnterpriseCertCallBack enterpriseCallback, final ApplyUserCertCallBack userCallback) {

        ContainerInfo containerInfo = certDao.getContainerInfo(appName, containerName);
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
                CertLog.record(appName, containerName, logTag, operationType,
                        2,
                        ResultCodeConstant.SAR_CERT_EXIST.getResultCode() + "",
                        ResultCodeConstant.SAR_CERT_EXIST.getResultDesc());
                return;
            }

        } else {
            // ----- 容器不存在，需要验证应用状态 -----
            final AppInfo appInfoTemp = certDao.getAppInfo(appName);

            // An app that is not uploaded goes through sendApplyCertByPin, never
            // applyCertAfterPin.
            if (appInfoTemp.getAppIsUpload() == 0) { // 应用未上传
                // 应用未上传，检查设备是否上传
                if (certDao.getDeviceInfo().getIsUpload() == 0) { // 设备未上传
                    Logger.e("*************申请门限证书********", "********上传软密码设备******");

                    // 上传设备信息到服务器
                    netClient.uploadDevice(userCode, deviceId, appName, new NetResultCallBack() {
                        @Override
                        public void getSuccessResult(NetResultVo netResult) {
                            // The device is flagged as uploaded before applying, so later
                            // applications and CSR requests skip the upload step.
                            certDao.updateDeviceUploadState(deviceId, 1);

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

                            CertLog.record(appName, containerName, logTag, operationType,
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
        // hashed and checked at once.
        if (StringUtils.isEmpty(pin)) {
            // PIN 未传入，由用户输入
            pinManager.setPin(new SetPinResultCallBack() {
                @Override
                public void setPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        int result = changeDefaultPin(pinResultVo.getSetPin());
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
            String pinHash = BaseSofImpl.hashPin(pin, null);
            // The passed PIN is hashed with a null handle before verification, and the
            // hash is handed to the callback in setSetPin.
            int result = changeDefaultPin(pinHash);
            PinResultVo pinResultVo = new PinResultVo();
            pinResultVo.setResultCode(result);
            pinResultVo.setSetPin(pinHash);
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
     * Opens the container, then runs the APPLY_CERT task with asyName. Any non-zero open
     * result is reported as SAR_CERT_APPLY_FAILED, with the reason added to the callback text but
     * not to the log.
     */
    private void startApplyCert(final String pin, String pinType, ApplyEnterpriseCertCallBack enterpriseCallback, final ApplyUserCertCallBack apply) {

        Long openedHandle = 215L;
        // 打开容器
        int resultCode = deviceApi.openContainer(this.appHandle, containerName, openedHandle);

        if (resultCode != 0) {
            applyResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
            applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc() + "(" + "打开容器失败" + ")");
            // With no enterprise callback, the user callback must be non-null.
            if (enterpriseCallback == null) {
                apply.applyUserCertCallBack(applyResult);
            } else {
                enterpriseCallback.applyEnterpriseCertCallBack(applyResult);
            }
            CertLog.record(appName, containerName, logTag, operationType,
                    2,
                    ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode() + "",
                    ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
            return;
        }

        // The handle is stored in the field only after the open succeeds; later steps read it from
        // here.
        this.containerHandle = openedHandle;

        Logger.e("-------------------------------->", "进入生成密钥对流程");
        CertTask task = new CertTask("APPLY_CERT", asyName, pin, pinType, "");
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
        AppInfo appInfo = certDao.getAppInfo(appName);
        String appNumber = appInfo.getApplicationNo();
        Logger.e("---申请个人证书--->>>", "应用编号" + appNumber);
        // 调用服务接口申请个人证书
        netClient.queryUserCert(userCode, appNumber, containerName, new NetResultCallBack() {
            @Override
            public void getFailureResult(NetResultVo nrvo) {
                applyCertResultVoTemp.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                applyCertResultVoTemp.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                applyUserCert.applyUserCertCallBack(applyCertResultVoTemp);
                CertLog.record(appName, containerName, logTag, operationType,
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
                            AppInfo appInfo = certDao.getAppInfo(appName);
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
                                CertLog.record(appName, containerName, logTag, operationType,
                                        2,
                                        ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode() + "",
                                        ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                            }
                        } else {
                            resultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                            resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                            //日志信息
                            CertLog.record(appName, containerName, logTag, operationType,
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
    private void genCsr(final String subject, final String pinType, final GenUserCSRCallBack genUserCSRCallBack, GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {

        // 查询容器表获取数据
        ContainerInfo containerInfo = certDao.getContainerInfo(appName, containerName);

        Logger.e("----appName---->", appName + "...0");
        // An existing container is removed before a new CSR is generated, first on the device and
        // then in the database. If the device delete fails, the database row stays and
        // SAR_CSR_GEN_FAILED is reported.
        if (containerInfo != null && !StringUtils.isEmpty(containerInfo.getContainerName())) {
            // 容器已存在，删除容器
            if (deviceApi.deleteContainer(appHandle, containerName) != SecureResultConstant.SAR_OK.getResultCode()) {
                // 删除失败，请重新操作
                csrResult.setResultCode(ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultCode());
                csrResult.setResultDesc(ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultDesc());
                // The user callback wins; otherwise the enterprise callback must be non-null.
                if (genUserCSRCallBack != null) {
                    genUserCSRCallBack.genUserCSRCallBack(csrResult);
                } else {
                    genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
                }

                CertLog.record(appName, containerName, logTag, operationType,
                        2,
                        csrResult.getResultCode() + "",
                        "删除容器失败");

                return;
            }
            certDao.deleteContainer(appName, containerName);
        }

        Logger.e("----appName---->", appName + "...1");
        final AppInfo appInfoTemp = certDao.getAppInfo(appName);
        // Same three paths as checkApplyCert: upload the device and then request, request
        // directly, or go through genCsrWithPin when the app is already uploaded.
        if (appInfoTemp.getAppIsUpload() == 0) { // 应用未上传
            // 应用未上传，检查设备是否上传
            if (certDao.getDeviceInfo().getIsUpload() == 0) { // 设备未上传
                Logger.e("*************生成CSR********", "********上传软密码设备******");

                // 上传设备信息到服务器
                netClient.uploadDevice(userCode, deviceId, appName, new NetResultCallBack() {
                    @Override
                    public void getSuccessResult(NetResultVo netResult) {
                        certDao.updateDeviceUploadState(deviceId, 1);
                        sendGenCsrRequest(appInfoTemp, subject, pinType, genUserCSRCallBack, genEnterpriseCSRCallBack);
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

                        CertLog.record(appName, containerName, logTag, operationType,
                                2,
                                resultVo.getResultCode() + "",
                                resultVo.getResultDesc());

                    }
                });
            } else {
                // 应用未上传，设备已上传
                sendGenCsrRequest(appInfoTemp, subject, pinType, genUserCSRCallBack, genEnterpriseCSRCallBack);
            }
        } else { // 应用已上传
            genCsrWithPin(appInfoTemp, false, subject, pinType, genUserCSRCallBack, genEnterpriseCSRCallBack);
        }

    }

    /**
     * THRESHOLD certificates are renewed by applying a new threshold certificate and then
     * extending it over the network. Other algorithms run the UPDATE_CERT task.
     */
    private void updateCert(final String pin, final String pinType, final UpdateCertCallBack callBack) {
        Logger.e("---------asyName---1----->", "算法标识" + asyName);
        Logger.e("---------containerHandle---2----->", "容器句柄：" + containerHandle);
        Logger.e("---------pin---3----->", "pin：******");
        // asyName must be set before this call.
        if (asyName.equals("THRESHOLD")) {
            // 直接调用申请门限证书的接口完成更新操作
            this.asyAlgType = 3;// 门限

            // The random identifier is a UUID without hyphens: 36 characters minus 4 gives 32 hex
            // characters.
            applyThresholdCert(pinType, pin, UUID.randomUUID().toString().replace("-", ""), null, null, new UpdateCertCallBack() {
                @Override
                public void updateCertCallBack(ApplyCertResultVo applyCertResultVo) {
                    if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        extendCertByNet(pin, pinType, callBack);
                    } else {
                        callBack.updateCertCallBack(applyCertResultVo);
                        // The container state update runs inside this log call, so removing or
                        // disabling the log line also drops the UPDATE_CERT mark on the container.
                        Logger.e("---保存标识---->>", "结果" + certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT));
                        CertLog.record(appName, containerName, logTag, operationType,
                                2,
                                applyCertResultVo.getResultCode() + "",
                                applyCertResultVo.getResultDesc());
                    }
                }
            });
        } else {
            // 执行更新操作并请求服务
            CertTask task = new CertTask("UPDATE_CERT", asyName, pin, pinType, "");
            task.setUpdateCallback(callBack);
            task.execute();
        }
    }

    // 根据 PIN 校验结果重新申请证书
    private void reApplyWithPin(final String applyNo, final String pinType,
                                final Boolean isExists, final PinResultVo pinResultVo,
                                final ReApplyUserCertCallBack userCallBack, final ReApplyEnterpriseCertCallBack enterCallBack) {
        // On SAR_OK the plaintext PIN from pinResultVo drives the reapplication; any other code is
        // passed straight to the caller.
        if (pinResultVo.getResultCode() == SecureResultConstant.SAR_OK.getResultCode()) {
            String setPin = pinResultVo.getSetPin();
            ReApplyUserCertCallBack finalUserCallBack = userCallBack;
            ReApplyEnterpriseCertCallBack finalEnterCallBack = enterCallBack;
            // For these two values a loading dialog is shown, and the callbacks are wrapped so it
            // is dismissed before the result is delivered.
            if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType) || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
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
            reapplyCert(applyNo, pinType, isExists, setPin, finalUserCallBack, finalEnterCallBack);
        } else {// PIN码输入有误
            // A new result object is created for each PIN failure, holding the PIN result's own
            // code and description.
            reapplyResult = new ApplyCertResultVo();
            reapplyResult.setResultCode(pinResultVo.getResultCode());
            reapplyResult.setResultDesc(pinResultVo.getResultDesc());
            if (userCallBack != null) {
                userCallBack.reApplyUserCertCallBack(reapplyResult);
            } else if (enterCallBack != null) {
                enterCallBack.reApplyEnterpriseCertCallBack(reapplyResult);
            }
            CertLog.record(appName, containerName, logTag, operationType,
                    2,
                    pinResultVo.getResultCode() + "",
                    pinResultVo.getResultDesc());
        }
    }

    /**
     * Threshold (two-party) key flow. It fetches the server's partial key p1 for thresholdNo, then
     * generates the local threshold key pair in containerHandle. With an apply callback it then
     * submits the certificate request; with only updateCertCallBack it stops after key generation.
     * Every failure is reported to the first non-null callback, checked in the order enterprise,
     * user, update, and only that one is called. All outcomes write into the shared applyResult
     * field.
     */
    private void applyThresholdCert(final String pinType, final String pinCode, final String thresholdNo, final ApplyEnterpriseCertCallBack applyEnterpriseCallback, final ApplyUserCertCallBack applyUserCallback, final UpdateCertCallBack updateCertCallBack) {
        this.netClient.requestThresholdP1(this.containerName, this.appName, this.deviceId, pinCode, thresholdNo, new NetResultCallBack() {
            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                // Network errors are mapped to SOF result codes, so callers see the same code set
                // as for device errors.
                ResultVo tranSOFResultVo = NetResultConstant.transferSOFResultVo(netResultVo);
                CertApplyHandler.this.applyResult.setResultCode(tranSOFResultVo.getResultCode());
                CertApplyHandler.this.applyResult.setResultDesc(tranSOFResultVo.getResultDesc());
                if (applyEnterpriseCallback != null) {
                    applyEnterpriseCallback.applyEnterpriseCertCallBack(CertApplyHandler.this.applyResult);
                    return;
                }
                if (applyUserCallback != null) {
                    applyUserCallback.applyUserCertCallBack(CertApplyHandler.this.applyResult);
                    return;
                }
                if (updateCertCallBack != null) {
                    updateCertCallBack.updateCertCallBack(CertApplyHandler.this.applyResult);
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
                    if (applyEnterpriseCallback != null) {
                        applyEnterpriseCallback.applyEnterpriseCertCallBack(CertApplyHandler.this.applyResult);
                        return;
                    }
                    if (applyUserCallback != null) {
                        applyUserCallback.applyUserCertCallBack(CertApplyHandler.this.applyResult);
                        return;
                    }
                    if (updateCertCallBack != null) {
                        updateCertCallBack.updateCertCallBack(CertApplyHandler.this.applyResult);
                        return;
                    }
                    p1 = null;
                }
                Logger.e("---门限算法申请证书-->>>", "---门限算法唯一标识thresholdNo--->>>" + thresholdNo);
                // The thresholdNo is stored for this container before the key pair is generated,
                // so it is already recorded when genThresholdKeyPair runs.
                CertApplyHandler.this.certDao.updateCertInfo(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, -1L, -1, thresholdNo);
                // The output buffer holds up to 300 bytes; the encoded public key is the first
                // pubKeyLen bytes of it.
                byte[] pubKeyBuf = new byte[300];
                Integer pubKeyLen = 237;
                // The PIN is always masked in logs; only the p1 bytes and their length are logged
                // in full.
                Logger.e("---申请证书--->>>", "---SM2门限--生成秘钥对--pin-->>" + "******");
                Logger.e("---申请证书--->>>", "---SM2门限--生成秘钥对--p1-->>" + Arrays.toString(p1));
                Logger.e("---申请证书--->>>", "---SM2门限--生成秘钥对--p1Len-->>" + p1.length);
                Logger.e("---申请证书--->>>", "---SM2门限--容器句柄-->>" + String.valueOf(CertApplyHandler.this.containerHandle));
                int ret = CertApplyHandler.this.deviceApi.genThresholdKeyPair(CertApplyHandler.this.containerHandle, pinCode, p1, Integer.valueOf(p1.length), pubKeyBuf, pubKeyLen);
                Logger.e("---申请证书--->>>", "---SM2门限--生成秘钥对结果-->>" + ret);
                if (ret == 0) {
                    String pubKey = Base64Util.encode(pubKeyBuf, pubKeyLen.intValue());
                    Logger.e("---申请证书--->>>", "---SM2门限--公钥-->>" + pubKey);
                    // With no apply callback this is a key update: the key pair is made, but no
                    // certificate request is sent.
                    if (applyEnterpriseCallback == null && applyUserCallback == null) {
                        if (updateCertCallBack != null) {
                            CertApplyHandler.this.applyResult.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                            CertApplyHandler.this.applyResult.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
                            // publicKey is set before the callback runs, so the update callback
                            // can read the new key from this handler.
                            CertApplyHandler.this.publicKey = pubKey;
                            updateCertCallBack.updateCertCallBack(CertApplyHandler.this.applyResult);
                            return;
                        }
                        return;
                    }
                    Logger.e("---申请证书--->>>", "---SM2门限--申请证书--pin-->>" + "******");
                    // The apply continues with the freshly generated threshold public key;
                    // submitApply reports the outcome to whichever apply callback is non-null.
                    CertApplyHandler.this.submitApply(CertApplyHandler.this.enterprise, CertApplyHandler.this.user, pinCode, pinType, pubKey, CertApplyHandler.this.containerName, CertApplyHandler.this.asyAlgType, CertApplyHandler.this.keyUsage, CertApplyHandler.this.deviceId, CertApplyHandler.this.appName, CertApplyHandler.this.certApplyNo, CertApplyHandler.this.userCode, CertApplyHandler.this.certType, "extend", applyEnterpriseCallback, applyUserCallback);
                    return;
                }
                CertApplyHandler.this.applyResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                CertApplyHandler.this.applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                if (applyEnterpriseCallback != null) {
                    applyEnterpriseCallback.applyEnterpriseCertCallBack(CertApplyHandler.this.applyResult);
                    return;
                }
                if (applyUserCallback != null) {
                    applyUserCallback.applyUserCertCallBack(CertApplyHandler.this.applyResult);
                    return;
                }
                if (updateCertCallBack != null) {
                    updateCertCallBack.updateCertCallBack(CertApplyHandler.this.applyResult);
                }
            }
        });
    }

    /**
     * Creates the container, records it, then generates the key pair and CSR. At least one
     * callback must be non-null: on failure the enterprise callback is called whenever the user
     * callback is null.
     */
    private void generateCsr(String subject, String pinCode, String pinType, GenUserCSRCallBack genUserCSRCallBack, GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
        if (this.deviceApi.createContainer(this.appHandle, this.containerName, this.containerHandle) == 0) {
            ContainerInfo containerInfo = new ContainerInfo();
            containerInfo.setAppName(this.appName);
            containerInfo.setContainerName(this.containerName);
            containerInfo.setIsDouble(this.doubleCert ? 1 : 0);
            // The container row is saved with isCertExist 0 before key generation, so it exists
            // even if key or CSR generation fails later.
            containerInfo.setIsCertExist(0);
            containerInfo.setCertApplyNo(this.certApplyNo);
            this.certDao.insertContainer(containerInfo);
            generateKeyPairAndCsr(subject, pinCode, pinType, genUserCSRCallBack, genEnterpriseCSRCallBack);
            return;
        }
        this.csrResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
        this.csrResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
        if (genUserCSRCallBack != null) {
            genUserCSRCallBack.genUserCSRCallBack(csrResult);
        } else {
            genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
        }
        CertLog.record(this.appName, this.containerName, this.logTag, this.operationType, 2, String.valueOf(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode()), ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
    }

    /**
     * Reapply into an existing container. It opens the container, asks the server to reapply with
     * the current algorithm, then generates a new key pair and sends the reapply request. The user
     * callback takes priority over the enterprise callback throughout.
     */
    private void reapplyCert(final String applyNo, final String pinType, final String pinCode, final ReApplyUserCertCallBack reApplyUserCallback, final ReApplyEnterpriseCertCallBack reApplyEnterpriseCallback) {
        Logger.e("进入补办流程", "容器已经存在");
        final Long handle = 215L;
        // The container must already exist; a failed open ends the reapply before any network
        // call.
        if (this.deviceApi.openContainer(this.appHandle, this.containerName, handle) != 0) {
            this.reapplyResult.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
            this.reapplyResult.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
            if (reApplyUserCallback != null) {
                reApplyUserCallback.reApplyUserCertCallBack(this.reapplyResult);
            } else {
                if (reApplyEnterpriseCallback != null) {
                    reApplyEnterpriseCallback.reApplyEnterpriseCertCallBack(this.reapplyResult);
                }
            }
            CertLog.record(this.appName, this.containerName, this.logTag, this.operationType, 2, String.valueOf(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode()), ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
            return;
        }
        // containerHandle is replaced only after the open succeeds.
        this.containerHandle = handle;
        // This uses asyName as it stands before the request: RSA gives 1, SM2 gives 2,
        // THRESHOLD gives 3. Any other name leaves asyAlgType unchanged. The success handler
        // recomputes asyName from asyAlgName afterwards.
        if ("RSA".equals(this.asyName)) {
            this.asyAlgType = 1;
        } else if ("SM2".equals(this.asyName)) {
            this.asyAlgType = 2;
        } else if ("THRESHOLD".equals(this.asyName)) {
            this.asyAlgType = 3;
        }
        this.netClient.requestReapply(this.userCode, this.asyAlgType, this.algType, new NetResultCallBack() {
            @Override
            public void getFailureResult(NetResultVo netResultVo) {
                ResultVo tranSOFResultVo = NetResultConstant.transferSOFResultVo(netResultVo);
                CertApplyHandler.this.reapplyResult.setResultCode(tranSOFResultVo.getResultCode());
                CertApplyHandler.this.reapplyResult.setResultDesc(tranSOFResultVo.getResultDesc());
                if (reApplyUserCallback != null) {
                    reApplyUserCallback.reApplyUserCertCallBack(CertApplyHandler.this.reapplyResult);
                } else {
                    if (reApplyEnterpriseCallback != null) {
                        reApplyEnterpriseCallback.reApplyEnterpriseCertCallBack(CertApplyHandler.this.reapplyResult);
                    }
                }
                CertLog.record(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, CertApplyHandler.this.logTag, CertApplyHandler.this.operationType, 2, String.valueOf(tranSOFResultVo.getResultCode()), tranSOFResultVo.getResultDesc());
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
                CertApplyHandler.this.asyName = AlgorithmConstants.getAsyNameByAsyAlgName(CertApplyHandler.this.asyAlgName);
                Logger.e("----algorithm------>", "算法：" + CertApplyHandler.this.asyName);
                Logger.e("----pin------>", "pin：" + "******");
                Logger.e("----containerHandle------>", "containerHandle：" + String.valueOf(handle));
                String subjectDn;
                // The subject DN comes from the user when a user callback is given, otherwise from
                // the enterprise.
                if (reApplyUserCallback != null) {
                    subjectDn = CertApplyHandler.this.buildSubjectString(CertApplyHandler.this.user, null);
                } else {
                    subjectDn = CertApplyHandler.this.buildSubjectString(null, CertApplyHandler.this.enterprise);
                }
                // RSA and SM2 build the public key info locally. THRESHOLD takes the separate flow
                // below. Any other name skips key generation and goes straight to
                // buildPublicKeyBlob.
                if (!"THRESHOLD".equals(CertApplyHandler.this.asyName)) {
                    if ("SM2".equals(CertApplyHandler.this.asyName)) {
                        if (CertApplyHandler.this.deviceApi.genSm2KeyPair(handle, pinCode, pubKeyBuf, pubKeyLen) != 0) {
                            CertApplyHandler.this.reapplyResult.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
                            CertApplyHandler.this.reapplyResult.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                            if (reApplyUserCallback != null) {
                                reApplyUserCallback.reApplyUserCertCallBack(CertApplyHandler.this.reapplyResult);
                            } else if (reApplyEnterpriseCallback != null) {
                                reApplyEnterpriseCallback.reApplyEnterpriseCertCallBack(CertApplyHandler.this.reapplyResult);
                            }
                            CertLog.record(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, CertApplyHandler.this.logTag, CertApplyHandler.this.operationType, 2, String.valueOf(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode()), ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                            return;
                        }
                        // asyAlgType becomes 2 only after SM2 generation succeeds. The RSA branch
                        // sets 1 before generating.
                        CertApplyHandler.this.asyAlgType = 2;
                    } else if ("RSA".equals(CertApplyHandler.this.asyName)) {
                        CertApplyHandler.this.asyAlgType = 1;
                        // RSA key generation also takes keyType, unlike SM2.
                        if (CertApplyHandler.this.deviceApi.genRsaKeyPair(handle, pinCode, CertApplyHandler.this.keyType, pubKeyBuf, pubKeyLen) != 0) {
                            CertApplyHandler.this.reapplyResult.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
                            CertApplyHandler.this.reapplyResult.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                            if (reApplyUserCallback != null) {
                                reApplyUserCallback.reApplyUserCertCallBack(CertApplyHandler.this.reapplyResult);
                            } else if (reApplyEnterpriseCallback != null) {
                                reApplyEnterpriseCallback.reApplyEnterpriseCertCallBack(CertApplyHandler.this.reapplyResult);
                            }
                            CertLog.record(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, CertApplyHandler.this.logTag, CertApplyHandler.this.operationType, 2, String.valueOf(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode()), ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                            return;
                        }
                    }
                    // The algorithm id for the public key info is derived from asyAlgName, the
                    // same source as asyName above.
                    int asyAlg = AlgorithmConstants.getAsyAlgByAsyAlgName(CertApplyHandler.this.asyAlgName);
                    String pubKeyInfo = CertApplyHandler.this.certParser.buildPublicKeyBlob(handle, pinCode, pubKeyBlobType, pubKeyBuf, pubKeyLen, subjectDn, asyAlg, 0);
                    Logger.e("----申请证书--->>>", "公钥体结构：" + pubKeyInfo);
                    // A null public key info is reported as SAR_CERT_REAPPLY_FAILED; no request is
                    // sent.
                    if (pubKeyInfo != null) {
                        if (reApplyUserCallback != null) {
                            CertApplyHandler.this.reapplyUserCert(applyNo, pinType, pinCode, pubKeyInfo, reApplyUserCallback);
                            return;
                        }
                        if (reApplyEnterpriseCallback != null) {
                            CertApplyHandler.this.reapplyEnterpriseCert(applyNo, pinType, pinCode, pubKeyInfo, reApplyEnterpriseCallback);
                        }
                        return;
                    }
                    CertApplyHandler.this.reapplyResult.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
                    CertApplyHandler.this.reapplyResult.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
                    if (reApplyUserCallback != null) {
                        reApplyUserCallback.reApplyUserCertCallBack(CertApplyHandler.this.reapplyResult);
                    } else if (reApplyEnterpriseCallback != null) {
                        reApplyEnterpriseCallback.reApplyEnterpriseCertCallBack(CertApplyHandler.this.reapplyResult);
                    }
                    CertLog.record(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, CertApplyHandler.this.logTag, CertApplyHandler.this.operationType, 2, String.valueOf(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode()), ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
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
                                CertApplyHandler.this.reapplyUserCert(applyNo, pinType, pinCode, signCert, reApplyUserCallback);
                            } else if (reApplyEnterpriseCallback != null) {
                                CertApplyHandler.this.reapplyEnterpriseCert(applyNo, pinType, pinCode, signCert, reApplyEnterpriseCallback);
                            }
                        } else {
                            // On failure, the threshold result is passed through unchanged, with
                            // its own code and description.
                            if (reApplyUserCallback != null) {
                                reApplyUserCallback.reApplyUserCertCallBack(applyCertResultVo);
                            } else if (reApplyEnterpriseCallback != null) {
                                reApplyEnterpriseCallback.reApplyEnterpriseCertCallBack(applyCertResultVo);
                            }
                            CertLog.record(CertApplyHandler.this.appName, CertApplyHandler.this.containerName, CertApplyHandler.this.logTag, CertApplyHandler.this.operationType, 2, String.valueOf(applyCertResultVo.getResultCode()), applyCertResultVo.getResultDesc());
                        }
                    }
                });
            }
        });
    }

	// 导入申请返回的证书及加密密钥，并保存证书
	private void applyCertFromKeyInfo(final String pinCode, final String pinType,
			final String signCertBase64, final String encCertBase64,
			EncKeyInfo encKeyInfo, final ApplyUserCertCallBack callBack) {
		// encKeyInfo must not be null; its fields are read before any other step.
		final String encKey = encKeyInfo.getEncKey();
		final String encKeyType = encKeyInfo.getEncKeyType();
		String pfxCertPin = encKeyInfo.getPfxCertPin();

		final ApplyCertResultVo result = new ApplyCertResultVo();
		Logger.e("----------------pin-------------------->", "---------<<"
				+ "******");
		Logger.e("----------------pinType-------------------->", "---------<<"
				+ pinTypeForLog(pinType));
		Logger.e("----------------signCert-------------------->",
				"---------<<" + signCertBase64);
		Logger.e("----------------encCert-------------------->",
				"---------<<" + encCertBase64);
		Logger.e("----------------encKey-------------------->", "---------<<"
				+ "******");
		Logger.e("----------------encKeyType-------------------->",
				"---------<<" + encKeyType);
		// The certificates are parsed here only for logging, but a value that fails to decode or
		// parse still ends the flow with SAR_UNKNOWN_ERR, carrying the exception text, before
		// anything is written to the device.
		try {
			Logger.e("************sm2门限算法申请证书************",
					"*********************************");
			Logger.e("************sm2门限算法返回签名证书************>",
					"---------<<" + signCertBase64);
			Logger.e("************sm2门限算法返回签名公钥************>",
					"---------<<"
							+ certParser.parseCert(Base64Util.decode(signCertBase64)).getPublicKey());
			Logger.e("************sm2门限算法返回加密证书************>",
					"---------<<" + encCertBase64);
			if (encCertBase64 != null) {
				Logger.e("************sm2门限算法返回加密公钥************>",
						"---------<<"
								+ certParser.parseCert(Base64Util.decode(encCertBase64)).getPublicKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
			result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc()+"("+e.toString()+")");
			callBack.applyUserCertCallBack(result);
			return;
		}

		Logger.e("----------------isDouble-------------------->",
				"---------<<" + doubleCert);
		Logger.e("----------------alg-------------------->", "---------<<"
				+ asyName);

		// symAlgId stays 0 when the reply names no symmetric algorithm, and 0 is passed to
		// importEncKeyPair as given.
		int symAlgId = 0;
		Logger.e("----------------symAlg-----1--------------->",
				"---------<<" + encKeyInfo.getSymAlg());
		if (!StringUtils.isEmpty(encKeyInfo.getSymAlg())) {
			symAlgId = AlgorithmConstants
					.getSymmAlgBySymmAlgName(encKeyInfo.getSymAlg());
			Logger.e("----------------symAlg-----2--------------->",
					"---------<<" + symAlgId);
		}

		// A single certificate has no encryption key to import, so only the sign certificate is
		// saved and encCert is null.
		if (!doubleCert) {
			Logger.e("-------->>", "导入单证书");
			// 保存证书
			byte[] signCert = null;
			try {
				signCert = Base64Util.decode(signCertBase64);
			} catch (Exception e) {
				Logger.e("---内部保存证书--->>", "秘钥保护结构体解base64出错");
				result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc()+"("+"base64异常"+")");
				callBack.applyUserCertCallBack(result);
				return;
			}
			saveUserCert(pinCode, pinType,
					"signleCert",
					signCert, null, callBack);
		} else {
			Logger.e("-------->>", "导入双证书");
			byte[] encPriKeyData, encCert, signCert;
			// resultCode starts at -1, so a double-cert reply whose encKeyType is neither ENC_P7
			// nor ENC_GM with a non-RSA algorithm skips every import and fails at the check below
			// without touching the device.
			int resultCode = -1;
			try {
				// All three values are decoded before any device call, so one bad Base64 value
				// stops the import with nothing imported.
				encPriKeyData = Base64Util.decode(encKey);
				encCert = Base64Util.decode(encCertBase64);
				signCert = Base64Util.decode(signCertBase64);
			} catch (Exception e) {
				Logger.e("---内部保存证书--->>", "秘钥保护结构体解base64出错");
				result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				callBack.applyUserCertCallBack(result);
				return;
			}

			// ENC_P7 保护：连同加密证书导入加密密钥
			if ("ENC_P7".equals(encKeyType)) {
				try {
					Logger.e("---申请证书--->>>",
							"内部保存证书子流程，非对称算法："
									+ AlgorithmConstants
											.getAsyAlgByAsyAlgName(asyAlgName)
									+ "---对称算法" + symAlgId + "---PIN:" + "******"
									+ "--containerHandle:" + containerHandle);
					resultCode = deviceApi.importEncKeyPair(containerHandle,
							pinCode, encCert, encCert.length, encPriKeyData,
							encPriKeyData.length, symAlgId);
					Logger.e("---申请证书--->>>", "内部保存证书子流程，导入加密密钥结果："
							+ resultCode);
				} catch (Exception e) {
					result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
					result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
					callBack.applyUserCertCallBack(result);
					return;
				}
			}
			// 国密方式保护的加密密钥（非RSA算法）
			else if ("ENC_GM".equals(encKeyType)
					&& !(asyName.equals("RSA"))) {
				Logger.e("---申请证书--->>>", "内部保存证书子流程，导入加密密钥，容器句柄+PIN："
						+ containerHandle + "---" + "******");
				resultCode = deviceApi.importEncKey(containerHandle, pinCode,
						encPriKeyData, encPriKeyData.length);
				Logger.e("---申请证书--->>>", "内部保存证书子流程，导入加密密钥结果："
						+ resultCode);
			}
			// A nonzero device result marks the save as failed and returns before saveUserCert, so
			// no certificate is stored for a key that was not imported.
			if (resultCode != 0) {
				setCertSaveFailed();
				result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				callBack.applyUserCertCallBack(result);
				return;

			}

			// 保存证书
			saveUserCert(pinCode, pinType,
					"doubleCert",
					signCert, encCert, callBack);
			// Reaching this line requires resultCode to be 0, so this logs the key-import result;
			// saveUserCert reports its own outcome through callBack.
			Logger.e("---申请证书--->>>", "内部保存证书子流程，保存证书结果：" + resultCode);
		}

	}

	/**
	 * 重新申请机构证书
	 * @param applyNo
	 * @param userPinType
	 * @param userPin
	 * @param csrStr
	 * @param callBack
	 */
	private void reapplyEnterpriseCert(String applyNo,
			final String userPinType, final String userPin, String csrStr,
			final ReApplyEnterpriseCertCallBack callBack) {
		// Sends an "extend" request for the enterprise. Each outcome calls callBack exactly once,
		// and failures are then written to CertLog with status 2.
		netClient.applyEnterpriseCert(applyNo, csrStr, userCode, enterprise,
				deviceId, appName, containerName, "extend",
				new NetResultCallBack() {

					@Override
					public void getSuccessResult(NetResultVo netResultVo) {
						final String signCert = netResultVo.getSignCert();
						final String encCert = netResultVo.getEncCert();
						EncKeyInfo encKeyInfo = new EncKeyInfo();
						encKeyInfo.setEncKey(netResultVo.getEncKey());
						encKeyInfo.setEncKeyType(netResultVo.getProtectedType());
						encKeyInfo.setPfxCertPin(netResultVo.getPfxCertPin());
						encKeyInfo.setSymAlg(netResultVo.getSymAlg());
						// Long.parseLong throws NumberFormatException on a null or non-numeric
						// certNo; this is outside any catch, so the exception leaves the callback
						// and no result callback is made.
						certNo = Long.parseLong(netResultVo.getCertNo());
						applyCertFromKeyInfo(userPin, userPinType, signCert,
								encCert, encKeyInfo,
								new ApplyUserCertCallBack() {

									@Override
									public void applyUserCertCallBack(
											ApplyCertResultVo applyCertResultVo) {
										if (ResultCodeConstant.SAR_OK.getResultCode() == applyCertResultVo
												.getResultCode()) {
											// The row gets the new certNo and status 1 only after
											// the import returned SAR_OK. If this update fails,
											// the result is SAR_CERT_SAVE_FAILED even though the
											// key and certificate are already on the device.
											if (!certDao.updateCertInfo(
													appName,
													containerName,
													certNo,
													1,
													"")) {

												reapplyResult
														.setResultCode(ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultCode());
												reapplyResult
														.setResultDesc(ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultDesc());

												callBack.reApplyEnterpriseCertCallBack(reapplyResult);

												CertLog.record(
														appName,
														containerName,
														logTag,
														operationType,
														2,
														ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultCode()
																+ "",
														ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultDesc());
												return;
											}

											// getAppInfo must return a row for appName, because
											// getApplicationNo is called on the result.
											String applicationNo = certDao.getAppInfo(
													appName).getApplicationNo();
											Logger.e(
													"------获取数据库中的应用编号---->>",
													"应用编号" + applicationNo);

											reapplyResult
													.setResultCode(ResultCodeConstant.SAR_OK
															.getResultCode());
											reapplyResult
													.setResultDesc(ResultCodeConstant.SAR_OK
															.getResultDesc());
											reapplyResult.setSignCert(signCert);
											reapplyResult.setEncCert(encCert);
											reapplyResult
													.setApplicationNo(applicationNo);
											callBack.reApplyEnterpriseCertCallBack(reapplyResult);

										} else {

											// Any non-OK import result is reported as
											// SAR_CERT_SAVE_FAILED; the code from
											// applyCertFromKeyInfo is not passed on.
											reapplyResult
													.setResultCode(ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultCode());
											reapplyResult
													.setResultDesc(ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultDesc());

											callBack.reApplyEnterpriseCertCallBack(reapplyResult);

											CertLog.record(
													appName,
													containerName,
													logTag,
													operationType,
													2,
													ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultCode()
															+ "",
													ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultDesc());
										}
									}
								});

					}

					@Override
					public void getFailureResult(NetResultVo netResultVo) {
						ResultVo resultVo = new ResultVo();
						// NET_OPR_FAILURE becomes SAR_CERT_REAPPLY_FAILED, and every other network
						// code is translated by transferSOFResultVo. getResultCode must not be
						// null here, because equals is called on it.
						if (netResultVo
								.getResultCode()
								.equals(NetResultConstant.NET_OPR_FAILURE
										.getResultCode())) {
							resultVo.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED
									.getResultCode());
							resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED
									.getResultDesc());

						} else {
							resultVo = NetResultConstant
									.transferSOFResultVo(netResultVo);
						}
						reapplyResult.setResultCode(resultVo.getResultCode());
						reapplyResult.setResultDesc(resultVo.getResultDesc());

						callBack.reApplyEnterpriseCertCallBack(reapplyResult);

						CertLog.record(appName, containerName, logTag,
								operationType,
								2,
								resultVo.getResultCode() + "",
								resultVo.getResultDesc());

					}
				});

	}

	/**
	 * 重新申请个人证书
	 * @param applyNo
	 * @param userPinType
	 * @param userPin
	 * @param csrStr
	 * @param callBack
	 */
	private void reapplyUserCert(String applyNo,
			final String userPinType, final String userPin, String csrStr,
			final ReApplyUserCertCallBack callBack) {

		netClient.applyUserCert(applyNo, csrStr, userCode,
				user, deviceId, appName, containerName, "extend",
				new NetResultCallBack() {

					@Override
					public void getSuccessResult(NetResultVo netResultVo) {
						final String signCert = netResultVo.getSignCert();
						final String encCert = netResultVo.getEncCert();
						EncKeyInfo encKeyInfo = new EncKeyInfo();
						encKeyInfo.setEncKey(netResultVo.getEncKey());
						encKeyInfo.setEncKeyType(netResultVo.getProtectedType());
						encKeyInfo.setPfxCertPin(netResultVo.getPfxCertPin());
						encKeyInfo.setSymAlg(netResultVo.getSymAlg());
						// Same rule as the enterprise path: a certNo that is null or not numeric
						// throws here and no result callback is made.
						certNo = Long.parseLong(netResultVo.getCertNo());
						applyCertFromKeyInfo(userPin, userPinType, signCert,
								encCert, encKeyInfo,
								new ApplyUserCertCallBack() {

									@Override
									public void applyUserCertCallBack(
											ApplyCertResultVo applyCertResultVo) {
										if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK
												.getResultCode()) {

											if (certDao.updateCertInfo(
													appName,
													containerName,
													certNo,
													1,
													"")) {

												String applicationNo = certDao
														.getAppInfo(
																appName)
														.getApplicationNo();
												Logger.e(
														"------获取数据库中的应用编号---->>",
														"应用编号"
																+ applicationNo);

												// At this point the import code equals SAR_OK, so
												// the user path reports the same code as the
												// enterprise path.
												reapplyResult
														.setResultCode(applyCertResultVo
																.getResultCode());
												reapplyResult
														.setResultDesc(applyCertResultVo
																.getResultDesc());
												reapplyResult
														.setSignCert(signCert);
												reapplyResult
														.setEncCert(encCert);
												reapplyResult
														.setApplicationNo(applicationNo);
												callBack.reApplyUserCertCallBack(reapplyResult);
											} else {

												reapplyResult
														.setResultCode(ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultCode());
												reapplyResult
														.setResultDesc(ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultDesc());
												callBack.reApplyUserCertCallBack(reapplyResult);

												CertLog.record(
														appName,
														containerName,
														logTag,
														operationType,
														2,
														ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultCode()
																+ "",
														ResultCodeConstant.SAR_CERT_SAVE_FAILED
																.getResultDesc());
											}

										} else {

											reapplyResult
													.setResultCode(ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultCode());
											reapplyResult
													.setResultDesc(ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultDesc());
											callBack.reApplyUserCertCallBack(reapplyResult);

											CertLog.record(
													appName,
													containerName,
													logTag,
													operationType,
													2,
													ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultCode()
															+ "",
													ResultCodeConstant.SAR_CERT_SAVE_FAILED
															.getResultDesc());
										}
									}
								});

					}

					@Override
					public void getFailureResult(NetResultVo netResultVo) {
						ResultVo resultVo = new ResultVo();
						if (netResultVo
								.getResultCode()
								.equals(NetResultConstant.NET_OPR_FAILURE
										.getResultCode())) {
							resultVo.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED
									.getResultCode());
							resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED
									.getResultDesc());

						} else {
							resultVo = NetResultConstant
									.transferSOFResultVo(netResultVo);
						}
						reapplyResult.setResultCode(resultVo.getResultCode());
						reapplyResult.setResultDesc(resultVo.getResultDesc());
						callBack.reApplyUserCertCallBack(reapplyResult);

						CertLog.record(appName, containerName, logTag,
								operationType,
								2,
								resultVo.getResultCode() + "",
								resultVo.getResultDesc());
					}
				});
	}

	// 生成CSR并通过用户或机构回调返回结果
	private void generateCsr(final String subject, final String pin,
			final String pinType, String thresholdNo, byte[] pubKeyBlob,
			Integer pubKeyBlobLen, final GenUserCSRCallBack genUserCSRCallBack,
			final GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
		String asyNameByAsyAlgName = AlgorithmConstants
				.getAsyNameByAsyAlgName(asyAlgName);
		int asyAlgByAsyAlgName = AlgorithmConstants
				.getAsyAlgByAsyAlgName(asyAlgName);
		int algId;
		if ("THRESHOLD".equals(asyNameByAsyAlgName)) {
			// THRESHOLD algorithms are passed to genCsr as the SM2 id SGD_SM2_1 instead of the id
			// mapped from asyAlgName.
			algId = AlgorithmConstants.SGD_SM2_1;
		} else {
			algId = asyAlgByAsyAlgName;
		}

		// A null or empty CSR string counts as generation failure.
		String csrStr = certParser.buildPublicKeyBlob(containerHandle, pin,
				2, pubKeyBlob, pubKeyBlobLen, subject, algId,
				0);
		String resultCode;
		String resultDesc;
		if (StringUtils.isEmpty(csrStr)) {
			csrResult.setResultCode(ResultCodeConstant.SAR_CSR_GEN_FAILED
					.getResultCode());
			csrResult.setResultDesc(ResultCodeConstant.SAR_CSR_GEN_FAILED
					.getResultDesc());

			// Either callback, both or neither may be given; every non-null one receives the same
			// csrResult.
			if (genUserCSRCallBack != null) {
				genUserCSRCallBack.genUserCSRCallBack(csrResult);
			}
			if (genEnterpriseCSRCallBack != null) {
				genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
			}
			resultCode = ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultCode()
					+ "";
			resultDesc = ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultDesc();
			CertLog.record(appName, containerName, logTag, operationType,
					2, resultCode,
					resultDesc);
		} else {
			String applicationNo = certDao.getAppInfo(appName)
					.getApplicationNo();
			Logger.e("------获取数据库中的应用编号---->>", "应用编号" + applicationNo);
			csrResult.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
			csrResult.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
			csrResult.setCsr(csrStr);
			csrResult.setApplicationNo(applicationNo);
			if ("THRESHOLD".equals(asyNameByAsyAlgName)) {
				// For THRESHOLD only, thresholdNo is stored in the cert row with certNo -1 and
				// status -1 before the callbacks run; a later reapply overwrites the row with the
				// real certNo and status 1.
				certDao.updateCertInfo(appName, containerName, -1L, -1, thresholdNo);

			}
			if (genUserCSRCallBack != null) {
				Logger.e("---------->", "生成用户csr回调");
				// user must not be null whenever a user callback is given, because toString is
				// called on it.
				Logger.e("---genKeyPair--->>", "user:" + user.toString());
				genUserCSRCallBack.genUserCSRCallBack(csrResult);
			}
			if (genEnterpriseCSRCallBack != null) {
				genEnterpriseCSRCallBack.genEnterpriseCSRCallBack(csrResult);
			}
			// The PIN is stored only for PIN_TYPE_WITHOUT_CACHE, and only after the callbacks have
			// already been notified.
			if (ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
				// The skip flag is consumed once: it is cleared here, so the next successful CSR
				// with this PIN type stores the PIN again.
				if (!cacheSkipFlag) {
					certDao.cacheContainerPin(appName, pin);
				} else {
					cacheSkipFlag = false;
				}
			}

			resultCode = ResultCodeConstant.SAR_OK.getResultCode() + "";
			resultDesc = "成功";
			// Success is logged with status 1; every failure path in this class logs status 2.
			CertLog.record(appName, containerName, logTag, operationType,
					1, resultCode,
					resultDesc);
		}

	}

	/**
	 * 保存证书
	 */
	private void saveUserCert(String pin, String pinType, String certKind, byte[] signCert, byte[] encCert, final ApplyUserCertCallBack callback) {
		Logger.e("--------保存证书----->>", "标识" + certKind);
		boolean ret = importCertificates(certKind, signCert, encCert);
		Logger.e("--导入证书-->>", "结果：" + ret);
		Logger.e("--导入证书-->>", "结果：" + pinTypeForLog(pinType));
		// The skip flag applies to one save only: it is cleared here, so the next save caches the
		// PIN again.
		if (!cacheSkipFlag) {
			// The PIN is cached only after a successful import, with the no-cache PIN type and a
			// non-empty PIN.
			if (ret && ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType) && !StringUtils.isEmpty(pin)) {
				Logger.e("----------保存证书流程--------->>", "进入缓存pin流程");
				certDao.cacheContainerPin(appName, pin);
			}
		} else {
			Logger.e("----------保存证书流程--------->>", "首次设置PIN，不缓存");
			cacheSkipFlag = false;
		}
		if(ret){
			// 记录关键函数运行日志，成功
			CertLog.record(appName, containerName, logTag, operationType, 1, ResultCodeConstant.SAR_OK.getResultCode() + "", "");
			String signCertBase64 = "";
			String encCertBase64 = null;
			signCertBase64 = Base64Util.encode(signCert);
			Logger.e("-----加密证书值---->>", "加密证书" + encCert);
			// The encryption certificate is optional; a null or zero-length array leaves it unset
			// and it is submitted as an empty string.
			if(null != encCert && encCert.length > 0){
				encCertBase64 = Base64Util.encode(encCert);
			}
			Logger.e("-----加密证书值---->>", "加密证书" + encCertBase64);
			// Copied into a local so the value handed to the submission is the one current at this
			// point.
			long certNo = this.certNo;
			if(null == encCertBase64){
				saveUserCert(signCertBase64, "", certNo, new ApplyUserCertCallBack() {

					@Override
					public void applyUserCertCallBack(ApplyCertResultVo retVo) {
						callback.applyUserCertCallBack(retVo);
					}
				});
			}else{
				saveUserCert(signCertBase64, encCertBase64, certNo, new ApplyUserCertCallBack() {

					@Override
					public void applyUserCertCallBack(ApplyCertResultVo retVo) {
						callback.applyUserCertCallBack(retVo);
					}
				});
			}
		} else {
			// If the import fails, nothing is submitted and the caller gets an unknown error in a
			// new result object.
			ApplyCertResultVo failureResult = new ApplyCertResultVo();
			failureResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
			failureResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
			callback.applyUserCertCallBack(failureResult);
		}
	}


	/**
	 * 补办：无容器时先创建并保存容器再补办；有容器时先走申请流程，证书不存在时再补办
	 */
	private void reapplyCert(final String applyNo, final String pinType, boolean isContainerExists, final String pinCode,
							final ReApplyUserCertCallBack reApplyUserCertCallBack, final ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack) {
		// Rebuilt on every call so an earlier outcome never leaks into this one.
		reapplyResult = new ApplyCertResultVo();
		Logger.e("----isContainerExists------>>","结果：" + isContainerExists);

		if (!isContainerExists) {
			// 证书和容器都没有，补办流程
			String newContainerName = BaseSofImpl.buildContainerName(certApplyNo + businessType + asyAlgName, deviceHandle);
			long iResult = deviceApi.createContainer(appHandle, newContainerName, containerHandle);
			if (iResult != 0) {
				reapplyResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				reapplyResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				// The user callback takes precedence; if both are null, the failure is only
				// logged.
				if (reApplyUserCertCallBack != null) {
					reApplyUserCertCallBack.reApplyUserCertCallBack(reapplyResult);
				} else if (reApplyEnterpriseCertCallBack != null) {
					reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(reapplyResult);
				}
				// 添加关键函数运行log，创建容器失败
				CertLog.record(appName, newContainerName, logTag, operationType, 2,  ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode() + "", ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				return;
			}
			Logger.e("进入补办流程", "容器创建成功");

			//保存容器信息
			ContainerInfo info = new ContainerInfo();
			info.setAppName(appName);
			info.setContainerName(newContainerName);
			info.setAlgkeyLen(keyType);
			info.setIsDouble(doubleCert ? 1 : 0);
			// The container is stored as having no certificate yet, tagged with the apply number,
			// before reissue starts.
			info.setIsCertExist(0);
			info.setCertApplyNo(certApplyNo);
			iResult = certDao.insertContainer(info);
			// Only -1 counts as a failed insert; any other return goes on to reissue.
			if (iResult == -1) {
				reapplyResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
				reapplyResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				if (reApplyUserCertCallBack != null) {
					reApplyUserCertCallBack.reApplyUserCertCallBack(reapplyResult);
				} else if (reApplyEnterpriseCertCallBack != null) {
					reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(reapplyResult);
				}
				// 添加关键函数运行log，保存容器信息失败
				CertLog.record(appName, newContainerName, logTag, operationType, 2,  ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode() + "", ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
				return;
			}

			containerName = newContainerName;
			reapplyCert(applyNo, pinType, pinCode, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
		} else {
			applyPersonalCert(pinCode, pinType, new ApplyUserCertCallBack() {
				@Override
				public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
					// Only a certificate-not-exist result falls through to reissue; success and
					// every other error go straight back to the caller.
					if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()) {
						// 有容器无证书，走补办流程
						reapplyCert(applyNo, pinType, pinCode, reApplyUserCertCallBack, reApplyEnterpriseCertCallBack);
					} else {
						// At least one callback must be non-null: a null user callback sends the
						// result to the enterprise callback.
						if (reApplyUserCertCallBack == null) {
							reApplyEnterpriseCertCallBack.reApplyEnterpriseCertCallBack(applyCertResultVo);
						} else {
							reApplyUserCertCallBack.reApplyUserCertCallBack(applyCertResultVo);
						}
					}
				}
			});
		}
	}

	/**
	 * 门限算法补办证书
	 */
	private void reapplyThresholdCert(final boolean isUser, final String pin, final int pubKeyBlobType, final String thresholdNo,
							  final ReApplyUserCertCallBack reApplyUserCertCallBack) {
		// Needs applyResult and the callback to be non-null, since every branch writes to the
		// shared field and calls back exactly once.
		netClient.requestThresholdReapply(containerName, appName, deviceId, pin, thresholdNo, new NetResultCallBack() {

			@Override
			public void getFailureResult(NetResultVo netResultVo) {
				applyResult.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
				applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
				reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
			}

			@Override
			public void getSuccessResult(NetResultVo netResultVo) {
				byte[] p1 = null;
				Logger.e("---补办证书--->>>", "---SM2门限--部分公钥p1-->>" + netResultVo.getP1());
				try {
					// A partial public key that cannot be decoded is reported as an apply failure,
					// not a reissue failure.
					p1 = Base64Util.decode(netResultVo.getP1());
				} catch (Exception e) {
					applyResult.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
					applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
					reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
					return;
				}
				Logger.e("---门限算法申请证书-->>>", "---门限算法唯一标识thresholdNo--->>>" + thresholdNo);
				// The threshold number is stored before key generation, so it stays recorded even
				// when generation fails.
				certDao.updateCertInfo(appName, containerName, -1, -1, thresholdNo);

				byte[] pbEncodedData = new byte[300];
				Integer puiEncodeDataLen = new Integer(237);
				Logger.e("---补办证书--->>>", "---SM2门限--生成秘钥对--pin-->>******");
				Logger.e("---补办证书--->>>", "---SM2门限--生成秘钥对--p1-->>" + Arrays.toString(p1));
				Logger.e("---补办证书--->>>", "---SM2门限--生成秘钥对--p1Len-->>" + p1.length);
				Logger.e("---补办证书--->>>", "---SM2门限--容器句柄-->>" + containerHandle);

				int nRet = deviceApi.genThresholdKeyPair(containerHandle, pin, p1, p1.length, pbEncodedData, puiEncodeDataLen);
				Logger.e("---补办证书--->>>", "---SM2门限--生成秘钥对结果-->>" + nRet);
				if (0 == nRet) {
					int asyAlg = AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName);
					String pubKeyInfo = null;
					String subjectString = null;
					// Only one of user or enterprise feeds the subject; the other is passed as
					// null.
					if (isUser) {
						subjectString = buildSubjectString(user, null);
					} else {
						subjectString = buildSubjectString(null, enterprise);
					}
					pubKeyInfo = certParser.buildPublicKeyBlob(containerHandle, pin, pubKeyBlobType, pbEncodedData, puiEncodeDataLen, subjectString, asyAlg, 0);
					Logger.e("---补办证书--->>>", "---SM2门限--公钥结构-->>" + pubKeyInfo);
					// An empty public key structure counts as a reissue failure; otherwise it is
					// returned in the sign certificate field.
					if (StringUtils.isEmpty(pubKeyInfo)) {
						applyResult.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
						applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
					} else {
						applyResult.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
						applyResult.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
						applyResult.setSignCert(pubKeyInfo);
					}
				} else {
					applyResult.setResultCode(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultCode());
					applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_REAPPLY_FAILED.getResultDesc());
				}
				reApplyUserCertCallBack.reApplyUserCertCallBack(applyResult);
			}
		});
	}

	// Exports the current certificate, verifies the PIN in the requested way and then
	// continues with the user or enterprise information update.
	private void verifyPinAndUpdateCertInfo(final boolean isUser, final String pinType,
								final long certNo, final int mode,
								final UpdateUserInfoCallBack userCallback, 
								final UpdateEntInfoCallBack entCallback) {
		byte[] certBuf = new byte[2000];
		Integer certLen = 221;
		// A nonzero result skips parsing and goes to the update-failed branch at the end of the
		// method.
		int result = deviceApi.exportCert(containerHandle, true, certBuf, certLen);
		Logger.e("----更新证书用户信息--->>>", "---导出证书结果码--->>>"
				+ Integer.toString(result, 16) + "--证书长度-->>" + certLen);
		if (result == 0) {

			// Only the first certLen bytes of the 2000-byte export buffer are passed to the
			// parser.
			byte[] certBytes = new byte[certLen.intValue()];

			System.arraycopy(certBuf, 0, certBytes, 0, certLen);
			CertInfo certInfo = certParser.parseCert(certBytes);
			if (certInfo != null) {
				// The certificate's public key is passed on as the publicKey argument of
				// retryUpdateCert.
				final String signCertPublicKey = certInfo.getPublicKey();
				// There are three PIN paths. The two named PIN types prompt the user and continue
				// in a callback. Any other type is verified synchronously, with no loading dialog.
				if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)) {
					pinManager.checkPin(
							new CheckPinResultCallBack() {
								@Override
								public void checkPinResultCallBack(
										Context context, PinResultVo pinResultVo) {
									if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK
											.getResultCode()) {
										// Stored in the field because applyPersonalCert is called
										// with this.pin, not with a parameter.
										pin = pinResultVo.getSetPin();
										// Each wrapped callback below dismisses this dialog before
										// it forwards the result, so the dialog closes on every
										// result from retryUpdateCert.
										showLoading(CertApplyHandler.this.context);
										// A non-null entCallback wins whatever isUser says.
										// userCallback is wrapped only when entCallback is null.
										if (entCallback != null) {
											UpdateEntInfoCallBack entCb = new UpdateEntInfoCallBack() {
												@Override
												public void updateEntInfoCallBack(
														ApplyCertResultVo resultVo) {
													dismissProcessDialog(CertApplyHandler.this.context);
													entCallback.updateEntInfoCallBack(resultVo);
												}
											};
											retryUpdateCert(isUser, pinType,
													certNo, signCertPublicKey, mode,
													userCallback, entCb);
										} else {
											if (userCallback != null) {
												UpdateUserInfoCallBack userCb = new UpdateUserInfoCallBack() {
													@Override
													public void updateUserInfoCallBack(
															ApplyCertResultVo resultVo) {
														dismissProcessDialog(CertApplyHandler.this.context);
														userCallback.updateUserInfoCallBack(resultVo);
													}
												};
												retryUpdateCert(isUser,
														pinType, certNo,
														signCertPublicKey, mode,
														userCb, entCallback);
											} else {
												// With neither callback set, no update is attempted.
												return;
											}
										}
									} else {
										// isUser chooses which callback gets the failure. That
										// callback is called without a null check, so it must be
										// the one that was supplied.
										String resultCodeStr = null;
										String resultDesc = null;
										if (isUser) {
											resultCodeStr = Integer
													.toString(
															ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
																	.getResultCode(),
															16);
											resultDesc = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
													.getResultDesc();
											// applyResult is one shared object. It is changed in
											// place and then handed to the caller.
											applyResult
													.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
															.getResultCode());
											applyResult
													.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
															.getResultDesc());
											userCallback
													.updateUserInfoCallBack(applyResult);
										} else {
											resultCodeStr = Integer
													.toString(
															ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
																	.getResultCode(),
															16);
											resultDesc = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
													.getResultDesc();
											applyResult
													.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
															.getResultCode());
											applyResult
													.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
															.getResultDesc());
											entCallback
													.updateEntInfoCallBack(applyResult);
										}
										CertLog.record(appName, containerName,
												logTag, operationType,
												2, resultCodeStr,
												resultDesc);
									}
								}
							});

				} else if (ParamConstant.PIN_TYPE_WITHOUT_CACHE
						.equals(pinType)) {
					pinManager.checkCachedPin(
							new CheckPinResultCallBack() {

								@Override
								public void checkPinResultCallBack(
										Context context, PinResultVo pinResultVo) {
									if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
										pin = pinResultVo.getSetPin();
										showLoading(CertApplyHandler.this.context);
										if (entCallback != null) {
											UpdateEntInfoCallBack entCb = new UpdateEntInfoCallBack() {
												@Override
												public void updateEntInfoCallBack(
														ApplyCertResultVo resultVo) {
													dismissProcessDialog(CertApplyHandler.this.context);
													entCallback.updateEntInfoCallBack(resultVo);
												}
											};
											retryUpdateCert(isUser, pinType,
													certNo, signCertPublicKey, mode,
													userCallback, entCb);
										} else {
											if (userCallback != null) {
												UpdateUserInfoCallBack userCb = new UpdateUserInfoCallBack() {
													@Override
													public void updateUserInfoCallBack(
															ApplyCertResultVo resultVo) {
														dismissProcessDialog(CertApplyHandler.this.context);
														userCallback.updateUserInfoCallBack(resultVo);
													}
												};
												retryUpdateCert(isUser,
														pinType, certNo,
														signCertPublicKey, mode,
														userCb, entCallback);
											} else {
												return;
											}
										}
									} else {
										String resultCodeStr = null;
										String resultDesc = null;
										if (isUser) {
											resultCodeStr = Integer
													.toString(
															ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
																	.getResultCode(),
															16);
											resultDesc = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
													.getResultDesc();
											applyResult
													.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
															.getResultCode());
											applyResult
													.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
															.getResultDesc());
											userCallback
													.updateUserInfoCallBack(applyResult);
										} else {
											resultCodeStr = Integer
													.toString(
															ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
																	.getResultCode(),
															16);
											resultDesc = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
													.getResultDesc();
											applyResult
													.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
															.getResultCode());
											applyResult
													.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
															.getResultDesc());
											entCallback
													.updateEntInfoCallBack(applyResult);
										}
										CertLog.record(appName, containerName,
												logTag, operationType,
												2, resultCodeStr,
												resultDesc);
									}
								}
							});

				} else {
					// This path is synchronous. retryUpdateCert runs on the calling thread with no
					// loading dialog.
					PinResultVo pinResultVo = pinManager.verifyPin(pinType,
							0);

					// pin is assigned before the result is checked, so it also changes when
					// verification fails.
					pin = pinResultVo.getSetPin();
					if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK
							.getResultCode()) {
						retryUpdateCert(isUser, pinType, certNo, signCertPublicKey,
								mode, userCallback, entCallback);
					} else {
						int resultCode = pinResultVo.getResultCode();
						// Here the verifier's own code and description are passed through, not the
						// update-failed constants. The code is logged in decimal, while the other
						// failure branches log it in hex.
						applyResult.setResultCode(resultCode);
						applyResult.setResultDesc(pinResultVo.getResultDesc());
						if (isUser) {
							userCallback.updateUserInfoCallBack(applyResult);
						} else {
							entCallback.updateEntInfoCallBack(applyResult);
						}
						CertLog.record(appName, containerName, logTag,
								operationType, 2,
								String.valueOf(resultCode), pinResultVo.getResultDesc());
					}
				}
			} else {
				// A certificate that cannot be parsed is reported exactly like a failed export.
				if (isUser) {
					String resultCodeStr = Integer
							.toString(
									ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
											.getResultCode(), 16);
					String resultDesc = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
							.getResultDesc();
					applyResult
							.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
									.getResultCode());
					applyResult
							.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
									.getResultDesc());
					userCallback.updateUserInfoCallBack(applyResult);
					CertLog.record(appName, containerName, logTag, operationType,
							2, resultCodeStr, resultDesc);
				} else {
					String resultCodeStr = Integer
							.toString(
									ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
											.getResultCode(), 16);
					String resultDesc = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
							.getResultDesc();
					applyResult
							.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
									.getResultCode());
					applyResult
							.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
									.getResultDesc());
					entCallback.updateEntInfoCallBack(applyResult);
					CertLog.record(appName, containerName, logTag, operationType,
							2, resultCodeStr, resultDesc);
				}
			}
		} else {
			// A failed export returns the same update-failed code as a parse failure. The device
			// result code is only written to the log above.
			if (isUser) {
				String resultCodeStr = Integer
						.toString(
								ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
										.getResultCode(), 16);
				String resultDesc = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
						.getResultDesc();
				applyResult
						.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
								.getResultCode());
				applyResult
						.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED
								.getResultDesc());
				userCallback.updateUserInfoCallBack(applyResult);
				CertLog.record(appName, containerName, logTag, operationType,
						2, resultCodeStr, resultDesc);
			} else {
				String resultCodeStr = Integer
						.toString(
								ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
										.getResultCode(), 16);
				String resultDesc = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
						.getResultDesc();
				applyResult
						.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
								.getResultCode());
				applyResult
						.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED
								.getResultDesc());
				entCallback.updateEntInfoCallBack(applyResult);
				CertLog.record(appName, containerName, logTag, operationType,
						2, resultCodeStr, resultDesc);
			}
		}
	}

	// Updates the information directly, or first applies for the certificate; a missing
	// certificate falls back to the direct update.
	private void retryUpdateCert(final boolean isUser, final String pinType,
								 final long certNo, final String publicKey, final int mode,
								 final UpdateUserInfoCallBack userCallback,
								 final UpdateEntInfoCallBack entCallback) {

		// With SUCESS, the information is updated directly. With any other mode, applyPersonalCert
		// runs first.
		if (mode == ParamConstant.SUCESS) {
			updateCertInfo(isUser, pinType, certNo, publicKey,
					userCallback, entCallback);
		} else {
			// Uses the pin field, which one of the PIN paths must have set before this call.
			applyPersonalCert(pin, pinType,
					new ApplyUserCertCallBack() {
						@Override
						public void applyUserCertCallBack(
								ApplyCertResultVo vo) {

							// If the certificate does not exist, the flow falls back to the direct
							// update. That update's own result then goes to the callbacks, not
							// this one.
							if (vo.getResultCode() == ResultCodeConstant.SAR_CERT_NOT_EXIST
									.getResultCode()) {
								updateCertInfo(isUser, pinType, certNo,
										publicKey, userCallback, entCallback);
							} else {
								// On success, the SUCESS flag is saved for this application and
								// container before the caller is told. The save result is only
								// logged. Any other code reaches the callback unchanged.
								if (vo.getResultCode() == ResultCodeConstant.SAR_OK
										.getResultCode()) {
									Logger.e("---保存标识---->>", "结果" + certDao
											.updateCertFlag(appName, containerName,
													ParamConstant.SUCESS));
								}
								// When this is reached from the dialog PIN paths, the wrapped
								// callback closes the loading dialog.
								if (!isUser) {
									entCallback.updateEntInfoCallBack(vo);
								} else {
									userCallback.updateUserInfoCallBack(vo);
								}
							}
						}
					});
		}
	}

    
    /**
     * Changes the user or enterprise details on an existing certificate. The steps run in order:
     * look up the public key blob type, decode the key, build the key structure, send it to the
     * server, and then store the returned certificates locally. isUserUpdate picks the user path
     * with userCallBack, or the enterprise path with entCallBack. Every outcome, success or
     * failure, ends in exactly one call to that callback.
     */
    private void updateCertInfo(final boolean isUserUpdate, final String pinType,
            final long certId, final String key, final UpdateUserInfoCallBack userCallBack,
            final UpdateEntInfoCallBack entCallBack) {
    	
    	// Only RSA, SM2 and THRESHOLD set asyAlgType. Any other name leaves the field as it was,
    	// so the query sends whatever an earlier call stored there, or 0 on a fresh instance.
    	asyName = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
		if ("RSA".equals(asyName)) {
			asyAlgType = 1;
		} else if ("SM2".equals(asyName)) {
			asyAlgType = 2;
		} else if ("THRESHOLD".equals(asyName)) {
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
                String subject = null;
                if (pubKeyType == 2) {
                	if (isUserUpdate) {
            			subject = buildSubjectString(user, null);
            		} else {
            			subject = buildSubjectString(null, enterprise);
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
                        CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                        return;
                    }
                    //修改错误码为更新企业信息失败
                    String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultCode(), 16);
                    String errorMessage = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultDesc();
                    applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultCode());
                    applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultDesc());
                    entCallBack.updateEntInfoCallBack(applyResult);
                    CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                    return;
                }
            	// This blob algorithm comes from asyAlgName itself, not from asyAlgType, and the
            	// two lookups are independent.
            	int asyAlg = AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName);
                // 生成公钥结构体字符串
			    String result = certParser.buildPublicKeyBlob(containerHandle, pin, pubKeyType, base64DecodePubKey,
			            base64DecodePubKey.length, subject, asyAlg, 1);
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
                        CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                	} else {
                		//修改错误码为更新企业信息失败
                    	String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultCode(), 16);
                        String errorMessage = ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultDesc();
                        applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultCode());
                        applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_ENT_INFO_FAILED.getResultDesc());
                        entCallBack.updateEntInfoCallBack(applyResult);
                        CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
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
                                applyCertFromKeyInfo(pin, pinType, signCert, encCert, encKeyInfo, new ApplyUserCertCallBack() {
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
                        						boolean updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.SUCESS);
                            					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                                                userCallBack.updateUserInfoCallBack(resultVo);
                                        	} else {
                                        		//修改错误码为更新用户信息失败
                        		            	String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode(), 16);
                        		                String errorMessage = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc();
                        		                resultVo.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode());
                        		                resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc());
                        		                boolean updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                            					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                        		                userCallBack.updateUserInfoCallBack(resultVo);
                        		                CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                        		                return;
                                        	}
                                            
                                        } else {
                                        	// Whatever code applyCertFromKeyInfo returned is
                                        	// replaced with the user-info failure code, so the
                                        	// caller never sees the underlying cause.
                                        	resultVo.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode());
                            				resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc());
                            				boolean updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                        					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                            				userCallBack.updateUserInfoCallBack(resultVo);
                            				//修改错误码为更新用户信息失败
                            				String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultCode(), 16);
                                            String errorMessage = ResultCodeConstant.SAR_CERT_UPDATE_USER_INFO_FAILED.getResultDesc();
                                            CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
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
                                boolean updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                            	Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                                userCallBack.updateUserInfoCallBack(applyResult);
                                CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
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
                                applyCertFromKeyInfo(pin, pinType, signCert, encCert, encKeyInfo, new ApplyUserCertCallBack() {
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
                        						boolean updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.SUCESS);
                            					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                                                entCallBack.updateEntInfoCallBack(resultVo);
                                        	} else {
                                        		// On the enterprise path, local save failures report
                                        		// SAR_CERT_APPLY_FAILED. They do not use the
                                        		// enterprise-info code that the earlier failures on
                                        		// this path use.
                                        		resultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                        						resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                        						boolean updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                            					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                        						entCallBack.updateEntInfoCallBack(resultVo);
                        						String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode(), 16);
                        						String errorMessage = ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc();
                        						CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
                        						return;
                                        	}
                                            
                                        } else {
                                        	// As on the user path, the result code from
                                        	// applyCertFromKeyInfo is overwritten here, in this
                                        	// case with SAR_CERT_APPLY_FAILED.
                                        	resultVo.setResultCode(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode());
                        					resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc());
                        					boolean updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                        					Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                        					entCallBack.updateEntInfoCallBack(resultVo);
                        					String errorCode = Integer.toString(ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultCode(), 16);
                        					String errorMessage = ResultCodeConstant.SAR_CERT_APPLY_FAILED.getResultDesc();
                        					CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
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
                                boolean updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
                            	Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);
                                entCallBack.updateEntInfoCallBack(applyResult);
                                CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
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
				
				boolean updateCertFlagRes = certDao.updateCertFlag(appName, containerName, ParamConstant.UPDATE_CERT_INFO);
            	Logger.e("---保存标识---->>", "结果" + updateCertFlagRes);

				// The failure is routed to the callback that matches the requested update, so only
				// that one needs to be non-null.
				if (isUserUpdate) {
					userCallBack.updateUserInfoCallBack(applyResult);
				} else {
					entCallBack.updateEntInfoCallBack(applyResult);
				}

                CertLog.record(appName, containerName, logTag, operationType, 2, errorCode, errorMessage);
            }
        });
    }

  /**
   * Precondition: if enterpriseCallBack is null, userCallBack must be non-null, or the failure and
   * forwarding paths throw NullPointerException. Any non-OK PIN result is reported once and logged
   * with status 2, and no container or key work starts.
   */
  private void handleApplyPinResult(
    final boolean isCertExist,
    final String pinType, final PinResultVo pinResultVo,
    final ApplyEnterpriseCertCallBack enterpriseCallBack,
    final ApplyUserCertCallBack userCallBack) {
    if (pinResultVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
      applyResult.setResultCode(pinResultVo.getResultCode());
      applyResult.setResultDesc(pinResultVo.getResultDesc());
      if (null == enterpriseCallBack) {
        userCallBack.applyUserCertCallBack(applyResult);
      } else {
        enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
      }

      CertLog.record(appName, containerName, logTag, operationType, 2, pinResultVo
        .getResultCode() + "", pinResultVo.getResultDesc());

      return;
    }
    // Kept in a field because the anonymous callbacks below read it after this method returns.
    pin = pinResultVo.getSetPin();

    if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType) || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {

      if (!isCertExist) {
        // create container
      Logger.e("---申请个人证书--->>>", "容器不存在，创建容器");
        if (enterpriseCallBack == null) {
          this.createContainerAndApply(pinType, enterpriseCallBack, new ApplyUserCertCallBack() {

            @Override
            public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
              userCallBack.applyUserCertCallBack(resultVo);
            }
          });
        } else {
          this.createContainerAndApply(pinType, new ApplyEnterpriseCertCallBack() {

            @Override
            public void applyEnterpriseCertCallBack(ApplyCertResultVo resultVo) {
              enterpriseCallBack.applyEnterpriseCertCallBack(resultVo);
            }

          }, userCallBack);
        }
        return;
      } else {
        // generate key
        Logger.e("---申请个人证书--->>>", "容器存在，生成密钥对");
        this.applyPersonalCert(pin, pinType, new ApplyUserCertCallBack() {

          @Override
          public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
            // SAR_CERT_NOT_EXIST from applyPersonalCert starts a fresh application with the same
            // PIN and mode. Every other code, including success, is passed straight to the caller.
            if (resultVo.getResultCode()
              == ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()) {
              if (null == enterpriseCallBack) {
                startApplyCert(pin, pinType, enterpriseCallBack, new ApplyUserCertCallBack() {

                  @Override
                  public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
                    userCallBack.applyUserCertCallBack(resultVo);
                  }
                });
              } else {
                startApplyCert(pin, pinType, new ApplyEnterpriseCertCallBack() {

                  @Override
                  public void applyEnterpriseCertCallBack(ApplyCertResultVo resultVo) {
                    enterpriseCallBack.applyEnterpriseCertCallBack(resultVo);
                  }
                }, userCallBack);
              }
            } else {
              if (null == enterpriseCallBack) {
                userCallBack.applyUserCertCallBack(resultVo);
              } else {
                enterpriseCallBack.applyEnterpriseCertCallBack(resultVo);
              }
            }
          }
        });
      }
    } else {
      if (!isCertExist) {
        // create container
        this.createContainerAndApply(ParamConstant.PIN_TYPE_WITH_NO_CACHE, enterpriseCallBack, userCallBack);
        return;
      } else {
        // generate key
        this.applyPersonalCert(pin, pinType, new ApplyUserCertCallBack() {

          @Override
          public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
            if (resultVo.getResultCode()
              == ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()) {
              // In the other PIN modes the retry always uses PIN_TYPE_WITH_NO_CACHE, whatever
              // pinType was.
              startApplyCert(pin, ParamConstant.PIN_TYPE_WITH_NO_CACHE, enterpriseCallBack, userCallBack);
            } else {
              if (null == enterpriseCallBack) {
                userCallBack.applyUserCertCallBack(resultVo);
              } else {
                enterpriseCallBack.applyEnterpriseCertCallBack(resultVo);
              }
            }
          }
        });
      }

    }
  }

  /**
   * Mirrors handleApplyPinResult for CSR generation. A progress dialog appears only for the two
   * "without" PIN types, and each wrapper callback dismisses it before forwarding. Any new branch
   * in that path must also dismiss it, or the dialog stays open.
   */
  private void handleGenCsrPinResult(
    final boolean isCertExist, final String subject,
    final String pinType, final PinResultVo pinResultVo,
    final GenUserCSRCallBack userCallBack,
    final GenEnterpriseCSRCallBack enterpriseCallBack) {
    if (pinResultVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
      csrResult = new GenCSRResultVo();
      csrResult.setResultCode(pinResultVo.getResultCode());
      csrResult.setResultDesc(pinResultVo.getResultDesc());
      if (null != userCallBack) {
        userCallBack.genUserCSRCallBack(csrResult);
      } else {
        enterpriseCallBack.genEnterpriseCSRCallBack(csrResult);
      }
      CertLog.record(appName, containerName, logTag, operationType, 2, pinResultVo
        .getResultCode() + "", pinResultVo.getResultDesc());
      return;
    }

    pin = pinResultVo.getSetPin();
    if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType) || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
      showLoading(context);
      if (isCertExist) {
        // generate key
        if (null != userCallBack) {
          this.generateKeyPairAndCsr(subject, pin, pinType, new GenUserCSRCallBack() {

            @Override
            public void genUserCSRCallBack(GenCSRResultVo csr) {
              CertApplyHandler.dismissProcessDialog(context);
              userCallBack.genUserCSRCallBack(csr);
            }

          }, enterpriseCallBack);
        } else {
          this.generateKeyPairAndCsr(subject, pin, pinType, userCallBack,
            new GenEnterpriseCSRCallBack() {

              @Override
              public void genEnterpriseCSRCallBack(GenCSRResultVo csr) {
                CertApplyHandler.dismissProcessDialog(context);
                enterpriseCallBack.genEnterpriseCSRCallBack(csr);
              }
            });
        }
      } else {
        // create container
        if (null != userCallBack) {
          this.generateCsr(subject, pin, pinType, new GenUserCSRCallBack() {

            @Override
            public void genUserCSRCallBack(GenCSRResultVo csr) {
              CertApplyHandler.dismissProcessDialog(context);
              userCallBack.genUserCSRCallBack(csr);
            }

          }, enterpriseCallBack);
        } else {
          this.generateCsr(subject, pin, pinType, userCallBack,
            new GenEnterpriseCSRCallBack() {

              @Override
              public void genEnterpriseCSRCallBack(GenCSRResultVo csr) {
                CertApplyHandler.dismissProcessDialog(context);
                enterpriseCallBack.genEnterpriseCSRCallBack(csr);
              }
            });
        }
      }

    } else {
      // Other PIN modes show no dialog and pass null as pinType, so no wrapper is needed.
      if (isCertExist) {
        // generate key
        this.generateKeyPairAndCsr(subject, pin, null, userCallBack, enterpriseCallBack);
      } else {
        // create container
        this.generateCsr(subject, pin, null, userCallBack, enterpriseCallBack);
      }
    }
  }

  /**
   * import certificate
   */
  private boolean importCertificates(String certKind, byte[] signCert, byte[] encCert) {
    if (certKind.equals("signleCert")) {
      int result = deviceApi.importCert(containerHandle, true, signCert, signCert.length);
      Logger.e("-----导入单证书结果------>>", "结果码" + result);
      if (result != 0) {
        setCertSaveFailed();
        return false;
      }
    } else if (certKind.equals("doubleCert")) {
      int resultSign = deviceApi.importCert(containerHandle, true, signCert, signCert.length);
      if (resultSign != 0) {
        setCertSaveFailed();
        return false;
      }

      // The encryption certificate goes in with the flag false, after the signing one. If this
      // fails, the signing certificate has already been imported.
      int resultEnc = deviceApi.importCert(containerHandle, false, encCert, encCert.length);
      if (resultEnc != 0) {
        setCertSaveFailed();
        return false;
      }

    } else {
      return false;
    }

    certDao.updateCertState(appName, containerName, 1);
    return true;
  }

  /**
   * Changes the hashed default PIN to newPinHash, with the retry limit from config. pin_retry_times
   * must parse as an integer, or Integer.valueOf throws. The pin state is set to 1 only on
   * SAR_OK, and the raw device code is returned.
   */
  private int changeDefaultPin(String newPinHash) {
    String defaultPinHash = BaseSofImpl.hashPin(ParamConstant.MKeyDefultPin, null);
    String retryCount = ConstantPartOfConfig.pin_retry_times;
    int resultCode = deviceApi.changePin(appHandle, defaultPinHash, newPinHash,
      Integer.valueOf(retryCount)
    );
    if (resultCode == SecureResultConstant.SAR_OK.getResultCode()) {
      certDao.updatePinState(appName, 1);
    }
    return resultCode;
  }

  /**
   * On network failure the flag is reset to DELAY_CERT, so the renewal stays pending. On success
   * the returned certificates are imported using the doubleCert field. The number, flag and
   * encoded certs are then saved only if that import succeeds.
   */
  private void delayCert(int months, final DelayCertCallBack delayCallBack) {

    netClient.requestDelayCert(certNo, months, userCode,
      "extend", deviceId, appName, new

        NetResultCallBack() {

          @Override
          public void getFailureResult(NetResultVo netResultVo) {
            ResultVo resultCodeVo = NetResultConstant.transferSOFResultVo(netResultVo);
            applyResult.setResultCode(resultCodeVo.getResultCode());
            applyResult.setResultDesc(resultCodeVo.getResultDesc());

            failureCode = resultCodeVo.getResultCode() + "";
            failureDesc = resultCodeVo.getResultDesc();

            Logger.e("---保存标识---->>", "结果" + certDao.updateCertFlag(appName, containerName,
              ParamConstant.DELAY_CERT));
            delayCallBack.delayCertCallBack(applyResult);

            Logger.e("--------上传日志------->>", "operation值" + operationType);
            CertLog.record(appName, containerName, logTag, operationType,
              2, failureCode, failureDesc);
          }

          @Override
          public void getSuccessResult(NetResultVo netResultVo) {
            try {
              // A signing certificate that does not decode fails the delay, so no certificate from
              // an earlier call is saved in its place.
              signCertBytes = Base64Util.decode(netResultVo.getSignCert());
            } catch (Exception e) {
              e.printStackTrace();
              applyResult.setResultCode(ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultCode());
              applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultDesc());
              delayCallBack.delayCertCallBack(applyResult);
              CertLog.record(appName, containerName, logTag, operationType, 2,
                ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultCode() + "", ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultDesc());
              return;
            }
            try {
              encCertBytes = Base64Util.decode(netResultVo.getEncCert());
            } catch (Exception e) {
              e.printStackTrace();
              encCertBytes = null;
            }
            // getCertNo must be a decimal long; otherwise parseLong throws inside the callback and
            // delayCallBack is never called.
            certNo = Long.parseLong(netResultVo.getCertNo());
            ProcessCode.resultCode = ResultCodeConstant.SAR_OK.getResultCode();

            String certKind = "";
            if (doubleCert) {
              certKind = "doubleCert";
            } else {
              certKind = "signleCert";
            }
            saveUserCert("", "", certKind, signCertBytes, encCertBytes,
              new ApplyUserCertCallBack()

              {
                @Override
                public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
                  Logger.e("----内部保存证书---->>", "结果：" + resultVo.getResultCode());
                  if (ResultCodeConstant.SAR_OK.getResultCode() == resultVo.getResultCode()) {
                    // A single certificate comes without an encryption certificate.
                    resultVo.setEncCert(encCertBytes == null ? null : Base64Util.encode(encCertBytes));
                    resultVo.setSignCert(Base64Util.encode(signCertBytes));
                    resultVo.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                    resultVo.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());

                    certDao.updateCertInfo(appName, containerName, certNo, 1, ("")
                      );
                    Logger.e("---保存标识---->>", "结果" + certDao.updateCertFlag(appName, containerName,
                      ParamConstant.SUCESS
                    ));
                Logger.e("----内部保存证书---->>", "1");
                  } else {
                Logger.e("----内部保存证书---->>", "2");
                    // Any save failure is reported as SAR_CERT_DELAY_FAILED, whatever code the
                    // save returned, and the flag goes back to DELAY_CERT.
                    resultVo.setResultCode(ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultCode());
                    resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultDesc());

                    Logger.e("---保存标识---->>", "结果" + certDao.updateCertFlag(appName, containerName,
                      ParamConstant.DELAY_CERT
                    ));
                    CertLog.record(appName, containerName, logTag, operationType,
                      2,
                      ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultCode() + "",
                      ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultDesc()
                    );
                  }
                  Logger.e("----内部保存证书---->>", "3");
                  delayCallBack.delayCertCallBack(resultVo);
                }
              }
            );
          }
        }
      );


  }

  /**
   * apply certificate
   */
  private void applyEnterpriseCertWithPin(Enterprise ent, String pinType, ApplyEnterpriseCertCallBack entCallBack) {

    // The two "without" branches keep the value as it is. Any other non-empty mode passes through
    // unchanged. An empty mode returns without calling entCallBack.
    if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)) {
      pinType = ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE;
    } else if (ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
      pinType = ParamConstant.PIN_TYPE_WITHOUT_CACHE;
    } else if (StringUtils.isEmpty(pinType)) {
      return;
    }

    this.prepareApplyCert(ent, null, pinType, entCallBack, null);
  }

  /**
   * pinType carries the PIN mode, or a PIN given in its place, as the log line shows. Exactly
   * one of ent and user must be non-null; if both or neither are set, the method returns without
   * any callback. A stored container record means isCertExist is true and appInfo is null. With no
   * record, the app and device may first be uploaded before the request is sent.
   */
  private void prepareApplyCert(
    final Enterprise ent, final User user, final String pinType,
    final ApplyEnterpriseCertCallBack entCallBack, final ApplyUserCertCallBack userCallBack) {
    Logger.e("---pin1-->>", "pin模式：" + pinTypeForLog(pinType));
    ContainerInfo conInfo = certDao.getContainerInfo(appName, containerName);

    AppInfo appInfo;
    boolean isCertExist;
    ApplyEnterpriseCertCallBack applyEntCallBack;
    ApplyUserCertCallBack applyUserCallBack;

    if (conInfo != null) {
      int isCertExistCheck = conInfo.getIsCertExist();
      Logger.e("证书生成标识", "证书生成标识" + isCertExistCheck);
      // Any nonzero flag counts as an existing certificate, and the application stops with
      // SAR_CERT_EXIST.
      if (isCertExistCheck != 0) {
        applyResult.setResultCode(ResultCodeConstant.SAR_CERT_EXIST.getResultCode());
        applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_EXIST.getResultDesc());

        if (null != ent && user == null) {
          entCallBack.applyEnterpriseCertCallBack(applyResult);
        } else if (null == ent && user != null) {
          userCallBack.applyUserCertCallBack(applyResult);
        }

        CertLog.record(appName, containerName, logTag, operationType, 2, ResultCodeConstant.SAR_CERT_EXIST.getResultCode() + "", ResultCodeConstant.SAR_CERT_EXIST.getResultDesc());
        return;
      }
      if (null != ent && user == null) {
        appInfo = null;
        isCertExist = true;
        applyEntCallBack = entCallBack;
        applyUserCallBack = null;
      } else if (null == ent && user != null) {
        appInfo = null;
        isCertExist = true;
        applyEntCallBack = null;
        applyUserCallBack = userCallBack;
      } else {
        return;
      }
    } else {
      final AppInfo localAppInfo = certDao.getAppInfo(appName);
      // getAppInfo must return non-null for appName here, or this throws. An app that is not yet
      // uploaded always goes through sendApplyCertRequest, never applyCertWithPin.
      if (localAppInfo.getAppIsUpload() == 0) {
        if (certDao.getDeviceInfo().getIsUpload() == 0) {
          Logger.e("*************申请证书********", "********上传软密码设备******");
          this.netClient.uploadDevice(userCode, deviceId,
            appName, new

            NetResultCallBack() {

              @Override
              public void getSuccessResult(NetResultVo netResultVo) {
                // The device is marked uploaded before the request is sent, so a later attempt
                // skips the upload even if the request fails.
                certDao.updateDeviceUploadState(deviceId, 1);
                sendApplyCertRequest(localAppInfo, ent, user, pinType, entCallBack, userCallBack);
              }

              @Override
              public void getFailureResult(NetResultVo netResultVo) {
                ResultVo resultCodeVo = NetResultConstant.transferSOFResultVo(netResultVo);
                applyResult.setResultCode(resultCodeVo.getResultCode());
                applyResult.setResultDesc(resultCodeVo.getResultDesc());
                if (null != entCallBack) {
                  entCallBack.applyEnterpriseCertCallBack(applyResult);
                } else if (null != userCallBack) {
                  userCallBack.applyUserCertCallBack(applyResult);
                }
                CertLog.record(appName, containerName, logTag, operationType,
                  2, resultCodeVo.getResultCode() + "", resultCodeVo.getResultDesc());

              }
            }
          );
          return;
        }
        sendApplyCertRequest(localAppInfo, ent, user, pinType, entCallBack, userCallBack);
        return;
      }

      if (null != ent && user == null) {
        appInfo = localAppInfo;
        isCertExist = false;
        applyEntCallBack = entCallBack;
        applyUserCallBack = null;
      } else if (null == ent && user != null) {
        applyEntCallBack = null;
        appInfo = localAppInfo;
        isCertExist = false;
        applyUserCallBack = userCallBack;
      } else {
        return;
      }
    }
    // Reached only when exactly one callback was chosen above. The other one is null.
    applyCertWithPin(appInfo, isCertExist, pinType, applyEntCallBack, applyUserCallBack);
  }

  /**
   * Order: network check, then parameter check, then subject building and PIN-mode handling. Each
   * failure reports once through csrCallBack and returns.
   */
  private void genEnterpriseCsr(Enterprise ent, String pinType, GenEnterpriseCSRCallBack csrCallBack) {
    this.operationType = OperationConstant.GENERATE_ENTERPRISE_CSR;
    this.csrResult = new GenCSRResultVo();

    if (!NetworkUtils.isNetworkAvailable(context)) {
      csrResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
      csrResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());
      csrCallBack.genEnterpriseCSRCallBack(this.csrResult);
      return;
    }

    Logger.e("----------证书类型isDouble------------->", doubleCert + "....");
    Logger.e("--------------申请企业csr------------>", "进入csr流程");
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("ent", ent);
    // The PIN mode is checked under the key "user"; checkParams sees only the map, so this key
    // name is what appears in its result.
    params.put("user", pinType);
    params.put("genEnterpriseCSRCallBack", csrCallBack);

    ResultVo checkParamResult = StringUtils.checkParams(params);

    // Derived from the asyAlgName field, so asyAlgName must be set before this call. This runs
    // before the parameter check, so asyName changes even when validation fails.
    this.asyName = AlgorithmConstants.getAsyNameByAsyAlgName(this.asyAlgName);
    if (ResultCodeConstant.SAR_OK.getResultCode() != checkParamResult.getResultCode()) {
      GenCSRResultVo failureResult = new GenCSRResultVo();
      failureResult.setResultCode(checkParamResult.getResultCode());
      failureResult.setResultDesc(checkParamResult.getResultDesc());
      csrCallBack.genEnterpriseCSRCallBack(failureResult);

      CertLog.record(appName, containerName, logTag, operationType, 2, checkParamResult.getResultCode() + "", checkParamResult.getResultDesc());
      return;
    }

    // Stored before the mode check, so an empty mode still leaves enterprise set.
    this.enterprise = ent;
    String subjectString = buildSubjectString(null, ent);

    if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pinType)) {
      pinType = ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE;
    } else if (ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pinType)) {
      pinType = ParamConstant.PIN_TYPE_WITHOUT_CACHE;
    } else if (StringUtils.isEmpty(pinType)) {
      // csrResult is the fresh GenCSRResultVo created at entry, with no code or description set.
      csrCallBack.genEnterpriseCSRCallBack(this.csrResult);
      return;
    }
    genCsr(subjectString, pinType, null, csrCallBack);
  }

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
		Logger.e("--------创建容器-------->", "容器句柄"+appHandle);
		Logger.e("--------创建容器-------->", "容器名"+containerName);
		// Any nonzero result from createContainer counts as failure, and nothing is written to the
		// database in that case.
		int resultCode = deviceApi.createContainer(appHandle, containerName, keyAlg);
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
			CertLog.record(appName, containerName, logTag, operationType, 2,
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
	private void extendCertByNet(final String pinCode,final String pinType,final UpdateCertCallBack callback) {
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
						applyCertFromKeyInfo(pinCode,pinType,endSignCert,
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
												boolean isSuccess = certDao.updateCertFlag(appName, containerName,ParamConstant.SUCESS);
												Logger.e("---保存标识---->>","结果"+isSuccess);
												callback.updateCertCallBack(applyCertResultVo);
											}else{//保存证书信息失败
												applyCertResultVo.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode());
												applyCertResultVo.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
												//保存标识
												boolean isSuccess = certDao.updateCertFlag(appName, containerName,ParamConstant.UPDATE_CERT);
												Logger.e("---保存标识---->>","结果"+isSuccess);
												callback.updateCertCallBack(applyCertResultVo);
												CertLog.record(appName, containerName, logTag, operationType, 2,
														String.valueOf(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode()), ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
											}
										}else{//导入失败
											applyCertResultVo.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode());
											applyCertResultVo.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
											//保存标识
											boolean isSuccess = certDao.updateCertFlag(appName, containerName,ParamConstant.UPDATE_CERT);
											Logger.e("---保存标识---->>","结果"+isSuccess);
											callback.updateCertCallBack(applyCertResultVo);
											CertLog.record(appName, containerName, logTag, operationType, 2,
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
						boolean isSuccess = certDao.updateCertFlag(appName, containerName,ParamConstant.UPDATE_CERT);
						Logger.e("---保存标识---->>","结果"+isSuccess);
						callback.updateCertCallBack(applyResult);
						CertLog.record(appName, containerName, logTag, operationType, 2,
								failureCode, failureDesc);
					}
				});		
	}

	
	
	/**
	 * 公私钥对生成及CSR生成
	 * @param subject
	 *            证书申请者
	 * @param pinCode
	 *            PIN码
	 * @param pinType
	 *            PIN类型
	 * @param userCallback
	 *            个人用户申请回调
	 * @param enterpriseCallback
	 *            企业用户申请回调
	 */
	private void generateKeyPairAndCsr(String subject,
			String pinCode, String pinType,
			GenUserCSRCallBack userCallback,
			GenEnterpriseCSRCallBack enterpriseCallback) {
		Logger.e("-------进入方法------->","进入生成公私钥方法");
		Logger.e("---------algorithm----------->", ""+asyAlgName);
		String alg = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
		Logger.e("---------alg----------->", alg+".....");
		// 生成指定名称的密钥对
		Long keyHandle = 300L;
		Logger.e("---------alg----------->", appHandle+"....."+containerName+"...."+keyHandle);
		int result = deviceApi.genKeyPair(appHandle, containerName, keyHandle);
		
		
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
			CertLog.record(appName, containerName, logTag, operationType, 2,
					String.valueOf(ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultCode()),ResultCodeConstant.SAR_CSR_GEN_FAILED.getResultDesc());
			return;
		}
		// exportPublicKey reads containerHandle, so it is set here, only after key generation has
		// succeeded.
		containerHandle = keyHandle;
		if ("THRESHOLD".equals(alg)) {// 产生P1
			Logger.e("-----生成CSR-生成公钥----->","3");
			asyAlgType = 3;
			// Removing the hyphens turns the 36-character UUID text into its 32 hex digits. The
			// same id goes to requestGenCsr, so the CSR request can be matched with this P1
			// request.
			final String p1SessionId = UUID.randomUUID().toString()
					.replaceAll("-", "");// 产生随机会话标识
			netClient.requestThresholdP1(containerName, appName,deviceId, pinCode,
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
										Integer csrLen = 300;
										int resultCode = deviceApi.genCsrByP1(keyHandle, 
												pinCode, p1, p1.length, csr,csrLen);
										requestGenCsr(resultCode, subject,
												pinCode, pinType,
												p1SessionId, csr, csrLen,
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
										CertLog.record(appName, containerName, logTag, operationType, 2,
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
									CertLog.record(appName, containerName, logTag, operationType, 2,
											String.valueOf(resultVo.getResultCode()),resultVo.getResultDesc());
								}
					});
		} else {// 生成CSR
			// Algorithms other than THRESHOLD build the CSR through CertTask. Results reach the
			// callbacks it was given, not this method.
			CertTask task = new CertTask(
					"GEN_CSR", alg, pinCode,
					pinType, subject);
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
		// key's bytes are returned, as many as the device wrote into pubkeyLen.
		byte[] pubKey = new byte[2000];
		Integer pubkeyLen = 201;
		Logger.e("--containerHandle-->>","容器句柄："+containerHandle);
		int resultCode = deviceApi.exportPublicKey(containerHandle, isSign, pubKey, pubkeyLen);
		if (resultCode != SecureResultConstant.SAR_OK.getResultCode()) {
			return null;
		}
		return Arrays.copyOf(pubKey, pubkeyLen);
	}

	/**
	 * 更新证书
	 */
	private void doUpdateCert(int month, String pin,
			UpdateCertCallBack callback) {
		// Each call reports on a new result object. The algorithm name is resolved before any
		// check, so it is set even when the method returns early.
		applyResult = new ApplyCertResultVo();
		asyName = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);// 获取对应的非对称算法名称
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
		// The validated term is kept in the certType field, which requestCert sends.
		certType = month;
		Logger.e("----数据库参数1----->>", "appName:"+appName);
		Logger.e("----数据库参数2----->>", "containerName:"+containerName);
		// Checks existence first, so getContainerInfo is only called for a container that has a row.
		if(!certDao.existsContainer(appName, containerName)){//如果数据库中没有找到对应的证书存储
			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
			callback.updateCertCallBack(applyResult);
			CertLog.record(appName, containerName, logTag, operationType, 2,
					String.valueOf(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()),ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
			return;
		}
		ContainerInfo containerInfo = certDao.getContainerInfo(appName, containerName);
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
			CertLog.record(appName, containerName, logTag, operationType, 2,
					String.valueOf(ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultCode()),ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultDesc());
		} else {
			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN.getResultDesc());
			callback.updateCertCallBack(applyResult);
			CertLog.record(appName, containerName, logTag, operationType, 2,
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

    private void checkUserPinAndApply(User user, String pin, ApplyUserCertCallBack applyUserCertCallBack) {
        // PIN 为两种免密类型之一或非空时才发起申请
        if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(pin) || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(pin) || !StringUtils.isEmpty(pin)) {
            prepareApplyCert(null, user, pin, null, applyUserCertCallBack);
        }
    }

    private boolean validateEnterpriseParams(Enterprise ent, int certType, String pin, ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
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
    }

    private void setCertSaveFailed() {
        // ProcessCode is static. This status is what the caller reads after the operation, and it
        // stays until the next operation overwrites it.
        ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultCode();
        ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultDesc();
        // Status 2 marks failure. The code field is written in decimal here.
        CertLog.record(appName, containerName, logTag, operationType, 2, ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultCode() + "", ProcessCode.resultDesc);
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
        return exportEncryptCert(false);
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
                Logger.e("----获取证书基本信息--->>>", "---容器句柄--->>>"+containerHandle);
                exportSignCertRv = deviceApi.exportCert(containerHandle, true, certBuffer, certBufLen);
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
                        ProcessCode.resultCode = ResultCodeConstant.SAR_OK.getResultCode();
                        ProcessCode.resultDesc = ResultCodeConstant.SAR_OK.getResultDesc();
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
                            case 17:
                                return subject!=null?subject.getCommonName():"";
                            case 18:
                                return subject!=null?subject.getL():"";
                            case 19:
                                return subject!=null ?subject.getEmail():"";
                            // Any value outside 1–19 returns null, even though the status and
                            // the log already say OK at this point.
                            default:
                                return null;
                        }
                    } else {
                        ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_INFO_GET_FAILED.getResultCode();
                        ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_INFO_GET_FAILED.getResultDesc();
                        CertLog.record(appName, containerName, logTag, operationType, 2, Integer.toString(
                                ResultCodeConstant.SAR_CERT_INFO_GET_FAILED.getResultCode(), 16),
                                ResultCodeConstant.SAR_CERT_INFO_GET_FAILED.getResultDesc());
                    }
                } else {
                    ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_EXPORT_FAILED.getResultCode();
                    ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_EXPORT_FAILED.getResultDesc();
                    CertLog.record(appName, containerName, logTag, operationType, 2, Integer.toString(
                            ResultCodeConstant.SAR_CERT_EXPORT_FAILED.getResultCode(), 16),
                            ResultCodeConstant.SAR_CERT_EXPORT_FAILED.getResultDesc());
                }
            } else {
                ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode();
                ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc();
                CertLog.record(appName, containerName, logTag, operationType, 2, Integer.toString(ResultCodeConstant.SAR_CERT_NOT_EXIST
                        .getResultCode(), 16), ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            }
        } else {
            // A rejected userInfoType sets the status only; nothing is written to CertLog.
            ProcessCode.resultCode = resultVo.getResultCode();
            ProcessCode.resultDesc = resultVo.getResultDesc();
        }
        // Every failure path returns null. Callers read the reason from ProcessCode.
        return null;
    }

    @Override
    public String getCertExtInfoByOid(String oid) {
        operationType = OperationConstant.GET_CERT_OID_INFO;

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("oid", oid);

        ResultVo resultVo = StringUtils.checkParams(paramsMap);

        if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            boolean containerInfoResult=	certDao.hasCert(appName,containerName);

            if (containerInfoResult) {
                byte[] certBuffer = new byte[2048];
                Integer certBufLen = new Integer(381);
                int exportSignCertRv = 0;
                Logger.e("----获取证书扩展项信息--->>>", "---容器句柄--->>>"+containerHandle);
                exportSignCertRv = deviceApi.exportCert(containerHandle, true, certBuffer, certBufLen);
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
        ProcessCode.resultCode = resultVo.getResultCode();
        ProcessCode.resultDesc = resultVo.getResultDesc();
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
        asyName = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
        if ("RSA".equals(asyName)) {
            asyAlgType = 1;
        } else if ("SM2".equals(asyName)) {
            asyAlgType = 2;
        }else if("THRESHOLD".equals(asyName)){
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
            // directly or through delayCert.
            if (certChange==ParamConstant.SUCESS) {
                delayCert(certType, delayCertCallBack);
            } else if(certChange==ParamConstant.DELAY_CERT){
                //先重新申请证书
                applyUserCert(new ApplyUserCertCallBack() {
                    @Override
                    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
                        // A missing certificate after re-applying is not passed to the caller
                        // here. The flow falls back to the plain delay and returns, so this
                        // callback stays silent and the delay result is left to delayCert.
                        if (applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()) {
                            delayCert(certType, delayCertCallBack);
                            return;
                        } else if(applyCertResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()){
                            // Resetting the flag to SUCESS makes the next delay take the direct
                            // delayCert branch instead of re-applying again. A failed save is
                            // only logged, and the caller still receives the OK apply result.
                            boolean insertResult = certDao.updateCertFlag(appName, containerName, ParamConstant.SUCESS);
                            Logger.e("---保存标识---->>", "结果"+insertResult);
                        }
                        delayCertCallBack.delayCertCallBack(applyCertResultVo);
                    }
                });
            }else if(certChange==ParamConstant.UPDATE_CERT){
                applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_OPR_NOT_UNFIN.getResultCode());
                applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_OPR_NOT_UNFIN.getResultDesc());
                delayCertCallBack.delayCertCallBack(applyResult);
                CertLog.record(appName, containerName, logTag, operationType, 2, ResultCodeConstant.SAR_CERT_UPDATE_OPR_NOT_UNFIN.getResultCode() + "",
                        ResultCodeConstant.SAR_CERT_UPDATE_OPR_NOT_UNFIN.getResultDesc());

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

	/**
	 * 功能描述：证书状态更新
	 * @param certStatus 证书状态
	 * @param reason 原因
	 * @param certStatCallBack 回调对象
	 */
	@Override
	public void updateCertStatus(final long certStatus, String reason,
			final UpdateCertStatusCallBack certStatCallBack) {
		operationType = OperationConstant.UPDATE_CERT_STATUS;
		final ResultVo result = new ResultVo();
		final int finalStatus;

		Logger.e("---------入参校验-------->", "...." + certStatus);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("certStatus", certStatus);
		map.put("updateCertStatusCallBack", certStatCallBack);

		ResultVo resultVo = StringUtils.checkParams(map);

		// A failed parameter check is reported through the callback straight away, and no log
		// entry is saved for it.
		if (resultVo.getResultCode() != ResultCodeConstant.SAR_OK
				.getResultCode()) {
			certStatCallBack.updateCertStatusCallBack(resultVo);
			return;
		}

		// 将入参状态转换为上报服务端的状态值
		if (certStatus == 1) {
			finalStatus = 20;

		} else if (certStatus == 2) {
			finalStatus = 30;

		} else {
			finalStatus = 10;

		}

		// The certificate must exist locally before anything is exported or sent. Otherwise the
		// result is SAR_CERT_NOT_EXIST.
		boolean certExists = certDao.hasCert(appName, containerName);
		Logger.e("---------判断容器、证书结果-------->", "...." + certExists);

		if (certExists) {

			// 导出签名证书
			byte[] sigCert = new byte[1024];
			Integer sigCertLen = 222;
			// The signing certificate is read from the container behind containerHandle. The
			// deletion later uses appHandle, which is set through setContainerId.
			int exportResult = deviceApi.exportCert(containerHandle, true, sigCert,
					sigCertLen);
			Logger.e("-----------导出数字证书结果---------->", "..." + exportResult);

			if (exportResult == 0) {
				// The device wrote the certificate's length into sigCertLen, so actualCert holds
				// just the certificate.
				byte[] actualCert = new byte[sigCertLen];
				System.arraycopy(sigCert, 0, actualCert, 0, sigCertLen);
				Logger.e("--------导出的签名证书------------>",
						Arrays.toString(actualCert));

				CertInfo certInfo = certParser.parseCert(actualCert);

				Logger.e("-----------certInfo.getSerial---------->", "..."
						+ certInfo.getSerial());

				// A parsed certificate without a serial number is reported as an unknown error,
				// and the status is never sent to the server.
				if (StringUtils.isEmpty(certInfo.getSerial())) {
					result
							.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR
									.getResultCode());
					result
							.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR
									.getResultDesc());
					certStatCallBack.updateCertStatusCallBack(result);

					CertLog
							.record(
									appName,
									containerName,
									logTag,
									operationType,
									2,
									Integer
											.toString(
													ResultCodeConstant.SAR_UNKNOWN_ERR
															.getResultCode(),
													16),
									ResultCodeConstant.SAR_UNKNOWN_ERR
											.getResultDesc());
					return;
				}

				// Falls back to certificate number 1 when no container record exists for this app
				// and container name.
				long certNo = 1;
				ContainerInfo containerInfo = certDao.getContainerInfo(appName,
						containerName);
				if (containerInfo != null) {
					certNo = containerInfo.getCertNo();
				}

				Logger.e("----------证书编号----------->", "....." + certNo);

				netClient.updateCertStatus(containerName, appName, deviceId, certNo, userCode,
						finalStatus, new NetResultCallBack() {
							@Override
							public void getFailureResult(
									NetResultVo netResultVo) {
								ResultVo errorRet = NetResultConstant
										.transferSOFResultVo(netResultVo);
								// The network failure code is stored as a decimal string. The
								// other log calls in this method write their codes in base 16.
								failureCode = errorRet.getResultCode() + "";
								failureDesc = errorRet.getResultDesc();
								certStatCallBack
										.updateCertStatusCallBack(errorRet);
								CertLog
										.record(
												appName,
												containerName,
												logTag,
												operationType,
												2,
												failureCode, failureDesc);

							}

							@Override
							public void getSuccessResult(
									NetResultVo netResultVo) {
								// Only for status 10, the container is deleted through
								// appHandle, and then its database record is removed. A
								// failed deletion is reported and logged as an unknown error.
								if (finalStatus == 10) {
									int deleteRet = deviceApi
											.deleteContainer(appHandle,
													containerName);

									if (deleteRet == 0) {
										Logger.e(
												"-----删除数据库结果----->>",
												"..." + certDao.deleteContainer(
														appName, containerName));

										result
												.setResultCode(ResultCodeConstant.SAR_OK
														.getResultCode());
										result
												.setResultDesc(ResultCodeConstant.SAR_OK
														.getResultDesc());
										certStatCallBack
												.updateCertStatusCallBack(result);

									} else {
										result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
										result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
										certStatCallBack.updateCertStatusCallBack(result);
										CertLog.record(appName, containerName, logTag, operationType, 2,
												Integer.toString(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode(), 16),
												ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
										return;
									}

								} else {
									result
											.setResultCode(ResultCodeConstant.SAR_OK
													.getResultCode());
									result
											.setResultDesc(ResultCodeConstant.SAR_OK
													.getResultDesc());
									certStatCallBack
											.updateCertStatusCallBack(result);
								}
								CertLog
										.record(
												appName,
												containerName,
												logTag,
												operationType,
												1,
												Integer
														.toString(
																ResultCodeConstant.SAR_OK
																		.getResultCode(),
																16),
												ResultCodeConstant.SAR_OK
														.getResultDesc());
							}
						});

			} else { // 导出证书失败

				result.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR
						.getResultCode());
				result.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR
						.getResultDesc());
				certStatCallBack.updateCertStatusCallBack(result);

				CertLog
						.record(
								appName,
								containerName,
								logTag,
								operationType,
								2,
								Integer
										.toString(
												ResultCodeConstant.SAR_UNKNOWN_ERR
														.getResultCode(),
												16),
								ResultCodeConstant.SAR_UNKNOWN_ERR
										.getResultDesc());

			}

		} else {

			resultVo.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST
					.getResultCode());
			resultVo.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST
					.getResultDesc());
			certStatCallBack.updateCertStatusCallBack(resultVo);

			CertLog
					.record(
							appName,
							containerName,
							logTag,
							operationType,
							2,
							Integer
									.toString(
											ResultCodeConstant.SAR_CERT_NOT_EXIST
													.getResultCode(), 16),
							ResultCodeConstant.SAR_CERT_NOT_EXIST
									.getResultDesc());
		}

	}

	/**
	 * 功能描述：初始化上下文
	 * @param context 上下文
	 */
	@Override
	public void init(Context context) {
		// This context is used later for the network checks in the update methods, so init must
		// run before them.
		this.context = context;

		// The device info store is taken from the shared SDK singleton rather than created per
		// handler.
		this.pinManager = SofSingleton.getInstance().getDeviceInfoStore();

	}

	@Override
	public void checkWhiteList(Context context,
			final CheckWhiteListCallBack checkWhiteListCallBack) {

		whiteListInfo = new WhiteListInfo();

		// The callback is handed to the activity through a static field, so the activity can
		// report to the same caller. A later call overwrites it.
		CheckWhiteListActivity.checkWhiteListCallBack = checkWhiteListCallBack;

		certStore.showPhoneInput(context, new WhiteListPhoneCallBack() {

			@Override
			public void whiteListPhoneCallBack(final Context context,

			WhiteListInfo whiteListInfo) {

				// The countdown starts before the code request is sent, so it runs even when
				// sending fails.
				CheckWhiteListActivity.startCountDown();

				final String phone = whiteListInfo.getPhone();

				netClient.sendVerificationCode(userCode, phone, new NetResultCallBack() {
					@Override
					public void getFailureResult(NetResultVo netResultVo) {
						ResultVo errorRet = NetResultConstant
								.transferSOFResultVo(netResultVo);
						checkWhiteListCallBack.checkWhiteListCallBack(errorRet);

					}

					@Override
					public void getSuccessResult(NetResultVo netResultVo) {
						// The code input field takes focus only after the server confirms the code
						// was sent.
						CheckWhiteListActivity.edit_auth
								.setFocusableInTouchMode(true);

						CheckWhiteListActivity.edit_auth.setFocusable(true);

						CheckWhiteListActivity.edit_auth.requestFocus();

						certStore.showVerificationCodeInput(context,
								new VertificationCodeBack() {

									@Override
									public void vertificationCodeBack(
											final Context context,

											WhiteListInfo whiteListInfo) {
										final String auth = whiteListInfo
												.getAuth();
										// The phone number captured in the first step is reused
										// here, so the code is checked against the same number it
										// was sent to.
										netClient.checkVerificationCode(userCode, phone, auth,
												new NetResultCallBack() {
													@Override
													public void getFailureResult(
															NetResultVo codeCheckResult) {
														ResultVo errorRet = NetResultConstant
																.transferSOFResultVo(codeCheckResult);
														checkWhiteListCallBack
																.checkWhiteListCallBack(errorRet);

													}

													@Override
													public void getSuccessResult(
															NetResultVo codeCheckResult) {
														ResultVo checkWhiteList = new ResultVo();

														// Only a check mark equal to ADOPT counts as
														// passing, and only then is the activity closed. Any
														// other mark is reported as SAR_USER_ID_ILLEGAL and
														// leaves the activity open.
														if (codeCheckResult
																.getCheckMark()
																.equals(
																		ParamConstant.ADOPT)) {

															checkWhiteList
																	.setResultCode(ResultCodeConstant.SAR_OK
																			.getResultCode());
															checkWhiteList
																	.setResultDesc(ResultCodeConstant.SAR_OK
																			.getResultDesc());

															CheckWhiteListActivity
																	.closeActivity();

														} else {

															checkWhiteList
																	.setResultCode(ResultCodeConstant.SAR_USER_ID_ILLEGAL
																			.getResultCode());
															checkWhiteList
																	.setResultDesc(ResultCodeConstant.SAR_USER_ID_ILLEGAL
																			.getResultDesc());

														}

														checkWhiteListCallBack
																.checkWhiteListCallBack(checkWhiteList);
													}

												});
									}
								});
					}
				});
			}
		});
	}

    @Override
    public void applyEnterpriseCert(Enterprise enterprise, int certType,
			String algType,
			ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
		this.certType = certType;
		operationType = OperationConstant.APPLY_ENTERPRISE_CERT;
		this.enterprise = enterprise;
		this.algType = algType;
        // The user is cleared so that stale user data from an earlier call cannot mix into an
        // enterprise application.
        this.user = null;
		// The constant goes in the pin slot, while the WithPin variants pass the caller's pin.
		// Only the enterprise callback is given, and the user slot stays null.
		dispatchApply(enterprise, null, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE,
				applyEnterpriseCertCallBack, null);
	}

	@Override
	public void genEnterpriseCSR(Enterprise enterprise,
			GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
		genEnterpriseCsr(enterprise, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE,
				genEnterpriseCSRCallBack);
	}

    @Override
    public void applyEnterpriseCertWithPin(Enterprise enterprise, String pin,
			int certType, String algType, ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack) {
		this.certType=certType;
		operationType = OperationConstant.APPLY_ENTERPRISE_CERT;
		this.enterprise = enterprise;
		this.algType=algType;
        this.user = null;
		dispatchApply(enterprise,null,pin, applyEnterpriseCertCallBack, null);

	}

	@Override
	public void genEnterpriseCSRWithPin(Enterprise enterprise, String pin,
			GenEnterpriseCSRCallBack genEnterpriseCSRCallBack) {
		genEnterpriseCsr(enterprise, pin, genEnterpriseCSRCallBack);
	}

	@Override
	public void updateEnterpriseInfo(Enterprise enterprise,
			String certApplyNo,
			UpdateEntInfoCallBack updateEntInfoCallBack) {
		applyResult = new ApplyCertResultVo();
		// Network availability is checked before the parameters, so with no network the caller
		// gets SAR_NET_CONNECT_TIMEOUT even for invalid input.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultDesc());
			updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ent", enterprise);
		map.put("updateEntInfoCallBack", updateEntInfoCallBack);
		ResultVo resultVo = StringUtils.checkParams(map);
		if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK
				.getResultCode()) {
			this.enterprise = enterprise;
			operationType = OperationConstant.UPDATE_ENTERPRISE_INFO;
			// false selects the enterprise path of updateCertInfo, and only the enterprise
			// callback is passed.
			updateCertInfo(false, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, null,updateEntInfoCallBack);
		} else {
			applyResult.setResultCode(resultVo.getResultCode());
			applyResult.setResultDesc(resultVo.getResultDesc());
			updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
			return;
		}
	}

	@Override
	public void reissueEnterpriseCert(Enterprise enterprise,
			String certApplyNo,
			String reason,
			ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack) {
		Logger.e("---补办企业--->>", "补办弹pin不缓存");
		this.operationType = OperationConstant.REISSUE_ENTERPRISE_CERT;

		reApplyCert(certApplyNo, null, enterprise,
				ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, null,
				reApplyEnterpriseCertCallBack);

	}

	@Override
	public void updateEnterpriseInfoWithPin(Enterprise enterprise,
			String pin, String certApplyNo,
			UpdateEntInfoCallBack updateEntInfoCallBack) {
		applyResult = new ApplyCertResultVo();
		if (!NetworkUtils.isNetworkAvailable(context)) {
			applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultDesc());
			updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ent", enterprise);
		map.put("pin", pin);
		map.put("updateEntInfoCallBack", updateEntInfoCallBack);
		ResultVo resultVo = StringUtils.checkParams(map);
		if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK
				.getResultCode()) {
			// The pin is stored only after validation passes, so a rejected call leaves the
			// earlier pin in place.
			this.pin = pin;
			this.enterprise = enterprise;
			operationType = OperationConstant.UPDATE_ENTERPRISE_INFO;
			updateCertInfo(false, pin, null,updateEntInfoCallBack);
		} else {
			applyResult.setResultCode(resultVo.getResultCode());
			applyResult.setResultDesc(resultVo.getResultDesc());
			updateEntInfoCallBack.updateEntInfoCallBack(applyResult);
			return;
		}
	}

	@Override
	public void reissueEnterpriseCertWithPin(Enterprise enterprise,
			String pin, String certApplyNo,
			String reason,
			ReApplyEnterpriseCertCallBack reApplyEnterpriseCertCallBack) {
		Logger.e("---补办企业--->>", "补办传pin不缓存");
		this.operationType = OperationConstant.REISSUE_ENTERPRISE_CERT;
		reApplyCert(certApplyNo, null, enterprise, pin, null,
				reApplyEnterpriseCertCallBack);

	}

    @Override
    public void applyUserCert(User user, int certType, String algType,
                              ApplyUserCertCallBack applyUserCertCallBack) {
        // A null user throws NullPointerException here, before any field is changed.
        user.toString();
        this.user = user;
        // The enterprise is cleared so that only the user data reaches dispatchApply.
        this.enterprise = null;
        this.certType = certType;
        this.algType = algType;
        operationType = OperationConstant.APPLY_USER_CERT;
        dispatchApply(null, user, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, null, applyUserCertCallBack);
    }

	@Override
	public void genUserCSR(User user, GenUserCSRCallBack genUserCSRCallBack) {
		generateUserCsr(user, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, genUserCSRCallBack);
	}

	@Override
	public void applyUserCertWithPin(User user, String pin, int certType,
			String algType,
			ApplyUserCertCallBack applyUserCertCallBack) {
		this.user = user;
		this.enterprise = null;
		this.certType = certType;
		this.algType = algType;
		operationType = OperationConstant.APPLY_USER_CERT;
		dispatchApply(null, user, pin, null, applyUserCertCallBack);

	}

	@Override
	public void genUserCSRWithPin(User user, String pin,
			GenUserCSRCallBack genUserCSRCallBack) {
		generateUserCsr(user, pin, genUserCSRCallBack);
	}

    @Override
    public void updateUserInfo(User user, String certApplyNo, UpdateUserInfoCallBack updateUserInfoCallBack) {
        applyResult = new ApplyCertResultVo();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
            applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());
            updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user", user);
        map.put("updateUserInfoCallBack", updateUserInfoCallBack);
        ResultVo resultVo = StringUtils.checkParams(map);
        if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            this.user = user;
            operationType = OperationConstant.UPDATE_USER_INFO;
            // true selects the user path of updateCertInfo, and the user callback goes in the
            // first callback slot.
            updateCertInfo(true, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE, updateUserInfoCallBack, null);
        } else {
            applyResult.setResultCode(resultVo.getResultCode());
            applyResult.setResultDesc(resultVo.getResultDesc());
            updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
            return;
        }
    }

	@Override
	public void reissueUserCert(User user, String certApplyNo,
			String reason,
			ReApplyUserCertCallBack reApplyUserCertCallBack) {
		Logger.e("---补办个人--->>", "补办弹pin不缓存");
		this.operationType = OperationConstant.REISSUE_USER_CERT;
		// The user callback fills the first callback slot and the enterprise slot stays null. The
		// enterprise reissue methods do the reverse.
		reApplyCert(certApplyNo, user, null, ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE,
				reApplyUserCertCallBack, null);

	}

	@Override
	public void updateUserInfoWithPin(User user,
									  String pin, String certApplyNo,
									  UpdateUserInfoCallBack updateUserInfoCallBack) {
		applyResult = new ApplyCertResultVo();
		if (!NetworkUtils.isNetworkAvailable(context)) {
			applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultCode());
			applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT
					.getResultDesc());
			updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user", user);
		map.put("pin", pin);
		map.put("updateUserInfoCallBack", updateUserInfoCallBack);
		ResultVo resultVo = StringUtils.checkParams(map);
		if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK
				.getResultCode()) {
			this.pin = pin;
			this.user = user;
			operationType = OperationConstant.UPDATE_USER_INFO;
			updateCertInfo(true, pin, updateUserInfoCallBack, null);
		} else {
			applyResult.setResultCode(resultVo.getResultCode());
			applyResult.setResultDesc(resultVo.getResultDesc());
			updateUserInfoCallBack.updateUserInfoCallBack(applyResult);
			return;
		}
	}

	@Override
	public void reissueUserCertWithPin(User user, String pin,
			String certApplyNo, String reason,
			ReApplyUserCertCallBack reApplyUserCertCallBack) {
		Logger.e("------>>", "补办传pin不缓存");
		this.operationType = OperationConstant.REISSUE_USER_CERT;
		reApplyCert(certApplyNo, user, null, pin,
				reApplyUserCertCallBack, null);

	}

	/**
	 * 功能描述：设置容器句柄
	 * @param appHandle 容器handle
	 */
	@Override
	public void setContainerId(Long appHandle) {
		// This handle is the one deleteContainer uses when a status update resolves to 10.
		this.appHandle = appHandle;

	}

	public void reApplyCert(String applyNo, User user,
			Enterprise enterprise, String pin,
			ReApplyUserCertCallBack userCertCallBack,
			ReApplyEnterpriseCertCallBack entCertCallBack) {
        // asyName holds the algorithm name for asyAlgName; saveCert compares it to "RSA".
        asyName = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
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
            CertLog.record(appName, containerName, logTag, operationType, 2,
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
			    			CertLog.record(appName, containerName, logTag, operationType, 2,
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
	public void setBaseParams(String appName, String userCode, String logTag, Long appHandle) {
		this.appName = appName;
		this.userCode = userCode;
		this.logTag = logTag;
		this.appHandle = appHandle;
	}

	@Override
	public void setApplyParams(String deviceId, String userCode, String logTag, String certApplyNo, String businessType, String appName,
							   Long appHandle, String containerName, Long containerHandle, String asyAlgName, int keyType, boolean isDoubleCert) {
    	this.deviceId = deviceId;
    	this.userCode = userCode;
        this.logTag = logTag;
        this.certApplyNo = certApplyNo;
        this.businessType = businessType;
        this.appName = appName;
        this.appHandle = appHandle;
        this.containerName = containerName;
        this.containerHandle = containerHandle;
        this.asyAlgName = asyAlgName;
        this.keyType = keyType;
        this.doubleCert = isDoubleCert;
        // A double certificate gives 2 and a single certificate gives 1, in line with the keyUsage
        // field comment.
        this.keyUsage = isDoubleCert ? 2 : 1;
        // appHandle must be non-null, because unboxing with longValue() throws
        // NullPointerException on null. pinManager must already be set.
        pinManager.setupSession(appHandle.longValue(), appName, logTag, asyAlgName, containerName);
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
                	verifyPinAndUpdateCertInfo(isUserInfo, pin, certNo, certChangeFlag, userCallBack, enCallBack);

    		}else if (certChangeFlag == ParamConstant.DELAY_CERT) {
    			// 延期数据未返回
    			applyResult.setResultCode(ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultCode());
    			applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_DELAY_OPR_NOT_UNFIN.getResultDesc());
    			CertLog.record(appName, containerName, logTag, operationType, 2,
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
    				CertLog.record(appName, containerName, logTag, operationType, 2,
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
    			CertLog.record(appName, containerName, logTag, operationType, 2,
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
			CertLog.record(appName, containerName, logTag, operationType, 2,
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
		
        asyName = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
        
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
        
		ResultVo resultVo =  StringUtils.checkParams(params);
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
			if (!doubleCert) {
				byte[] certc = null;
		        try {
					certc = Base64Util.decode(signCert);
				} catch (Exception e) {
					Logger.e("---内部保存证书--单证书-->>", "--->>>签名证书解析base64出错");
    			ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultCode();
    			ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultDesc();
        		CertLog.record(appName, containerName, logTag, operationType, 2,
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
	        		CertLog.record(appName, containerName, logTag, operationType, 2,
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
		        // The encryption key is imported into containerHandle before the certificates.
		        // The certificates are imported only when the key import returns 0.
		        if (ENC_P7.equals(encKeyType)) {
		            try {
			        	Logger.e("---外部保存证书接口--->>>", "内部保存证书子流程，非对称算法："+ AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName)+ "---对称算法"+ symmAlg+ "--containerHandle:"+ containerHandle);
						resFlag = deviceApi.importEncKeyPair(containerHandle, userPin, encCertc, encCertc.length, encKeyStruct, encKeyStruct.length, symmAlg);
			            Logger.e("---外部保存证书接口--->>>", "内部保存证书子流程，导入加密密钥结果："+resFlag);
		            }catch (Exception e) {
						Logger.e("---内部保存证书--->>", "秘钥保护结构体解base64出错");
		    			ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultCode();
		    			ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_SAVE_FAILED.getResultDesc();
		        		CertLog.record(appName, containerName, logTag, operationType, 2,
		        					Integer.toString(ProcessCode.resultCode, 16), "解析base64失败");
					}
		        }else if (ENC_GM.equals(encKeyType)) {
		        	if (asyName.equals("RSA")) {
		        		resFlag = -1;
					}else {
			            Logger.e("---申请证书--->>>", "内部保存证书子流程，导入加密密钥，容器句柄+PIN："+ containerHandle);
			            resFlag = deviceApi.importEncKey(containerHandle, userPin, encKeyStruct, encKeyStruct.length);
			            Logger.e("---申请证书--->>>", "内部保存证书子流程，导入加密密钥结果："+resFlag);
					}
		        }
	        }else {
	        	resFlag = 0;
	        }
	        
	        if (resFlag == 0) {
	        	boolean resSign = importCertificates("doubleCert", signCertc, encCertc);
	            if (resSign) {
		            // updateCertInfo runs inside this log argument. It marks the container as
		            // holding a certificate, so removing the log call would also drop the state
		            // update.
		            Logger.e("---申请证书--->>>", "内部保存证书子流程，保存证书结果：" + certDao.updateCertInfo(appName, containerName, 0L, 1, ""));
	    			ProcessCode.resultCode = ResultCodeConstant.SAR_OK.getResultCode();
	    			ProcessCode.resultDesc = ResultCodeConstant.SAR_OK.getResultDesc();
	        		CertLog.record(appName, containerName, logTag, operationType, 1,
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
		// Set before exporting so that log entries written by exportEncryptCert carry this operation.
		operationType = OperationConstant.EXPORT_SIGNATURE_CERT;
		return exportEncryptCert(true);
	}

	/** The application's PIN goes with the key (and its cached hash): the next apply asks for a new one, as a first apply does. */
	@Override
	public boolean deleteContainer() {
		certDao.cacheContainerPin(appName, null);
		return deviceApi.deleteContainer(appHandle, containerName) == SecureResultConstant.SAR_OK.getResultCode()
				&& certDao.deleteContainer(appName, containerName) && certDao.updatePinState(appName, 0);
	}

	@Override
	public PinResultVo modifyPin(String oldPin, String newPin) {
		ContainerInfo containerInfo = certDao.getContainerInfo(appName, containerName);
		return pinManager.modifyPin(appName, appHandle, containerName, asyAlgName,
				containerInfo == null ? null : containerInfo.getThresholdNo(), oldPin, newPin);
	}

	@Override
	public void updateCertWithoutPinCache(int isUpdateKey, String pin,
			final UpdateCertCallBack userCallBack) {
		// Unlike other update paths, the PIN type passed here does not use the cached PIN.
		operationType = OperationConstant.UPDATE_CERT;
		// 无缓存PIN
		doUpdateCert(isUpdateKey, ParamConstant.PIN_TYPE_WITHOUT_CACHE, userCallBack);
	}

    /**
     * 显示加载动画
     */
    public void showLoading(Context context){
        processDialog.showRoundProcessDialogloading(context);
    }

    @Override
    public void applyEnterpriseCert2(Enterprise ent, int certType, String algType, ApplyEnterpriseCertCallBack cb) {
        this.certType=certType;
        operationType=OperationConstant.APPLY_ENTERPRISE_CERT;
        this.enterprise=ent;
        this.algType=algType;
        // The handler is reused across calls, so clear the user left by an earlier call. Only the
        // enterprise should be seen by the later steps.
        this.user=null;
        dispatchApply(ent, null, ParamConstant.PIN_TYPE_WITHOUT_CACHE, cb, null);
    }



    /**
     * 生成企业证书请求
     * @param ent 申请企业证书时的企业信息
     * @param cb 生成企业证书请求回调对象
     */
    @Override
    public void genEnterpriseCsr(Enterprise ent,GenEnterpriseCSRCallBack cb){
        // 生成p10请求
        genEnterpriseCsr(ent,ParamConstant.PIN_TYPE_WITHOUT_CACHE,cb);

    }



    @Override
    public void updateEnterpriseInfo2(Enterprise ent, String algType, UpdateEntInfoCallBack cb) {
        applyResult=new ApplyCertResultVo();
        // Without a network the callback runs at once with SAR_NET_CONNECT_TIMEOUT, and no
        // parameter check or update is attempted.
        if(!NetworkUtils.isNetworkAvailable(context)){
            applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
            applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());

            cb.updateEntInfoCallBack(applyResult);
            return;
        }

        Logger.e("--------->","进入了变更企业证书用户信息");

        Map<String,Object> map=new HashMap<String, Object>();
        map.put("ent",ent);
        map.put("updateEntInfoCallBack", cb);
        // Each value is checked under its given key name. Only SAR_OK continues to the update.
        ResultVo vo=StringUtils.checkParams(map);
        if(vo.getResultCode()== ResultCodeConstant.SAR_OK.getResultCode()){
            this.enterprise=ent;
            this.operationType= OperationConstant.UPDATE_ENTERPRISE_INFO;
            // The enterprise path passes false with its callback in the last slot. The user path
            // passes true with its callback in the third slot.
            this.updateCertInfo(false, ParamConstant.PIN_TYPE_WITHOUT_CACHE, null, cb);
        }
        else{
            applyResult.setResultCode(vo.getResultCode());
            applyResult.setResultDesc(vo.getResultDesc());
            cb.updateEntInfoCallBack(applyResult);
        }
    }



    @Override
    public void reissueEnterpriseCert2(Enterprise enterprise, String algType,
                                      String certApplyNo, ReApplyEnterpriseCertCallBack cb) {
        Logger.e("---补办企业--->>","补办弹pin缓存");

        this.operationType=OperationConstant.REISSUE_ENTERPRISE_CERT;
        this.reApplyCert(certApplyNo, null, enterprise, ParamConstant.PIN_TYPE_WITHOUT_CACHE, null, cb);
    }


    @Override
    public void applyUserCert2(User user, int certType, String algType,
                              ApplyUserCertCallBack cb
    ) {
        this.user=user;
        // Clear any enterprise left by an earlier call so the later steps see only this user.
        this.enterprise=null;
        this.certType=certType;
        this.algType=algType;
        this.operationType=OperationConstant.APPLY_USER_CERT;

        Logger.e("-------申请证书流程------->","进入弹pin缓存");
        dispatchApply(null, user,  ParamConstant.PIN_TYPE_WITHOUT_CACHE, null, cb);
    }

    /**
     * @param user 用户信息
     * @param cb   生成用户证书请求回调对象
     */
    @Override
    public void genUserCsr(User user, GenUserCSRCallBack cb) {
        // 生成p10请求
        generateUserCsr(user, ParamConstant.PIN_TYPE_WITHOUT_CACHE, cb);
    }




    @Override
    public void updateUserInfo2(User user,String algType,
                               UpdateUserInfoCallBack cb) {
        applyResult=new ApplyCertResultVo();
        // applyResult is created fresh on each call, so an earlier result never leaks into this
        // callback.
        if(!NetworkUtils.isNetworkAvailable(context)){

            applyResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
            applyResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());

            cb.updateUserInfoCallBack(applyResult);
            return;
        }
        Map<String,Object> map=new HashMap<String, Object>();
        map.put("user", user);
        map.put("updateUserInfoCallBack", cb);
        ResultVo vo=StringUtils.checkParams(map);
        if(vo.getResultCode()== ResultCodeConstant.SAR_OK.getResultCode()){
            this.user=user;
            this.operationType= OperationConstant.UPDATE_USER_INFO;
            // true with the callback in the third slot marks the user path. The enterprise path
            // passes false.
            this.updateCertInfo(true, ParamConstant.PIN_TYPE_WITHOUT_CACHE, cb, null);

        }
        else{
            applyResult.setResultCode(vo.getResultCode());
            applyResult.setResultDesc(vo.getResultDesc());
            cb.updateUserInfoCallBack(applyResult);
        }
    }


    @Override
    public void reissueUserCert2(User user, String algType,String certApplyNo,
                                ReApplyUserCertCallBack cb){
        Logger.e("------>>","补办弹pin缓存");
        this.operationType=OperationConstant.REISSUE_USER_CERT;
        this.reApplyCert(certApplyNo, user, null, ParamConstant.PIN_TYPE_WITHOUT_CACHE, cb, null);
    }



    @Override
    public List<UserCert> getAllUserList() {
        List<UserCert> list=new ArrayList<UserCert>();
        /**1.未初始化时先进行设备认证**/
        if(!BaseSofImpl.initialized){
            DeviceInfo deviceInfo=new DeviceInfo(context);
            String deviceId=deviceInfo.getDeviceId();
            String devicePasswd=deviceInfo.getDevicePassword();
            String taIdentity= deviceInfo.getTaIdentity();

            int deviceResultCode=deviceApi.authDevice(devicePasswd, deviceId, taIdentity);
            if(deviceResultCode!= SecureResultConstant.SAR_OK.getResultCode()){
                ProcessCode.resultCode=ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode();
                ProcessCode.resultDesc=ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc();
                return null;
            }
        }

        int ret=0;
        /**2.获取应用名数组，然后循环查询用户证书，返回证书集合**/
        String[] appNames=new String[50];//应用名数组
        /**2.1获取应用名数组**/
        ret=deviceApi.enumApplication(appNames);
        // Every result also goes into the static ProcessCode fields. Callers must read them to
        // tell failure from "no certificate", because both return null.
        if(ret!=0){
            ProcessCode.resultCode=ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode();
            ProcessCode.resultDesc=ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc();
            return null;
        }
        String appName=null;
        String containerName=null;
        String[] containerNames=null;//容器名数组
        CertInfo certInfo=null;
        byte[] certInfoBytes=null;
        Logger.e("---获取所有用户证书列表--->>>", "---应用名数组--->>>" + Arrays.toString(appNames));
        /**2.2循环查询用户证书，返回证书集合**/
        for (int i = 0; i < appNames.length; i++) {//遍历应用名数组
            appName=appNames[i];//应用名
            // Names are read in order until the first empty entry, and at most 50 applications are
            // seen. Entries after a gap are ignored.
            if(StringUtils.isEmpty(appName))break;

            /**2.2.1根据应用名打开应用拿到应用句柄**/
            int resultCode=0;
            Long applicationHandle=287L;//应用句柄
            resultCode=deviceApi.openApplication(appName, applicationHandle);
            // An application that fails to open is skipped. This does not fail the whole listing.
            if(resultCode!=0)continue;
            /**2.2.2根据应用句柄枚举应用下的容器名集合**/
            containerNames=new String[50];//容器名数组
            resultCode=deviceApi.enumContainer(applicationHandle, containerNames);
            UserCert userCert;
            userCert=new UserCert();
            int certNum=0;
            if(resultCode==0){
                Logger.e("---获取所有用户证书列表--->>>", "---容器名数组--->>>" + Arrays.toString(containerNames));
                List<CertInfo> certInfos=new ArrayList<CertInfo>();
                for (int j = 0; j < containerNames.length; j++) {
                    containerName=containerNames[j];//容器名
                    //当前容器的名称是为空，直接跳出循环
                    if(StringUtils.isEmpty(containerName))break;
                    ContainerInfo containerInfo=certDao.getContainerInfo(appName, containerName);//获取容器信息
                    //当前容器没有导入证书，继续枚举下一个容器
                    if(containerInfo.getIsCertImport()!=1)continue;

                    Long certHandle=293L;//容器句柄
                    //打开容器，成功则读取证书
                    resultCode=deviceApi.openContainer(applicationHandle, containerName, certHandle);
                    if(resultCode!=0) {
                        continue;
                    }
                    //取出容器中证书
                    byte[]  certBuf=new byte[2000];//证书原文buffer
                    Integer certBufLen=278;
                    resultCode=deviceApi.exportCert(certHandle, true, certBuf, certBufLen);
                    if(resultCode==0){//枚举获取证书成功
                        certNum++;
                        certInfoBytes=new byte[certBufLen];
                        // Trims the 2000-byte buffer to the reported length so the parser gets
                        // only the certificate bytes.
                        System.arraycopy(certBuf, 0, certInfoBytes, 0, certBufLen);
                        certInfo=certParser.parseCert(certInfoBytes);
                        // The business number comes from the local container record, not from the
                        // certificate.
                        certInfo.setBusinessNO(containerInfo.getCertApplyNo());
                        certInfos.add(certInfo);
                    }
                }
                userCert.setCertList(certInfos);
            }
            // An application whose containers gave no exported certificate is left out of the
            // result entirely.
            if(certNum>0){

                AppInfo appInfo=certDao.getAppInfo(appName);
                String businessUserName=appInfo.getBusinessUserName();
                String businessNO=appInfo.getBusinessNo();
                userCert.setBusinessNO(businessNO);
                userCert.setBusinessUserName(businessUserName);
                list.add(userCert);
            }
        }
        // An empty result returns null rather than an empty list, with SAR_CERT_NOT_EXIST.
        if(list.size()>0){

            ProcessCode.resultCode=ResultCodeConstant.SAR_OK.getResultCode();
            ProcessCode.resultDesc=ResultCodeConstant.SAR_OK.getResultDesc();
            return list;
        }

        ProcessCode.resultCode=ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode();
        ProcessCode.resultDesc=ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc();
        return null;
    }

    @Override
    public UserCert getUserList() {
        /**1.未初始化则返回未初始化错误**/
        int ret=0;
        UserCert userCert=null;
        /**2.枚举容器名数组，然后循环读取证书，返回证书集合**/
        String[] containerNames=new String[20];//容器名数组
        String containerName;//容器名
        List<CertInfo> list=new ArrayList<CertInfo>();
        CertInfo certInfo=null;
        byte[] certInfoBytes;
        // Unlike getAllUserList, this does no device authentication. It needs prior initialization
        // and uses the already opened appHandle and the appName field.
        if(BaseSofImpl.initialized){
            Logger.e("---获取用户证书-->>", "--应用句柄-->>" + appHandle);
            ret=deviceApi.enumContainer(appHandle, containerNames);

            Logger.e("---获取用户证书-->>","--枚举容器结果码-->>"+ret);
            if(ret==0){
                Logger.e("---获取用户证书-->>", "--容器名数组-->>" + Arrays.toString(containerNames));
                Logger.e("---获取用户证书-->>","--容器名-->>"+this.containerName);
                int certNum=0;
                for (int j = 0; j < containerNames.length; j++){
                    containerName=containerNames[j];//容器名
                    //当前容器的名称是为空，直接跳出循环
                    if(StringUtils.isEmpty(containerName))break;
                    Long certHandle=271L;//容器句柄
                    //打开容器，成功则读取证书
                    ret=deviceApi.openContainer(appHandle, containerName, certHandle);
                    Logger.e("---获取用户证书-->>","--打开容器结果码-->>"+ret+"--容器句柄-->>"+certHandle);
                    if(ret!=0) {
                        continue;
                    }
                    //取出容器中证书
                    byte[]  certBuf=new byte[2000];//证书原文buffer
                    Integer certBufLen=239;
                    ret=deviceApi.exportCert(certHandle, true, certBuf, certBufLen);
                    Logger.e("---获取用户证书-->>","--导出证书结果码-->>"+ret);
                    if(ret==0){//枚举获取证书成功
                        certNum++;
                        certInfoBytes=new byte[certBufLen];
                        System.arraycopy(certBuf, 0, certInfoBytes, 0, certBufLen);
                        certInfo=certParser.parseCert(certInfoBytes);
                        Logger.e("---获取用户证书-->>","--应用名-->>"+appName+"--容器名-->>"+containerName);


                        // Looked up by the appName field, not by a name read from the device.
                        ContainerInfo containerInfo = certDao.getContainerInfo(appName, containerName);//获取容器信息
                        certInfo.setBusinessNO(containerInfo.getCertApplyNo());
                        list.add(certInfo);
                    }
                }

                if(certNum>0){
                    AppInfo appInfo=certDao.getAppInfo(appName);
                    String businessNO=appInfo.getBusinessNo();
                    String businessUserName=appInfo.getBusinessUserName();
                    userCert=new UserCert();
                    userCert.setBusinessNO(businessNO);
                    userCert.setBusinessUserName(businessUserName);
                    userCert.setCertList(list);
                    ProcessCode.resultCode=ResultCodeConstant.SAR_OK.getResultCode();
                    ProcessCode.resultDesc=ResultCodeConstant.SAR_OK.getResultDesc();
                    return userCert;
                }
                // The result is null when nothing could be exported, marked SAR_CERT_NOT_EXIST.
                ProcessCode.resultCode=ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode();
                ProcessCode.resultDesc=ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc();
                return userCert;
            }
        }
        else{
            ProcessCode.resultCode=ResultCodeConstant.SAR_NOT_INITIALIZE.getResultCode();
            ProcessCode.resultDesc=ResultCodeConstant.SAR_NOT_INITIALIZE.getResultDesc();
        }

        return null;
    }

    @Override
    public void finalize() {
    }

    /**
     * Generates the key pair off the UI thread, then on the UI thread hands the result code to the
     * step chosen by action. The handler fields it reads, such as containerHandle and keyType,
     * must be set before execute.
     */
    private class CertTask extends AsyncTask{
        private ApplyEnterpriseCertCallBack applyEnterpriseCallback;
        private ApplyUserCertCallBack applyUserCallback;
        private GenUserCSRCallBack genUserCallback;
        private GenEnterpriseCSRCallBack genEnterpriseCallback;
        private String action;
        private String algorithm;
        private String pinCode;
        private String pinType;
        private String subject;
        /**
         * The same 300-byte buffer and length are passed to key generation and then to the result
         * handler, so both steps work on one public key buffer.
         */
        byte[] pubKeyBuf=new byte[300];
        Integer pubKeyLen=300;
        private UpdateCertCallBack updateCallback;

        public CertTask(String action, String algorithm,String pinCode,String pinType,
                        String subject){
            this.action=action;
            this.algorithm=algorithm;
            this.pinCode=pinCode;
            this.pinType=pinType;
            this.subject=subject;
        }

        /**
         * Returns the device result code, 0 meaning success. Any algorithm other than RSA or SM2
         * returns -1 without touching the device. As a side effect, asyAlgType is set to 1 for RSA
         * and 2 for SM2, and later steps may read it.
         */
        protected Integer genKeyPair(Void... params) {
            int ret=-1;
            if("RSA".equals(algorithm)){
                asyAlgType=1;
                // Only the RSA call takes the int field keyType.
                ret=deviceApi.genRsaKeyPair(containerHandle, pinCode, keyType, pubKeyBuf, pubKeyLen);
            }else if("SM2".equals(algorithm)){

                asyAlgType=2;
                ret=deviceApi.genSm2KeyPair(containerHandle, pinCode, pubKeyBuf, pubKeyLen);

                Logger.e("---genKeyPair0-->>", "密钥对：" + ret);

                Logger.e("---genKeyPair1-->>", "密钥对：" + String.valueOf(containerHandle));
                Logger.e("---genKeyPair2-->>", "密钥对：" + pinCode);
                Logger.e("---genKeyPair3-->>", "密钥对：" + pubKeyBuf);
                Logger.e("---genKeyPair4-->>", "密钥对：" + pubKeyLen);
            }else{
                ret=-1;
            }
            return ret;
        }

        public void setApplyCallbacks(ApplyEnterpriseCertCallBack applyEnterpriseCallback,
                                      ApplyUserCertCallBack applyUserCallback){
            this.applyEnterpriseCallback=applyEnterpriseCallback;
            this.applyUserCallback=applyUserCallback;
        }

        public void setCsrCallbacks(GenEnterpriseCSRCallBack genEnterpriseCallback,
                                    GenUserCSRCallBack genUserCallback){
            this.genEnterpriseCallback=genEnterpriseCallback;
            this.genUserCallback=genUserCallback;
        }

        public void setUpdateCallback(UpdateCertCallBack updateCallback){
            this.updateCallback=updateCallback;
        }

        /**
         * action must be exactly APPLY_CERT, GEN_CSR or UPDATE_CERT. Any other value matches no
         * branch, so no callback is ever called.
         */
        protected void dispatchResult(Integer result) {
            if ("APPLY_CERT".equals(action)) {//申请证书
                applyCert(result.intValue(), pinCode, pinType, pubKeyBuf, pubKeyLen, applyEnterpriseCallback, applyUserCallback);
            } else if ("GEN_CSR".equals(action)) {//生成证书请求
                requestGenCsr(result.intValue(), subject, pinCode, pinType, "", pubKeyBuf, pubKeyLen, genUserCallback, genEnterpriseCallback);
            } else if ("UPDATE_CERT".equals(action)) {//更新证书
                saveUpdatedCert(result.intValue(), pinCode, pinType, pubKeyBuf, pubKeyLen.intValue(), updateCallback);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            return genKeyPair();
        }

        @Override
        protected void onPostExecute(Object result) {
            dispatchResult((Integer)result);
        }
    }

}
