package com.renlelio.eseal.service;

import android.app.Application;
import android.content.Context;

import com.renlelio.eseal.bean.ESEnterpriseInfo;
import com.renlelio.eseal.bean.ESFileInfo;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.eseal.interfaces.ESResultVoCallBack;

/**
 * Internal counterpart of ESealService. Every call takes businessCode and userId
 * explicitly, so the session identity is passed in each time rather than held here. In most calls
 * they come right after the context. clearPinCache and getCert take them as their first two
 * arguments. ESealServiceImpl forwards to ESealSignManager through this interface. All
 * long-running operations report through ESResultVoCallBack, and only clearPinCache and getCert
 * return a value directly. month is the validity in months, and pin is the certificate PIN.
 */
public interface ESealCoreService {

    /**
     * 忘记密码
     * @param context
     * @param application
     * @param businessCode 业务编号
     * @param userId       用户编号
     * @param user
     * @param enterprise
     * @param duration
     * @param authType
     * @param authAppKey
     * @param extra
     * @param resultVoCallBack
     */
    void forgetPassword(Context context, Application application, String businessCode,
                        String userId, ESUserInfo user, ESEnterpriseInfo enterprise, int duration,
                        int authType, String authAppKey, String extra,
                        ESResultVoCallBack resultVoCallBack);

    /**
     *  申请企业证书
     * @param context  上下文对象
     * @param businessCode 业务代码
     * @param userId  业务人员编号
     * @param enterprise 企业信息
     * @param month   申请月份
     * @param pin     证书口令
     * @param caEnterpriseVoCallBack  回调
     */
    void applyEnterpriseCert(Context context, String businessCode, String userId,
                             ESEnterpriseInfo enterprise, int month, String pin,
                             ESResultVoCallBack caEnterpriseVoCallBack);

    /**
     * PDF签名
     * @param context 上下文对象
     * @param businessCode 业务代码
     * @param userId  业务人员编号
     * @param esFileInfo  PDF文件信息
     * @param pin  证书口令
     * @param resultVoCallBack  回调
     */
    void signPdf(Context context, String businessCode, String userId, ESFileInfo esFileInfo,
                 String pin, ESResultVoCallBack resultVoCallBack);

    /**
     * 申请个人证书
     * @param context 上下文对象
     * @param businessCode  业务代码
     * @param userId 业务人员编号
     * @param user   个人对象
     * @param month  有效期(月份)
     * @param pin    证书口令
     * @param resultVoCallBack  回调
     */
    void applyCert(Context context, String businessCode, String userId, ESUserInfo user,
                   int month, String pin, ESResultVoCallBack resultVoCallBack);

    /**
     * 电子签章手写签名
     * @param context 上下文对象
     * @param businessCode  业务代码
     * @param userId  业务人员编号
     * @param extern
     * @param esResultVoCallBack  回调
     */
    void signWithHw(Context context, String businessCode, String userId, String extern, ESResultVoCallBack esResultVoCallBack);

    /**
     * 验证PDF签名数字证书的有效性
     * @param context 上下文对象
     * @param businessCode  业务代码
     * @param userId  业务人员编号
     * @param signPdfPath  签名PDF
     * @param rootSn   根证书(SN)
     * @param resultVoCallBack  回调
     */
    void verifySignedPdf(Context context, String businessCode, String userId, String signPdfPath,
                         String rootSn, ESResultVoCallBack resultVoCallBack);

    /**
     * 初始化SDK
     * @param context 上下文对象
     * @param businessCode        业务代码
     * @param userId            业务人员编号
     * @param resultVoCallBack  回调
     */
    void initSDK(Context context, String businessCode, String userId, String appToken,
                 String userScene, String algorithm, String signAlg, String extend,
                 ESResultVoCallBack resultVoCallBack);

    /**
     * 通用签名
     * @param context 上下文对象
     * @param businessCode  业务代码
     * @param userId  业务人员编号
     * @param data    签名源数据
     * @param pin    证书口令
     * @param callBack     回调
     */
    void signData(Context context, String businessCode, String userId, byte[] data, String pin, ESResultVoCallBack callBack);

    /**
     * 删除口令缓存
     * @param businessCode 业务代码
     * @param userId  业务人员编号
     * @param key
     */
    boolean clearPinCache(String businessCode, String userId, String key);

    /**
     * 获取数字证书
     * @param businessCode 业务代码
     * @param userId  业务人员编号
     * @param key
     * @return 证书结果
     */
    ESResultVo getCert(String businessCode, String userId, String key);
}
