package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.activity.RoundProcessDialog;
import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ProcessCode;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.core.component.SofComponents;
import com.renlelio.mkey.sof.core.component.provider.SofSingleton;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.core.support.impl.CertDao;
import com.renlelio.mkey.sof.core.support.impl.CertNetClient;
import com.renlelio.mkey.sof.core.support.impl.CertParser;
import com.renlelio.mkey.sof.core.support.impl.CertStorage;
import com.renlelio.mkey.sof.core.support.impl.DeviceApi;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertDN;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.MKeyInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.WhiteListInfo;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;
import java.util.Map;

/**
 * Handler for certificate operations. Per-request values live in fields such as appName,
 * containerName, asyAlgName and userCode. The network callbacks read those fields when they run,
 * not when the request started, so they must not change while a request is in flight.
 */
public class CertApplyHandler implements CertApi {

    private Context context;

    private DeviceInfoStore pinManager;

    private DeviceApi deviceApi;

    private User user;

    private User backupUser;

    private Enterprise enterprise;

    private GenCSRResultVo csrResult;

    private String pin;

    private ApplyCertResultVo applyResult;

    private ApplyCertResultVo applyResult2;

    private int certTypeFlag;

    private long certNo = -1;

    private String publicKey = "";

    private Long deviceHandle;

    private String keyPassword;

    private String logTag;

    private String userCode;

    private String deviceId;

    private String appName;

    private String containerName;

    private String extInfo;

    private CertDao certDao;

    private CertStorage certStore;

    private CertParser certParser;

    private CertNetClient netClient;

    private byte[] encCertBytes = null;

    private byte[] keyBlob = null;

    private int certType;

    private int operationType;

    private String businessType;

    private int asyAlgType;

    private String asyAlgName;

    private String asyAlgName2;

    private String algType;

    private boolean cacheSkipFlag = false;

    private String failureCode;

    private String failureDesc;

    private int keyUsage;

    private int keyType;

    private boolean doubleCert;

    private Long containerHandle;

    private Long containerHandle2;

    /**
     * Static, so every handler instance shares this one dialog.
     */
    private static RoundProcessDialog processDialog = new RoundProcessDialog();

    private WhiteListInfo whiteListInfo;

    public CertApplyHandler(Context context) {
        super();
        this.context = context;
        SofComponents components = SofSingleton.getInstance();
        // Components are initialized before any collaborator is fetched from them.
        components.initialize();

        this.deviceApi = components.getDeviceApi();
        this.pinManager = components.getDeviceInfoStore();
        this.certDao = components.getCertDao();
        this.certParser = components.getCertParser();
        this.certStore = components.getCertStorage();
        this.netClient = components.getCertNetClient();
        components.getCertStorage();
    }

