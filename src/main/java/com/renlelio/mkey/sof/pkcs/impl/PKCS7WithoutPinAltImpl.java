/*
 * PKCS7 handle that opens digital envelopes through the ByAlias service method; context setup
 * follows the same bindContext path as the other handles.
 */
package com.renlelio.mkey.sof.pkcs.impl;

import android.content.Context;

import com.renlelio.mkey.sof.interfaces.DisEnvDataCallBack;
import com.renlelio.mkey.sof.pkcs.PKCS7WithoutPin;

public class PKCS7WithoutPinAltImpl extends PKCS7BaseImpl implements PKCS7WithoutPin {

    @Override
    public PKCS7WithoutPin setContext(Context context) {
        return bindContext(context);
    }

    @Override
    public PKCS7BaseImpl attachContext(Context context) {
        return bindContext(context);
    }

    public PKCS7WithoutPinAltImpl bindContext(Context context) {
        super.attachContext(context);
        return this;
    }

    @Override
    public void disEnvData(String envData) {
        // Throws ClassCastException unless the attached context implements DisEnvDataCallBack; the
        // method returns nothing, so the result reaches the caller only through that callback.
        cryptoService.disEnvDataByAlias(envData, (DisEnvDataCallBack)this.context);
    }

    @Override
    public void finalize() {
        super.finalize();
    }

}
