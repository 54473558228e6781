/*
 * mKey variant whose crypto handles are unlocked per call with a key alias and password. Each
 * factory method forwards its arguments unchanged to the matching WithPin method of the SofApi set
 * up by the base class. setContext and attachContext both end in bindContext, so whichever entry
 * is used, the services are wired and the concrete type comes back.
 */
package com.renlelio.mkey.sof.mkey.impl;

import android.content.Context;

import com.renlelio.mkey.sof.asymmetric.AsymmetricWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.pkcs.PKCS7WithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.symmetric.SymmetricWithPin;

/**
 * 带密码调用的mKey实现类
 */
public class MKeyWithPinImpl extends BaseMKey implements MKeyWithPin {

	@Override
	public MKeyWithPin setContext(Context context) {
		return bindContext(context);
	}
	
	@Override
	public BaseMKey attachContext(Context context) {
		return bindContext(context);
	}

	public MKeyWithPinImpl bindContext(Context context) {
		// Calls the base version explicitly; calling attachContext here would reach the override
		// above and recurse without end.
		super.attachContext(context);
		return this;
	}

	@Override
	public AsymmetricWithPin getAsymmetricInstance(String keyAlias, String password) {
		return keyService.getAsymmetricKeyWithPin(keyAlias, password);
	}

	@Override
	public CertOperWithPin getCertOperInstance(String keyAlias, String password, int operate, boolean force) {
		return keyService.getCertOperWithPin(keyAlias, password, operate, force);
	}

	@Override
	public PKCS7WithPin getPKCS7Instance(String keyAlias, String password) {
		return keyService.getPkcs7WithPin(keyAlias, password);
	}

	@Override
	public SignatureWithPin getSignatureInstance(String keyAlias, String password, String digestAlg) {
		return keyService.getSignatureWithPin(keyAlias, password, digestAlg);
	}

	@Override
	public SymmetricWithPin getSymmetricInstance(String keyName, String password, String symmAlg) {
		return keyService.getSymmetricKeyWithPin(keyName, password, symmAlg);
	}
	
	@Override
	public void finalize() {
		super.finalize();
	}

}
