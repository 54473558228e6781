/*
 * mKey variant without a per-call PIN that forwards each factory call, arguments unchanged, to the
 * plain SofApi methods, neither the ByAlias nor the WithPin ones. setContext and attachContext
 * both funnel into bindContext, which wires the services in BaseMKey and returns this concrete
 * type, so chained calls keep the MKeyWithoutPin methods.
 */
package com.renlelio.mkey.sof.mkey.impl;

import android.content.Context;

import com.renlelio.mkey.sof.asymmetric.AsymmetricWithoutPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.mkey.MKeyWithoutPin;
import com.renlelio.mkey.sof.pkcs.PKCS7WithoutPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.symmetric.SymmetricWithoutPin;

/**
 * 无密码调用的mKey实现类
 */
public class MKeyWithoutPinImpl extends BaseMKey implements MKeyWithoutPin {

	@Override
	public MKeyWithoutPin setContext(Context context) {
		return bindContext(context);
	}

	@Override
	public BaseMKey attachContext(Context context) {
		return bindContext(context);
	}

	public MKeyWithoutPinImpl bindContext(Context context) {
		// Goes to the base attachContext directly, since calling the override above would loop
		// back here without end.
		super.attachContext(context);
		return this;
	}

	/**
	 * Handles come from the plain keyService variants; a context must be attached first.
	 */
	@Override
	public AsymmetricWithoutPin getAsymmetricInstance(String keyAlias, String password) {
		return keyService.getAsymmetricKey(keyAlias, password);
	}
	
	@Override
	public CertOperWithoutPin getCertOperInstance(String userCN, String asyAlgName, int keyLen, boolean isDoubleCert) {
		return keyService.getCertOper(userCN, asyAlgName, keyLen, isDoubleCert);
	}

	@Override
	public PKCS7WithoutPin getPKCS7Instance(String userCN, String asyAlgName) {
		return keyService.getPkcs7(userCN, asyAlgName);
	}

	@Override
	public SignatureWithoutPin getSignatureInstance(String userCN, String asyAlgName, String signAlg) {
		// asyAlgName and signAlg go through as given, so any pairing of them, matched or not, is
		// left for keyService to accept or reject.
		return keyService.getSignature(userCN, asyAlgName, signAlg);
	}
	
	@Override
	public SymmetricWithoutPin getSymmetricInstance(String keyName, String password, String symmAlg) {
		return keyService.getSymmetricKey(keyName, password, symmAlg);
	}
	
	@Override
	public void finalize() {
		super.finalize();
	}

}
