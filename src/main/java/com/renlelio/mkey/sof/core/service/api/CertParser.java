package com.renlelio.mkey.sof.core.service.api;

import com.renlelio.mkey.sof.entity.CertInfo;

/**
 * Reads certificates and builds the public key structures and requests sent to the server.
 */
public interface CertParser {

    /** The parsed certificate, or null when the bytes are no certificate. */
    CertInfo parseCert(byte[] cert);

    /** The value of the extension oid of the first certLen bytes of cert, or null. */
    String getExtInfo(byte[] cert, Integer certLen, String oid);

    /**
     * Builds, in Base64, the structure of type pubKeyBlobType (2: a certificate request signed with
     * the container's key) from the first pubKeyLen bytes of pubKey.
     *
     * @param containerHandle container that holds the key pair
     * @param pinHash         PIN hash that opens the key
     * @param subject         subject as "attribute,value;" pairs, or the subject common name
     * @param asyAlg          algorithm id (AlgorithmConstants.getAsyAlgByAsyAlgName)
     * @param pubKeyFromCert  1 when pubKey comes from a certificate, 0 when from key generation
     */
    String buildPublicKeyBlob(Long containerHandle, String pinHash, int pubKeyBlobType, byte[] pubKey,
            Integer pubKeyLen, String subject, int asyAlg, int pubKeyFromCert);
}
