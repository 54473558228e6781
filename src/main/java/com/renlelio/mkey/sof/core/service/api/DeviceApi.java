package com.renlelio.mkey.sof.core.service.api;

/**
 * The key device: applications, containers, keys, certificates, digests and signatures.
 * Every call returns a SecureResultConstant code, 0 (SAR_OK) on success. A handle or length
 * passed as a boxed Long or Integer that is not marked as input is filled in by the device.
 */
public interface DeviceApi {

    int authDevice(String devicePassword, String deviceId, String taIdentity);

    int enumApplication(String[] appNames);

    int openApplication(String appName, Long appHandle);

    int enumContainer(Long appHandle, String[] containerNames);

    int createContainer(Long appHandle, String containerName, Long containerHandle);

    int openContainer(Long appHandle, String containerName, Long containerHandle);

    int initContainer(Long appHandle, String containerName, Long containerHandle);

    int deleteContainer(Long appHandle, String containerName);

    int genKeyPair(Long appHandle, String containerName, Long keyHandle);

    int genRsaKeyPair(Long containerHandle, String pinHash, int keyBits, byte[] pubKey, Integer pubKeyLen);

    int genSm2KeyPair(Long containerHandle, String pinHash, byte[] pubKey, Integer pubKeyLen);

    /** Makes the device's half of a two-party key from the server's part p1. */
    int genThresholdKeyPair(Long containerHandle, String pinHash, byte[] p1, int p1Len, byte[] pubKey, Integer pubKeyLen);

    int genCsrByP1(Long keyHandle, String pinHash, byte[] p1, int p1Len, byte[] csr, Integer csrLen);

    int exportCert(Long containerHandle, boolean sign, byte[] cert, Integer certLen);

    int exportPublicKey(Long containerHandle, boolean sign, byte[] pubKey, Integer pubKeyLen);

    int exportSm2PublicKey(Long containerHandle, boolean sign, byte[] pubKey, Integer pubKeyLen);

    int exportRsaPublicKey(Long containerHandle, boolean sign, byte[] pubKey, Integer pubKeyLen);

    int importCert(Long containerHandle, boolean sign, byte[] cert, int certLen);

    /** Imports an encryption key pair sent as PKCS#7 enveloped data (ENC_P7). */
    int importEncKeyPair(Long containerHandle, String pinHash, byte[] encCert, int encCertLen, byte[] encKey,
            int encKeyLen, int symAlg);

    /** Imports an encryption key pair sent in the GM protected-key structure (ENC_GM). */
    int importEncKey(Long containerHandle, String pinHash, byte[] encKey, int encKeyLen);

    int rsaOperation(Long containerHandle, String type, int inLen, byte[] out, int outLen, byte[] blob, int blobLen);

    int sm2Operation(Long containerHandle, String type, byte[] in, int bitLen);

    int initDigest(int hashAlg, byte[] pubKey, Integer pubKeyLen, byte[] userId, int userIdLen, Long hashHandle);

    int hashData(Long hashHandle, byte[] data, int dataLen, byte[] hash, Integer hashLen);

    int closeHash(Long hashHandle);

    int signSm2(Long containerHandle, String pinHash, byte[] hash, Integer hashLen, byte[] signature, Integer signatureLen);

    int signRsa(Long containerHandle, String pinHash, byte[] hash, Integer hashLen, byte[] signature, Integer signatureLen);

    int verifySm2(byte[] pubKey, Integer pubKeyLen, byte[] hash, Integer hashLen, byte[] signature, Integer signatureLen);

    int verifyRsa(byte[] pubKey, Integer pubKeyLen, byte[] hash, Integer hashLen, byte[] signature, Integer signatureLen);

    /** Decrypts with the private key of the sign or encryption slot (opens envelopes and encrypted data). */
    int decrypt(Long containerHandle, String pinHash, boolean sign, byte[] data, int dataLen, byte[] plain,
            Integer plainLen);

    /** The device's part of a two-party signature: 64 bytes s1, then the 32-byte digest. */
    int partialThresholdSign(Long containerHandle, String pinHash, byte[] data, int dataLen, byte[] partialSign,
            Integer partialSignLen);

    int combineThresholdSign(Long containerHandle, String pinHash, byte[] s2, int s2Len, byte[] s3, int s3Len,
            byte[] r, int rLen, byte[] signature, Integer signatureLen);

    /**
     * Sets the PIN of the application to newPinHash with a retry limit; the SDK calls it where the user has no PIN set
     * (a first apply, or an apply after a key deletion), with the default PIN as oldPinHash.
     */
    int changePin(Long appHandle, String oldPinHash, String newPinHash, int retryTimes);

    int changePinHash(Long appHandle, String oldPinHash, String newPinHash, Integer remainRetryCount);

    int verifyPinHash(Long appHandle, String pinHash, Integer remainRetryCount);

    int getPinInfo(Long appHandle, Integer lockState, Integer remainRetryCount);

    int unlockPin(Long appHandle, Integer remainRetryCount);
}
