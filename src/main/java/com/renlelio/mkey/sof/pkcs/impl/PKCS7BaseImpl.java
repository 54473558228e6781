/*
 * Common part of the PKCS7 handles: attachContext takes the Pkcs7Api from the context-scoped
 * SofSingleton and keeps the context. After that, envData and getP7SignDataInfo forward their
 * arguments unchanged to that service. Subclasses add disEnvData and rely on the stored context
 * for its callback.
 */
package com.renlelio.mkey.sof.pkcs.impl;

import android.content.Context;

import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.core.service.api.Pkcs7Api;
import com.renlelio.mkey.sof.pkcs.PKCS7;

public class PKCS7BaseImpl  implements PKCS7 {

    protected Pkcs7Api cryptoService;
    protected Context context;

    public PKCS7BaseImpl attachContext(Context context) {
        this.cryptoService = SofSingleton.getInstance(context).getPkcs7Api();
        this.context = context;
        return this;
    }
    
    /**
     * 生成数字信封
     */
    @Override
    public String envData(String data, String certInfo, String digestAlg) {
        return cryptoService.envData(data, certInfo, digestAlg);
    }

    @Override
    public void finalize() {
    }

    @Override
    public String getP7SignDataInfo(String signData, int selfCert, int isData) {
        return cryptoService.getP7SignDataInfo(signData, selfCert, isData);
    }

}
