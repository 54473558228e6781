/*
 * mKey variant without a per-call PIN that obtains every handle from the ByAlias methods of the
 * base class's SofApi, in contrast to MKeyWithoutPinImpl, which uses the plain ones. setContext
 * and attachContext both go through bindContext, which must run before any getter because
 * keyService is null until then.
 */
package com.renlelio.mkey.sof.mkey.impl;

import android.content.Context;

import com.renlelio.mkey.sof.asymmetric.AsymmetricWithoutPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.mkey.MKeyWithoutPin;
import com.renlelio.mkey.sof.pkcs.PKCS7WithoutPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.symmetric.SymmetricWithoutPin;

public class MKeyWithoutPinAltImpl extends BaseMKey implements MKeyWithoutPin {

    @Override
    public MKeyWithoutPin setContext(Context context) {
        return bindContext(context);
    }

    @Override
    public BaseMKey attachContext(Context context) {
        return bindContext(context);
    }

    public MKeyWithoutPinAltImpl bindContext(Context context) {
        // Calls the base version explicitly; calling attachContext here would reach the override
        // above and recurse without end.
        super.attachContext(context);
        return this;
    }

    @Override
    public AsymmetricWithoutPin getAsymmetricInstance(String keyAlias, String password) {
        return keyService.getAsymmetricKeyByAlias(keyAlias, password);
    }
    
    @Override
    public CertOperWithoutPin getCertOperInstance(String userCN, String asyAlgName, int keyLen, boolean isDoubleCert) {
        // userCN, asyAlgName, keyLen and isDoubleCert pass through untouched; no check of key
        // length or algorithm name happens here.
        return keyService.getCertOperByAlias(userCN, asyAlgName, keyLen, isDoubleCert);
    }

    @Override
    public PKCS7WithoutPin getPKCS7Instance(String userCN, String asyAlgName) {
        return keyService.getPkcs7ByAlias(userCN, asyAlgName);
    }

    @Override
    public SignatureWithoutPin getSignatureInstance(String userCN, String asyAlgName, String signAlg) {
        return keyService.getSignatureByAlias(userCN, asyAlgName, signAlg);
    }
    
    @Override
    public SymmetricWithoutPin getSymmetricInstance(String keyName, String password, String symmAlg) {
        return keyService.getSymmetricKeyByAlias(keyName, password, symmAlg);
    }

    @Override
    public void finalize() {
        super.finalize();
    }

}
