/*
 * Adapts ESealService to ESealCoreService. initSDK records businessCode and userId, and every
 * other method except signWithHw forwards them, together with its own arguments, to the
 * ESealSignManager built in the constructor. clearPinCache and getCert return the core service's
 * result unchanged; the other methods return nothing.
 */
package com.renlelio.eseal.service.impl;

import android.app.Application;
import android.content.Context;

import com.renlelio.eseal.bean.ESEnterpriseInfo;
import com.renlelio.eseal.bean.ESFileInfo;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.eseal.interfaces.ESResultVoCallBack;
import com.renlelio.eseal.service.ESealCoreService;
import com.renlelio.eseal.service.ESealService;

public class ESealServiceImpl implements ESealService {

    /**
     * Each instance creates its own ESealSignManager; only the identity fields below are shared
     * across instances.
     */
    private        ESealCoreService eSealCoreService;

    public         ESealServiceImpl() {
        if (eSealCoreService == null) {
            eSealCoreService = new ESealSignManager();
        }
    }

    /**
     * Written by initSDK and public, so any code can change them; every forwarded call on every
     * instance sends whatever they hold at that moment.
     */
    public static String            businessCode;
    public static String                userId;

    @Override
    public void applyCert(Context activityContext, ESUserInfo esUserInfo, int month,
                          String pin, ESResultVoCallBack esResultVoCallBack) {
        // No checks here; month, pin and the rest go straight to the core service.
        eSealCoreService.applyCert(activityContext, businessCode, userId, esUserInfo, month, pin,
            esResultVoCallBack);
    }

    @Override
    public void applyEnterpriseCert(Context activityContext, ESEnterpriseInfo esEnterpriseInfo, int month, String pin,
                                    ESResultVoCallBack caEnterpriseVoCallBack) {
        eSealCoreService.applyEnterpriseCert(activityContext, businessCode, userId, esEnterpriseInfo, month, pin,
            caEnterpriseVoCallBack);
    }

    @Override
    public boolean clearPinCache(String key) {
        return eSealCoreService.clearPinCache(businessCode, userId, key);
    }

    @Override
    public void forgetPassword(Context activityContext, Application application,
                               ESUserInfo user, ESEnterpriseInfo esEnterpriseInfo,
                               int duration, int authType, String authAppKey,
                               String extra, ESResultVoCallBack resultVoCallBack
    )
    {
        eSealCoreService.forgetPassword(activityContext, application, businessCode, userId,
            user, esEnterpriseInfo, duration, authType,
            authAppKey, extra, resultVoCallBack);
    }

    @Override
    public ESResultVo getCert(String key) {
        return eSealCoreService.getCert(businessCode, userId, key);
    }

    @Override
    public void initSDK(Context activityContext, String businessCode, String userId,
                        String appToken, String userScene, String algorithm, String signAlg,
                        String extend, ESResultVoCallBack resultVoCallBack)
    {
        // Stored before forwarding, so calls made from the initSDK callback already send the new
        // identity.
        ESealServiceImpl.businessCode = businessCode;
        ESealServiceImpl.userId = userId;
        eSealCoreService.initSDK(activityContext, businessCode, userId, appToken, userScene,
            algorithm, signAlg, extend, resultVoCallBack);
    }

    @Override
    public void signData(Context activityContext, byte[] inputData,
                         String pin, ESResultVoCallBack resultVoCallBack)
    {
        // this.userId reads the same static field that the other methods use.
        eSealCoreService.signData(activityContext, businessCode, this.userId, inputData, pin,
            resultVoCallBack);
    }

    /**
     * pass is forwarded as the core service's pin argument.
     */
    @Override
    public void signPdf(Context activityContext, ESFileInfo esFileInfo, String pass,
                        ESResultVoCallBack resultVoCallBack)
    {
        eSealCoreService.signPdf(activityContext, businessCode, userId, esFileInfo, pass,
            resultVoCallBack);
    }

    /**
     * Forwards the caller's own businessCode and userId and leaves the stored ones untouched, so
     * this call does not depend on an earlier initSDK.
     */
    @Override
    public void signWithHw(Context activityContext, String callerBusinessCode, String callerUserId,
                           String extern, ESResultVoCallBack esResultVoCallBack)
    {
        eSealCoreService.signWithHw(activityContext, callerBusinessCode, callerUserId, extern,
            esResultVoCallBack);
    }

    @Override
    public void verifySignedPdf(Context activityContext, String signPdfPath, String rootSn,
                                ESResultVoCallBack resultVoCallBack)
    {
        eSealCoreService.verifySignedPdf(activityContext, businessCode, userId, signPdfPath,
            rootSn,
            resultVoCallBack);
    }
}
