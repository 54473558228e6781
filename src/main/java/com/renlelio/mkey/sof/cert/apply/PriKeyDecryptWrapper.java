/*
 * Passes private-key decryption straight through to BaseSofApi. The synchronous priKeyDecrypt and
 * priKeyDecryptByAlias return the super result. The asynchronous variants give the base class an
 * anonymous PriKeyDecryptCallBack that relays each AsymdencryptResultVo to the caller's callback
 * unchanged.
 */
package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.core.service.api.CertNetClient;
import com.renlelio.mkey.sof.entity.AsymdencryptResultVo;
import com.renlelio.mkey.sof.interfaces.PriKeyDecryptCallBack;

public class PriKeyDecryptWrapper extends BaseSofApi {

    /**
     * Taken from the SofSingleton net client each time a wrapper is constructed, before any
     * constructor body runs.
     */
    private CertNetClient netClient = SofSingleton.getInstance().getNetClient();

    /**
     * As a public override of Object.finalize, this may also be invoked by the garbage collector.
     */
    @Override
    public void finalize() {
        super.finalize();
    }

    @Override
    public String priKeyDecrypt(String pin, String encryptData) {
        return super.priKeyDecrypt(pin, encryptData);
    }

    @Override
    public void priKeyDecryptAsync(String encryptData, final PriKeyDecryptCallBack callBack) {
        super.priKeyDecryptAsync(encryptData, new PriKeyDecryptCallBack() {

            @Override
            public void priKeyDecryptCallBack(AsymdencryptResultVo resultVo) {
                // A null caller callback only fails here, when the base class delivers its result.
                callBack.priKeyDecryptCallBack(resultVo);
            }
        });
    }

    @Override
    public String priKeyDecryptByAlias(String pin, String encryptData) {
        return super.priKeyDecryptByAlias(pin, encryptData);
    }

    @Override
    public void priKeyDecryptByAliasAsync(String encryptData, final PriKeyDecryptCallBack callBack) {
        super.priKeyDecryptByAliasAsync(encryptData, new PriKeyDecryptCallBack() {

            @Override
            public void priKeyDecryptCallBack(AsymdencryptResultVo resultVo) {
                callBack.priKeyDecryptCallBack(resultVo);
            }
        });
    }
}
