package com.renlelio.eseal.service;

import android.app.Application;
import android.content.Context;

import com.renlelio.eseal.bean.ESEnterpriseInfo;
import com.renlelio.eseal.bean.ESFileInfo;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.eseal.interfaces.ESResultVoCallBack;

/**
 * Public entry point. Call initSDK first. The implementation stores its businessCode and userId in
 * static fields and passes them to every other call, so any call made before initSDK sends null
 * for both. Every operation reports through its ESResultVoCallBack, except clearPinCache and
 * getCert, which return directly. month is the certificate validity in months, and pin is the
 * certificate PIN. signWithHw takes its own businessCode and userId, and is the only call that
 * does not use the stored ones.
 */
public interface ESealService {

    /**
     * 申请个人证书
     * @param activityContext 上下文对象
     * @param user 个人信息
     * @param month  有效期(月份)
     * @param pin  证书口令
     * @param resultVoCallBack 申请证书回调
     */
    void applyCert(Context activityContext, ESUserInfo user, int month, String pin, ESResultVoCallBack resultVoCallBack);

    /**
     * 申请企业证书
     * @param activityContext 上下文对象
     * @param enterprise 企业信息
     * @param month  有效期(月份)
     * @param pin   证书口令
     * @param resultVoCallBack 申请证书回调
     */
    void applyEnterpriseCert(Context activityContext, ESEnterpriseInfo enterprise, int month, String pin, ESResultVoCallBack resultVoCallBack);

    /**
     * 删除口令缓存
     * @param key
     */
    boolean clearPinCache(String key);

    /**
     * 数字证书口令重置
     * @param activityContext 上下文对象
     * @param application App类对象
     * @param user       个人信息
     * @param enterprise 企业信息
     * @param duration   有效期(月份)
     * @param authType   认证类型(0或1)
     * @param authAppKey
     * @param extra
     * @param resultVoCallBack 重置证书回调
     */
    void forgetPassword(Context activityContext, Application application,
                        ESUserInfo user, ESEnterpriseInfo enterprise, int duration, int authType,
                        String authAppKey, String extra, ESResultVoCallBack resultVoCallBack);

    /**
     * 获取数字证书
     * @param key
     * @return 证书结果
     */
    ESResultVo getCert(String key);

    /**
     * 初始化SDK
     * @param activityContext 上下文对象
     * @param businessCode     业务代码
     * @param userId           业务人员编号
     * @param resultVoCallBack  回调
     */
    void initSDK(Context activityContext, String businessCode, String userId, String appToken,
                 String userScene, String algorithm, String signAlg, String extend,
                 ESResultVoCallBack resultVoCallBack);

    /**
     * 通用签名
     * @param activityContext 上下文对象
     * @param hash             签名源数据
     * @param pin              证书口令
     * @param resultVoCallBack 回调
     */
    void signData(Context activityContext, byte[] hash, String pin, ESResultVoCallBack resultVoCallBack);

    /**
     * PDF签名
     * @param activityContext 上下文对象
     * @param esFileInfo      PDF文件信息
     * @param pin             证书口令
     * @param resultVoCallBack
     */
    void signPdf(Context activityContext, ESFileInfo esFileInfo, String pin, ESResultVoCallBack resultVoCallBack);

    /**
     * 电子签章手写签名
     * @param activityContext  上下文对象
     * @param businessCode      业务代码
     * @param userId            业务人员编号
     * @param extern
     * @param esResultVoCallBack  回调信息
     */
    void signWithHw(Context activityContext, String businessCode, String userId, String extern, ESResultVoCallBack esResultVoCallBack);

    /**
     * 验证PDF签名数字证书的有效性
     * @param signPdfPath 签名PDF
     * @param rootSn      根证书(SN)
     */
    void verifySignedPdf(Context activityContext, String signPdfPath, String rootSn, ESResultVoCallBack resultVoCallBack);
}
