package com.renlelio.mkey.sof.core.service.api;

import com.renlelio.mkey.sof.entity.P7SignDataInfo;

/**
 * Packs raw signatures into PKCS#7 signed data (Base64) and reads them back.
 */
public interface SignPacker {

    String packAttachedSignature(byte[] signature, Integer signatureLen, byte[] cert, String data, Integer signAlg);

    String packDetachedSignature(byte[] signature, byte[] cert, String data, Integer signAlg);

    P7SignDataInfo parseAttached(byte[] signedData);

    P7SignDataInfo parseDetached(byte[] signedData);
}
