/*
 * Declares PKCS#7 enveloping, reading of signed-data details, and opening of enveloped data,
 * directly or by alias, with results through a callback.
 */
package com.renlelio.mkey.sof.core.service.api;

import com.renlelio.mkey.sof.interfaces.DisEnvDataCallBack;

/**
 * PKCS#7 enveloped and signed data.
 */
public interface Pkcs7Api {

    String envData(String data, String certInfo, String digestAlg);

    String getP7SignDataInfo(String signData, int selfCert, int isData);

    void disEnvData(String envData, DisEnvDataCallBack callBack);

    void disEnvDataByAlias(String envData, DisEnvDataCallBack callBack);
}
