/*
 * Shared base for the mKey entry objects: it binds to an Android Context, takes the SofApi and
 * CertApi services from the context-scoped SofSingleton factory, and forwards user-list, version,
 * PIN and container calls to them. attachContext must run first, since each method that delegates
 * dereferences the services it sets. initialize also requires the context to implement
 * InitializeCallBack. The outcome of an operation is read afterwards through getLastError, from
 * the static ProcessCode fields.
 */
package com.renlelio.mkey.sof.mkey.impl;

import android.content.Context;

import com.renlelio.mkey.sof.core.factory.SofFactory;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.SofApi;
import com.renlelio.mkey.sof.cert.apply.BaseSofImpl;
import com.renlelio.mkey.sof.constant.ProcessCode;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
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
     * Package-visible so the subclasses in this package can fetch crypto handles from it; null
     * until attachContext runs.
     */
    SofApi keyService;
    CertApi certService;
    Context context;

    public BaseMKey() {
        // The flag is static, so constructing any mKey object clears it for the whole process, not
        // just for this instance.
        BaseSofImpl.initialized = false;
    }

    public BaseMKey attachContext(Context context) {
        SofFactory sofFactory = SofSingleton.getInstance(context);
        this.keyService = sofFactory.getSofApi();
        this.certService = sofFactory.getCertApi();
        this.context = context;
        return this;
    }

    /** Drops the cached PIN of the application appId (the appId given to initialize). */
    public boolean clearPinCache(String appId) {
        // Clears by storing a null PIN for appId; once that call completes the method returns true
        // unconditionally.
        SofSingleton.getInstance().getCertDao().cacheContainerPin(appId, null);
        return true;
    }

    /** Deletes the container of the last certificate handle, so its certificate no longer exports. */
    @Override
    public boolean deleteKey() {
        return certService.deleteContainer();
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
        // The result of the last operation, which each operation leaves in ProcessCode.
        ResultVo resultVo = new ResultVo();
        resultVo.setResultCode(ProcessCode.resultCode);
        resultVo.setResultDesc(ProcessCode.resultDesc);
        return resultVo;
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
        // Throws ClassCastException unless the attached context implements InitializeCallBack; the
        // outcome arrives through that callback, since this method returns nothing.
        InitializeCallBack initCallBack = (InitializeCallBack) context;
        keyService.initialize(appId, identity, password, initCallBack);
    }

    @Override
    public boolean modifyPIN(String oriPin, String newPin) {
        // True only when modifyPin's result code equals SAR_OK's code; every other code maps to
        // false.
        return certService.modifyPin(oriPin, newPin).getResultCode() == ResultCodeConstant.SAR_OK.getResultCode();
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
