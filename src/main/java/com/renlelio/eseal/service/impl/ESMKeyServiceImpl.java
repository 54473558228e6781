/*
 * Runs MKey SDK work inside a short-lived Activity. onCreate registers the instance with
 * ESealSignManager, then picks one handler by the static ESealSignManager.operation string. The
 * handler reads its inputs from the launching Intent and calls the SDK, and the result goes to the
 * static MKeyInterfaces listener before the Activity finishes. The settings read by initFromIntent
 * and the cached certificate and signature handles are static, so they carry over to later
 * instances. Those settings are assigned only in initFromIntent, so an initialize run must come
 * first, and setCallBack must be called before any result is delivered.
 */
package com.renlelio.eseal.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.renlelio.eseal.interfaces.MKeyInterfaces;
import com.renlelio.eseal.service.MKeyOperator;
import com.renlelio.eseal.util.LogUtil;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithoutPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;

public class ESMKeyServiceImpl extends Activity implements MKeyOperator, ApplyEnterpriseCertCallBack, ApplyUserCertCallBack, InitializeCallBack, SignDataCallBack {

    /**
     * Public, and set outside this class before an applyUserCert launch; passed to the SDK
     * unchanged as the applicant.
     */
    public static User               user;
    public static Enterprise         enterprise;
    /**
     * Never reassigned, so every certificate handle is requested with this flag false.
     */
    private       boolean            usePin      = false;
    /**
     * Recomputed as userScene + extend before each handle lookup; for example "S1" and "E9" give
     * "S1E9".
     */
    private static String            userCN;
    private static String            extend;
    private static String            userScene;
    private static String            algorithm;
    /**
     * Read from the "algLen" extra; 0 when that extra is absent.
     */
    private static int               algKeyLen;
    private static String            signAlg;
    /**
     * Fetched from MKeyFactory in onCreate or deleteKey; the other methods use it without a null
     * check, so one of those two must have run first.
     */
    private       static MKeyWithoutPin   mKeyWithoutPin;
    /**
     * Built on first use from the current userCN, algorithm and algKeyLen, then reused. Settings
     * changed later take effect only after initFromIntent or deleteKey sets it back to null.
     */
    private       static CertOperWithoutPin          certOper;
    private       static SignatureWithoutPin         signature;
    /**
     * Every result path reads this field without a null check.
     */
    private static MKeyInterfaces    callBack;

    public static void setCallBack(MKeyInterfaces callBack) {
        ESMKeyServiceImpl.callBack = callBack;
    }

    /**
     * Passing null makes the next signData launch build a fresh handle from the current settings.
     */
    public static void setSignature(SignatureWithoutPin signature) {
        ESMKeyServiceImpl.signature = signature;
    }

    /**
     * 获取证书
     * @return 用户证书
     */
    @Override
    public String getUserCert() {
        // Returns the exported certificate, or "" when no certificate handle can be built; a
        // handle, once built, is kept for later calls and applications.
        LogUtil.log("====》获取证书","开始");
        ESealSignManager.operation = "";
        String userCert = "";
        LogUtil.log("====》获取证书", "userScene" + userScene);
        userCN =userScene + extend;
        LogUtil.log("====》获取证书", "userCN" + userCN);
        LogUtil.log("====》获取证书", "algorithm" + algorithm);
        LogUtil.log("====》获取证书", "algKeyLen" + algKeyLen);
        LogUtil.log("====》获取证书", "signAlg" + signAlg);
        if (certOper == null) {
            certOper = mKeyWithoutPin.setContext(this).getCertOperInstance(userCN, algorithm, algKeyLen, usePin);
        }
        if (certOper != null) {
            userCert = certOper.setContext(this).exportUserCert();
        }
        return userCert;
    }