    /**
     * 按非对称算法类型调用 RSA 或 SM2/门限算法对应的设备接口，其他算法返回 1
     */
    private int invokeAsyAlgOp(Long deviceHandle, String type, byte[]in, int bitLen, int inLen,
            byte[] out, int outLen, byte[] blob, int blobLen) {
        int resultCode = 1;
        // In this class asyAlgName2 is assigned only by checkContainerStatus. If that has not run,
        // no branch matches and 1 is returned.
        if ("RSA".equals(asyAlgName2)){
            // The RSA and SM2/THRESHOLD device calls take different argument subsets.
            resultCode = deviceApi.rsaOperation(deviceHandle, type, inLen, out, outLen, blob, blobLen);
        }else if ("SM2".equals(asyAlgName2) || "THRESHOLD".equals(asyAlgName2)){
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
        asyAlgName2 = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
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

            certDnStr.subSequence(0, certDnStr.length()-1);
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
        boolean isCertExist = this.certDao.isCertExist(this.appName, this.containerName);
        Logger.e("---------加密证书流程----------->", "加密证书流程"+isCertExist);
        if (!isCertExist){
            // Each exit sets the static ProcessCode result and writes a CertLog entry: status 2 on
            // failure paths, 1 on success.
            ProcessCode.resultCode = ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode();
            ProcessCode.resultDesc = ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc();
            CertLog.record(this.appName, this.containerName, this.logTag, operationType,2, ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()+"", ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            return null;
        }
        // Exports from containerHandle2, which must already refer to an open container.
        int resultCode = this.deviceApi.exportCert(this.containerHandle2, applyCert,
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

        final GenUserCSRCallBack userCallback = genUserCSRCallBack;
        final GenEnterpriseCSRCallBack enterpriseCallback = genEnterpriseCSRCallBack;
        // resultCode 0 means the preceding key step succeeded. Any other value skips the network
        // and reports SAR_UNKNOWN_ERR.
        if (resultCode == 0){
            // The user callback takes precedence. If both callbacks are null and resultCode is 0,
            // nothing is submitted and nobody is notified.
            if (userCallback != null){
                Logger.e("---genKeyPair--->>", "user:" + user.toString());
                netClient.submitUserInfo(user, containerName, asyAlgType, deviceId,
                        appName, userCode, keyUsage, new NetResultCallBack() {
                            @Override
                            public void getSuccessResult(NetResultVo netResultVo) {
                                Logger.e("----netResultVo----->", netResultVo.getCertNo());
                                // CSR generation starts only after the server has accepted the
                                // user information.
                                generateCsr(subject, pin, pinType, thresholdNo, pubKeyBlob,
                                        pubKeyBlobLen, userCallback, enterpriseCallback);
                            }

                            @Override
                            public void getFailureResult(NetResultVo netResultVo) {
                                // Server failures are converted to SOF result codes before
                                // reaching the caller.
                                GenCSRResultVo resultVo = new GenCSRResultVo();
                                ResultVo result =  NetResultConstant.transferSOFResultVo(netResultVo);
                                resultVo.setResultCode(result.getResultCode());
                                resultVo.setResultDesc(result.getResultDesc());
                                userCallback.genUserCSRCallBack(resultVo);
                                CertLog.record(appName, containerName, logTag, operationType,2, result.getResultCode()+"", result.getResultDesc());
                            }
                        });
            }else if(enterpriseCallback != null){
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
                                        pubKeyBlobLen, userCallback, enterpriseCallback);
                            }

                            @Override
                            public void getFailureResult(NetResultVo netResultVo) {
                                GenCSRResultVo resultVo = new GenCSRResultVo();
                                ResultVo result =  NetResultConstant.transferSOFResultVo(netResultVo);
                                resultVo.setResultCode(result.getResultCode());
                                resultVo.setResultDesc(result.getResultDesc());
                                enterpriseCallback.genEnterpriseCSRCallBack(resultVo);
                                CertLog.record(appName, containerName, logTag, operationType,2, result.getResultCode()+"", result.getResultDesc());
                            }
                        });
            }

        }else {
            // csrResult must already be set here, because it is reused as the failure result. Both
            // callbacks are notified if present.
            csrResult.setResultCode(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode());
            csrResult.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
            if (userCallback != null){
                userCallback.genUserCSRCallBack(csrResult);
            }
            if (enterpriseCallback != null){
                enterpriseCallback.genEnterpriseCSRCallBack(csrResult);
            }
            CertLog.record(appName, containerName, logTag, operationType,2, ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode()+"", ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
        }
    }

    /**
     * Renewal path. It fetches update information from the server and builds a new CSR on
     * containerHandle2 from the given public key blob before extending the certificate.
     */
    private void saveUpdatedCert(final int resultCode, final String subject, final String pin,
            final byte[] blob, final int blobLen, final UpdateCertCallBack updateCertCallBack) {
        final UpdateCertCallBack callback = updateCertCallBack;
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
                            // Copied into a final local so the nested callback can read it.
                            final int parseInt = pubKeyBlobType;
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
                                        publicKey = certParser.createCsr(containerHandle2,subject,parseInt,
                                                blob, Integer.valueOf(blobLen), subjectStr,
                                                AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName),
                                                0);
                                        extendCertByNet(subject, pin, callback);
                                    }

                                    @Override
                                    public void getFailureResult(NetResultVo netResultVo) {
                                        applyResult.setResultCode(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode());
                                        applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
                                        // Both failure paths save the UPDATE_CERT flag for the
                                        // container before notifying the caller.
                                        Logger.e("---保存标识---->>", "结果"+certDao.saveFlag(appName, containerName, ParamConstant.UPDATE_CERT));
                                        callback.updateCertCallBack(applyResult);
                                        CertLog.record(appName, containerName, logTag, operationType,2,ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultCode()+"", ResultCodeConstant.SAR_CERT_UPDATE_FAILED.getResultDesc());
                                    }
                                });
                            }else {
                                publicKey = certParser.createCsr(containerHandle2,subject,Integer.parseInt(netResultVo.getPubKeyBlobType()),
                                        blob, Integer.valueOf(blobLen), null,
                                        AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName),
                                        0);
                                extendCertByNet(subject, pin, callback);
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
                            Logger.e("---保存标识---->>", "结果"+certDao.saveFlag(appName, containerName, ParamConstant.UPDATE_CERT));
                            callback.updateCertCallBack(applyResult);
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

}
