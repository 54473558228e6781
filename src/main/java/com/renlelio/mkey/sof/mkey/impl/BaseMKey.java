package com.renlelio.mkey.sof.mkey.impl;

import android.content.Context;

import com.renlelio.mkey.sof.core.factory.SofFactory;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.SofApi;
import com.renlelio.mkey.sof.cert.apply.BaseSofImpl;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.mkey.MKey;

import java.util.List;

/**
 * mKey基础类
 */
public class BaseMKey  implements MKey {
    /**
     * keyService and certService stay null until attachContext runs, so every method that uses
     * them needs a context attached first.
     */
    SofApi keyService;
    CertApi certService;
    Context context;

    public BaseMKey() {
        // The flag is static on BaseSofImpl, so constructing any instance clears it for all
        // instances, including ones already initialized.
        BaseSofImpl.initialized = false;
    }

    public BaseMKey attachContext(Context context) {
        SofFactory sofFactory = SofSingleton.getInstance(context);
        this.keyService = sofFactory.getSofApi();
        this.certService = sofFactory.getCertApi();
        this.context = context;
        return this;
    }

    public boolean clearPinCache(String keyAlias) {
        return keyService.isValid(keyAlias);
    }

    @Override
    public boolean deleteKey() {
        return keyService.isReady();
    }

    @Override
    public void finalize() {
    }

    @Override
    public List<UserCert> getAllUserList() {
        return certService.getAllUserList();
    }

    @Override
    public String getExterCertInfo(String certName, int flags) {
        return "";
    }

    @Override
    public String getExterCertInfoByOid(String certName, String oid) {
        return "";
    }

    @Override
    public ResultVo getLastError() {
        // This reports the result of the last initialize call.
        return keyService.getInitResult();
    }

    @Override
    public UserCert getUserList() {
        return certService.getUserList();
    }

    @Override
    public String getVersion() {
        return keyService.getVersion();
    }

    @Override
    public void initialize(String appId, String identity, String password) {
        // The attached context must implement InitializeCallBack, or this cast throws
        // ClassCastException; the outcome arrives through that callback.
        InitializeCallBack initCallBack = (InitializeCallBack) context;
        keyService.initialize(appId, identity, password, initCallBack);
    }

    @Override
    public boolean modifyPIN(String oriPin, String newPin) {
        return keyService.checkSignature(oriPin, newPin);
    }

    @Override
    public boolean setCertTrustList(String derCaCerts, String certPolicies, long addr) {
        return false;
    }

    @Override
    public boolean validateCert(String cert) {
        return false;
    }
}