    /**
     * 初始化接口
     * @param intent
     */
    public void initFromIntent(Intent intent) {
        // Drops both cached handles first, so the next certificate, application or signing call
        // rebuilds them with the parameters read below.
        certOper = null;
        signature = null;
        ESealSignManager.operation = "";
        String appToken = intent.getStringExtra("appToken");
        String businessNO = intent.getStringExtra("businessNO");
        String businessUserName = intent.getStringExtra("businessUserName");
        extend = intent.getStringExtra("extend");
        signAlg = intent.getStringExtra("signAlg");
        algorithm = intent.getStringExtra("algorithm");
        algKeyLen = intent.getIntExtra("algLen", 0);
        userScene = intent.getStringExtra("userScene");
        LogUtil.log("扩展地段22", "extend:" + extend);
        LogUtil.log("印章标识", "userScene:" + userScene);
        LogUtil.log("非对称算法", "algorithm" + algorithm);
        LogUtil.log("非对称算法模长", "algKeyLen" + algKeyLen);
        LogUtil.log("签名算法","signAlg"+signAlg);
        // This method neither reports nor finishes; initializeCallBack does both.
        mKeyWithoutPin.setContext(this).initialize(businessUserName, businessNO, appToken);
    }

    /**
     * 删除密钥
     * @param context 上下文
     *                true:成功
     *                false:失败
     */
    @Override
    public boolean deleteKey(Context context) {
        // Fetched here too, so deleting works even if no instance has run onCreate.
        if (mKeyWithoutPin == null) {
            mKeyWithoutPin = MKeyFactory.getMKeyWithoutPinCacheInstance();
        }
        // The cached certificate handle belongs to the deleted key.
        certOper = null;
        return mKeyWithoutPin.setContext(context).deleteKey();
    }

    /**
     * 清除口令缓存
     * @param key
     */
    @Override
    public boolean clearPinCache(String key) {
        // Requires mKeyWithoutPin to be set already, either by onCreate or by deleteKey.
        return mKeyWithoutPin.clearPinCache(key);
    }

