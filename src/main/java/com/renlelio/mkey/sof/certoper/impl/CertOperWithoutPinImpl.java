package com.renlelio.mkey.sof.certoper.impl;

import android.content.Context;

import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;

/**
 * 无密码调用的证书操作实现类：每次操作前把本句柄的容器参数交给 CertApi，再把证书操作交给它。
 * The Context passed to setContext receives the apply results, so it must implement
 * ApplyUserCertCallBack or ApplyEnterpriseCertCallBack, as BaseMKey.initialize does with its callback.
 */
public class CertOperWithoutPinImpl implements CertOperWithoutPin {

    private final CertApi certApi;
    private final String asyAlgName;
    private final Runnable container;
    private Context context;

    /**
     * @param certApi    the certificate lifecycle, shared by the handles
     * @param asyAlgName the container's asymmetric algorithm ("RSA", "SM2_1"), sent as the algorithm type
     * @param container  sets certApi's apply parameters to this handle's container
     */
    public CertOperWithoutPinImpl(CertApi certApi, String asyAlgName, Runnable container) {
        this.certApi = certApi;
        this.asyAlgName = asyAlgName;
        this.container = container;
    }

    @Override
    public CertOperWithoutPin setContext(Context context) {
        this.context = context;
        certApi.init(context);
        return this;
    }

    /** extend has no slot in CertApi and is not sent. */
    @Override
    public void applyUserCert(User user, int months, String extend) {
        container.run();
        certApi.applyUserCert(user, months, asyAlgName, (ApplyUserCertCallBack) context);
    }

    @Override
    public void applyEnterpriseCert(Enterprise enterprise, int months, String extend) {
        container.run();
        certApi.applyEnterpriseCert(enterprise, months, asyAlgName, (ApplyEnterpriseCertCallBack) context);
    }

    @Override
    public String exportUserCert() {
        container.run();
        return certApi.exportSignCert();
    }
}
