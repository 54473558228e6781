package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import android.os.AsyncTask;

import com.renlelio.mkey.sof.activity.RoundProcessDialog;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ProcessCode;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.core.sdk.impl.CertDao;
import com.renlelio.mkey.sof.core.sdk.impl.CertParser;
import com.renlelio.mkey.sof.core.sdk.impl.CertStorage;
import com.renlelio.mkey.sof.core.sdk.impl.DeviceApi;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;
import com.renlelio.mkey.sof.utils.DeviceInfo;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.NetworkUtils;
import com.renlelio.mkey.sof.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertApplyHandler implements CertApi {

    /**
     * Static, so every handler instance shows and hides the same dialog.
     */
    private static RoundProcessDialog roundProcessDialog=new RoundProcessDialog();
    private String containerName;//容器名
    private String appName;//应用名
    private String certApplyNo;
    private Long deviceHandle;
    private Long containerHandle;//应用句柄
    private Long containerHandle2;//容器句柄
    private User user;//用户对象
    private Enterprise enterprise;//企业对象
    private int keyType;//密钥类型
    private int asyAlgType;//证书算法类型，1：RSA；2：SM2
    private String algType;//算法类型
    private int certType;//证书类型
    private boolean doubleCert;
    private int operationType;//操作类型
    private String asyAlgName;
    private ApplyCertResultVo applyResult;
    /**设备接口**/
    private DeviceApi deviceApi;
    private CertStorage certStore;
    /**产品数据库交互的Dao**/
    private CertDao certDao;
    /**产品证书解析接口**/
    private CertParser certParser;
    private Context context;//上下文

    /**
     * 显示加载动画
     */
    public void showLoading(Context context){
        roundProcessDialog.showRoundProcessDialogloading(context);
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
        String keyType = ParamConstant.PIN_TYPE_WITHOUT_CACHE;
        generateEnterpriseCsr(ent,keyType,cb);

    }



    @Override
    public void updateEnterpriseInfo2(Enterprise ent, String algType, UpdateEntInfoCallBack cb) {
        // Without a network the callback runs at once with SAR_NET_CONNECT_TIMEOUT, and no
        // parameter check or update is attempted.
        if(!NetworkUtils.isNetworkAvailable(context)){
            applyResult=new ApplyCertResultVo();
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
        // This String shadows the int field keyType and goes only to reApplyCert.
        String keyType= ParamConstant.PIN_TYPE_WITHOUT_CACHE;
        this.reApplyCert(algType, null, enterprise, keyType, null, cb);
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
        String keyType = ParamConstant.PIN_TYPE_WITHOUT_CACHE;
        generateUserCsr(user, keyType, cb);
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
        // This String shadows the int field keyType and goes only to reApplyCert.
        String keyType=ParamConstant.PIN_TYPE_WITHOUT_CACHE;
        this.reApplyCert(algType, user, null, keyType, cb, null);
    }



    @Override
    public List<UserCert> listUserCerts() {
        List<UserCert> list=new ArrayList<UserCert>();
        /**1.未初始化时先进行设备认证**/
        if(!InitState.initialized){
            DeviceInfo deviceInfo=new DeviceInfo(context);
            String deviceId=deviceInfo.getDeviceId();
            String devicePasswd=deviceInfo.getDevicePassword();
            String TAIdentity= deviceInfo.getTaIdentity();

            int deviceResultCode=deviceApi.authDevice(devicePasswd, deviceId, TAIdentity);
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
                    byte[]  responseBody=new byte[2000];//证书原文buffer
                    Integer responseBodyLen=278;
                    resultCode=deviceApi.exportCertificate(certHandle, true, responseBody, responseBodyLen);
                    if(resultCode==0){//枚举获取证书成功
                        certNum++;
                        certInfoBytes=new byte[responseBodyLen];
                        // Trims the 2000-byte buffer to the reported length so the parser gets
                        // only the certificate bytes.
                        System.arraycopy(responseBody, 0, certInfoBytes, 0, responseBodyLen);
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
    public UserCert getUserCert() {
        /**1.未初始化则返回未初始化错误**/
        int ret=0;
        UserCert userCert=null;
        /**2.枚举容器名数组，然后循环读取证书，返回证书集合**/
        String[] containerNames=new String[20];//容器名数组
        String containerName;//容器名
        List<CertInfo> list=new ArrayList<CertInfo>();
        CertInfo certInfo=null;
        byte[] certInfoBytes;
        // Unlike listUserCerts, this does no device authentication. It needs prior initialization
        // and uses the already opened containerHandle and the appName field.
        if(InitState.initialized){
            Logger.e("---获取用户证书-->>", "--应用句柄-->>" + containerHandle);
            ret=deviceApi.enumContainer(containerHandle, containerNames);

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
                    ret=deviceApi.openContainer(containerHandle, containerName, certHandle);
                    Logger.e("---获取用户证书-->>","--打开容器结果码-->>"+ret+"--容器句柄-->>"+certHandle);
                    if(ret!=0) {
                        continue;
                    }
                    //取出容器中证书
                    byte[]  responseBody=new byte[2000];//证书原文buffer
                    Integer responseBodyLen=239;
                    ret=deviceApi.exportCertificate(certHandle, true, responseBody, responseBodyLen);
                    Logger.e("---获取用户证书-->>","--导出证书结果码-->>"+ret);
                    if(ret==0){//枚举获取证书成功
                        certNum++;
                        certInfoBytes=new byte[responseBodyLen];
                        System.arraycopy(responseBody, 0, certInfoBytes, 0, responseBodyLen);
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
     * step chosen by action. The handler fields it reads, such as containerHandle2 and keyType,
     * must be set before execute.
     */
    private class CertTask extends AsyncTask{
        private ApplyEnterpriseCertCallBack applyEnterpriseCallback;
        private ApplyUserCertCallBack applyUserCallback;
        private GenUserCSRCallBack genUserCallback;
        private GenEnterpriseCSRCallBack genEnterpriseCallback;
        private String action;
        private String algorithm;
        private String keyContainer;
        private String certApplyNo;
        private String sessionContainer;
        /**
         * The same 300-byte buffer and length are passed to key generation and then to the result
         * handler, so both steps work on one PIN buffer.
         */
        byte[] pinBuffer=new byte[300];
        Integer pinBufferLength=300;
        private UpdateCertCallBack updateCallback;

        public CertTask(String action, String algorithm,String containerName,String certApplyNo,
                        String sessionContainer){
            this.action=action;
            this.algorithm=algorithm;
            this.keyContainer=containerName;
            this.certApplyNo=certApplyNo;
            this.sessionContainer=sessionContainer;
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
                // Only the RSA call takes the int field keyType. The String keyType locals in the
                // public methods shadow that field and never change it.
                ret=deviceApi.genRsaKeyPair(containerHandle2, keyContainer, keyType, pinBuffer, pinBufferLength);
            }else if("SM2".equals(algorithm)){

                asyAlgType=2;
                ret=deviceApi.genSm2KeyPair(containerHandle2, keyContainer, pinBuffer, pinBufferLength);

                Logger.e("---genKeyPair0-->>", "密钥对：" + ret);

                Logger.e("---genKeyPair1-->>", "密钥对：" + String.valueOf(containerHandle2));
                Logger.e("---genKeyPair2-->>", "密钥对：" + keyContainer);
                Logger.e("---genKeyPair3-->>", "密钥对：" + pinBuffer);
                Logger.e("---genKeyPair4-->>", "密钥对：" + pinBufferLength);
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
                applyCert(result.intValue(), keyContainer, certApplyNo, pinBuffer, pinBufferLength, applyEnterpriseCallback, applyUserCallback);
            } else if ("GEN_CSR".equals(action)) {//生成证书请求
                requestGenCsr(result.intValue(), sessionContainer, keyContainer, certApplyNo, "", pinBuffer, pinBufferLength, genUserCallback, genEnterpriseCallback);
            } else if ("UPDATE_CERT".equals(action)) {//更新证书
                saveUpdatedCert(result.intValue(), keyContainer, certApplyNo, pinBuffer, pinBufferLength.intValue(), updateCallback);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            return genKeyPair((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            dispatchResult((Integer)result);
        }
    }


}