    /**
     * Finishes before notifying the listener, the reverse order of applyUserCertCallBack; both
     * pass the SDK result through unchanged.
     */
    @Override
    public void applyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
        LogUtil.log("-----申请证书结果2----", "结果码" + applyCertResultVo.getResultCode() + "结果描述" + applyCertResultVo.getResultDesc());
        finish();
        callBack.MKeyApplyCallBack(applyCertResultVo);
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        LogUtil.log("-----申请证书结果1----", "结果码" + applyCertResultVo.getResultCode() + "结果描述" + applyCertResultVo.getResultDesc());
        callBack.MKeyApplyCallBack(applyCertResultVo);
        finish();
    }

    /**
     * 获取最后一次错误
     * @return
     */
    @Override
    public ResultVo getLastError() {
        return mKeyWithoutPin.getLastError();
    }

    /**
     * 申请证书
     * @param intent 携带申请参数的intent
     */
    public void applyUserCertFromIntent(Intent intent) {
        ESealSignManager.operation = "";
        // Integer.parseInt below throws NumberFormatException if this extra is missing or not a
        // whole number: "12" gives 12, while "12m" throws.
        String month = intent.getStringExtra("month");//申请证书月份
        LogUtil.log("扩展地段", "extend:" + extend);
        userCN = userScene + extend;
        LogUtil.log("申请证书usercn", "usercn值：" + userCN);
        if (certOper == null) {
            certOper = mKeyWithoutPin.setContext(this).getCertOperInstance(userCN, algorithm, algKeyLen, usePin);
        }
        if (certOper != null) {
            // On this path nothing is reported or finished here; applyUserCertCallBack does both.
            certOper.setContext(this).applyUserCert(user, Integer.parseInt(month), extend);
        } else {
            // Copies the SDK's last error into an ApplyCertResultVo so the listener receives the
            // same type on failure as on success, then finishes.
            ResultVo resultVo = mKeyWithoutPin.getLastError();
            ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
            applyCertResultVo.setResultCode(resultVo.getResultCode());
            applyCertResultVo.setResultDesc(resultVo.getResultDesc());
            callBack.MKeyApplyCallBack(applyCertResultVo);
            finish();
        }
    }

    /**
     * 申请企业证书
     * @param intent 携带申请参数的intent
     */
    public void applyEnterpriseCertFromIntent(Intent intent) {
        // Same steps as applyUserCertFromIntent, including the month parsing, but with the static
        // enterprise in place of user; success is handled by applyEnterpriseCertCallBack.
        ESealSignManager.operation = "";
        String month = intent.getStringExtra("month");//申请证书月份
        userCN = userScene + extend;
        if (certOper == null) {
            certOper = mKeyWithoutPin.setContext(this).getCertOperInstance(userCN, algorithm, algKeyLen, usePin);
        }
        if (certOper != null) {
            certOper.setContext(this).applyEnterpriseCert(enterprise, Integer.parseInt(month), extend);
        } else {
            ResultVo resultVo = mKeyWithoutPin.getLastError();
            ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
            applyCertResultVo.setResultCode(resultVo.getResultCode());
            applyCertResultVo.setResultDesc(resultVo.getResultDesc());
            callBack.MKeyApplyCallBack(applyCertResultVo);
            finish();
        }
    }

    /**
     * 签名
     * @param intent 携带签名参数的intent
     */
    public void signDataFromIntent(Intent intent) {
        ESealSignManager.operation = "";
        // Must be Base64 without line breaks; it is decoded to raw bytes before signing. The
        // userId extra is only logged.
        String inputData = intent.getStringExtra("inputData");//签名源
        String inputId = intent.getStringExtra("userId");
        userCN = userScene + extend;
        LogUtil.log("签名usercn", "usercn值：" + userCN);
        // Cached like certOper; dropped by initFromIntent, forgetPassword and a completed application.
        if (signature == null) {
            // Unlike certOper, this handle is built from signAlg rather than from algKeyLen and
            // usePin.
            signature = mKeyWithoutPin.setContext(this).getSignatureInstance(userCN, algorithm, signAlg);
        }
        if (signature != null) {
            LogUtil.log("入参", "入参值为：" + inputId);
            signature.setContext(this).signDataWithByte(Base64.decode(inputData, Base64.NO_WRAP));
        } else {
            ResultVo resultVo = mKeyWithoutPin.getLastError();
            SignResultVo signResultVo = new SignResultVo();
            signResultVo.setResultCode(resultVo.getResultCode());
            signResultVo.setResultDesc(resultVo.getResultDesc());
            // Here finish comes before the listener call, the reverse of the order in the apply
            // failure paths.
            finish();
            callBack.MKeySignDataCallBack(signResultVo);
        }
    }

    /**
     * @param resultVo 初始化回调
     */
    @Override
    public void initializeCallBack(ResultVo resultVo) {
        LogUtil.log("-----初始化结果----", "结果码" + resultVo.getResultCode() + "结果描述" + resultVo.getResultDesc());
        callBack.MKeyInitCallBack(resultVo);
        finish();
    }

    /**
     * Registers this instance as ESealSignManager.mKeyService before dispatching, so that class
     * holds the running Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ESealSignManager.mKeyService = this;
        if (mKeyWithoutPin == null) {
            mKeyWithoutPin = MKeyFactory.getMKeyWithoutPinCacheInstance();
        }
        Intent intent = getIntent();
        // At most one branch runs per launch, and each handler first sets operation back to "". A
        // re-created Activity or an unlisted value therefore runs nothing and never finishes by
        // itself. operation must not be null, since equals is called on it.
        if (ESealSignManager.operation.equals("Initialize")) {
            initFromIntent(intent);
        } else if (ESealSignManager.operation.equals("applyUserCert")) {
            applyUserCertFromIntent(intent);
        } else if (ESealSignManager.operation.equals("signData") || ESealSignManager.operation.equals("externalSignData")
            ) {
            signDataFromIntent(intent);
        } else if (ESealSignManager.operation.equals("getSignCert")) {
            LogUtil.log("------获取标识----->>","获取证书");
            // No listener takes the certificate (getCert reads it directly); the Activity ends here.
            getUserCert();
            finish();
        } else if (ESealSignManager.operation.equals("applyEnterpriseCert")) {
            LogUtil.log("------申请企业证书----->>","申请企业证书");
            applyEnterpriseCertFromIntent(intent);
        }
    }

    /**
     * @param result 签名返回
     */
    @Override
    public void signDataCallBack(SignResultVo result) {
        LogUtil.log("-----签名结果----", "结果码" + result.getResultCode() + "结果描述" + result.getResultDesc());
        callBack.MKeySignDataCallBack(result);
        finish();
    }
}
