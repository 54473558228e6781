/*
 * Exercises SoftDevice through its handle-based calls. Each test opens application "app" and
 * container "c", then generates or imports keys under the name "h". It hashes and signs through
 * the device and checks the output with Bouncy Castle or JDK verifiers. Output lengths travel in
 * Integer boxes that the device writes back into, so every helper trims its buffer to the returned
 * length. Some tests call open() again on a new SoftDevice and expect earlier PINs and keys to
 * still be there, so that state outlives the object.
 */
package com.renlelio.mkey.sof.core.device.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.core.service.impl.Pkcs7ApiImpl;
import com.renlelio.mkey.sof.core.service.impl.SignPackerImpl;
import com.renlelio.mkey.sof.utils.Base64Util;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.BigIntegers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

/** The soft device's own rules, and the signed-data packer on its keys. */
@RunWith(RobolectricTestRunner.class)
public class SoftDeviceTest {

    /**
     * Provider handed as an object to the JCA key generator and content signer in issue(), so it
     * is never looked up by name.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /**
     * SM2 curve parameters for generate(), which makes key pairs held only on the Bouncy Castle
     * side.
     */
    private static final ECNamedDomainParameters SM2 =
            new ECNamedDomainParameters(GMObjectIdentifiers.sm2p256v1, GMNamedCurves.getByName("sm2p256v1"));
    private SoftDevice device;
    private Long app;

    /**
     * Runs before each test and again mid-test on a new SoftDevice. The second run's
     * createContainer must also return 0 even though "c" already exists, and the persistence
     * checks depend on that.
     */
    @Before
    public void open() {
        device = new SoftDevice(RuntimeEnvironment.getApplication());
        app = 5000L;
        assertEquals(0, device.openApplication("app", app));
        assertEquals(0, device.createContainer(app, "c", 5000L));
    }

    /**
     * Reopens container "c" for every operation; the helpers below call it rather than keeping one
     * handle.
     */
    private Long container() {
        Long handle = 5000L;
        assertEquals(0, device.openContainer(app, "c", handle));
        return handle;
    }

    private byte[] genSm2() {
        byte[] pub = new byte[300];
        // 300 lies outside the -128..127 range that Integer autoboxing always caches, so this box
        // is its own object. The device writes the real key length into it, and copyOf trims the
        // 300-byte buffer to that length.
        Integer len = 300;
        assertEquals(0, device.genSm2KeyPair(container(), "h", pub, len));
        return Arrays.copyOf(pub, len);
    }

    /**
     * Hashes data in one hashData call into a 64-byte buffer, enough for a 32-byte SM3 or SHA-256
     * result. For SM3 (alg 1) the SPKI public key is passed in; for SHA-256 the key is null with
     * length 0.
     */
    private byte[] digest(int alg, byte[] pubKey, String data) {
        Long hash = 5000L;
        byte[] out = new byte[64];
        Integer len = 300;
        assertEquals(0, device.initDigest(alg, pubKey, pubKey == null ? 0 : pubKey.length, null, 0, hash));
        assertEquals(0, device.hashData(hash, data.getBytes(), data.length(), out, len));
        return Arrays.copyOf(out, len);
    }

    /**
     * Signs a precomputed digest with key "h" in a freshly opened container, choosing SM2 or RSA
     * by the flag. The 512-byte buffer is then cut to the length the device reports.
     */
    private byte[] sign(boolean sm2, byte[] hash) {
        byte[] sig = new byte[512];
        Integer len = 300;
        int result = sm2 ? device.signSm2(container(), "h", hash, hash.length, sig, len)
                : device.signRsa(container(), "h", hash, hash.length, sig, len);
        assertEquals(0, result);
        return Arrays.copyOf(sig, len);
    }

    /**
     * Builds a certificate for the given SubjectPublicKeyInfo, valid for 86400000 ms (24 hours).
     * It is signed SM3WITHSM2 by a throwaway SM2 key, with issuer and subject both CN=Li,C=CN.
     * Only the encoding is returned, so the signing key is lost.
     */
    private static byte[] issue(byte[] spki) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair ca = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Li,C=CN");
        return new X509v3CertificateBuilder(name, BigInteger.TEN, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, SubjectPublicKeyInfo.getInstance(spki))
                .build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider(BC).build(ca.getPrivate())).getEncoded();
    }

    @Test
    public void pinCountsDownLocksAndUnlocksAndPersists() {
        Integer remain = 300;
        Integer lock = 300;
        // Before changePin sets "a" with 3 retries, "a" is refused as invalid rather than
        // incorrect.
        assertEquals(SecureResultConstant.SAR_PIN_INVALID.getResultCode(), device.verifyPinHash(app, "a", remain));
        assertEquals(0, device.changePin(app, "factory", "a", 3));
        assertEquals(SecureResultConstant.SAR_PIN_INCORRECT.getResultCode(), device.verifyPinHash(app, "b", remain));
        // One wrong try leaves 2 of 3, and the right PIN then restores 3.
        assertEquals(2, remain.intValue());
        assertEquals(0, device.verifyPinHash(app, "a", remain));
        assertEquals(3, remain.intValue());
        device.verifyPinHash(app, "b", remain);
        device.verifyPinHash(app, "b", remain);
        // Three wrong tries in a row count 3 to 2 to 1 to locked, after which even the right PIN
        // "a" is refused.
        assertEquals(SecureResultConstant.SAR_PIN_LOCKED.getResultCode(), device.verifyPinHash(app, "b", remain));
        assertEquals(SecureResultConstant.SAR_PIN_LOCKED.getResultCode(), device.verifyPinHash(app, "a", remain));
        assertEquals(0, device.getPinInfo(app, lock, remain));
        // getPinInfo reports the lock as 1 and no retries left.
        assertEquals(1, lock.intValue());
        assertEquals(0, remain.intValue());
        // the box now holds 0 yet is no cached box: PinManagerImpl hands it on to unlockPin
        assertEquals(0, device.unlockPin(app, remain));
        assertEquals(3, remain.intValue());
        // After unlockPin the PIN is still "a", since changing from it to "c" succeeds.
        assertEquals(0, device.changePinHash(app, "a", "c", remain));
        // a cached box is refused before anything happens, and the cache keeps its value
        Integer cached = 3;
        assertEquals(SecureResultConstant.SAR_INVALIDPARAMERR.getResultCode(), device.verifyPinHash(app, "x", cached));
        assertEquals(3, Integer.valueOf(3).intValue());
        // A wrong PIN through the uncached box counts down again, 3 to 2.
        assertEquals(SecureResultConstant.SAR_PIN_INCORRECT.getResultCode(), device.verifyPinHash(app, "y", remain));
        assertEquals(2, remain.intValue());

        // A new SoftDevice still accepts "c" and resets the retries to 3, so the PIN change was
        // kept.
        open();
        assertEquals(0, device.verifyPinHash(app, "c", remain));
        assertEquals(3, remain.intValue());
    }

    @Test
    public void signaturesInteroperateWithStandardVerifiersAndPersist() throws Exception {
        byte[] spki = genSm2();
        byte[] sig = sign(true, digest(1, spki, "data"));
        SM2Signer verifier = new SM2Signer();
        // SM2Signer hashes the raw data together with the Z value for ID 1234567812345678. The
        // check passes only if the device's SM3 digest used that same ID and this public key.
        verifier.init(false, new ParametersWithID(PublicKeyFactory.createKey(spki), "1234567812345678".getBytes()));
        verifier.update("data".getBytes(), 0, 4);
        assertTrue(verifier.verifySignature(sig));

        AsymmetricCipherKeyPair other = generate();
        SM2Signer signer = new SM2Signer();
        signer.init(true, other.getPrivate());
        signer.update("data".getBytes(), 0, 4);
        byte[] bcSig = signer.generateSignature();
        byte[] bcSpki = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(other.getPublic()).getEncoded();
        // verifySm2 takes the 32-byte digest. Hashing "datA" instead gives a different digest, so
        // the same signature must then fail.
        assertEquals(0, device.verifySm2(bcSpki, bcSpki.length, digest(1, bcSpki, "data"), 32, bcSig, bcSig.length));
        assertNotEquals(0, device.verifySm2(bcSpki, bcSpki.length, digest(1, bcSpki, "datA"), 32, bcSig, bcSig.length));

        byte[] pub = new byte[300];
        Integer len = 300;
        // A 1024-bit RSA key under the same name "h" in the same container.
        assertEquals(0, device.genRsaKeyPair(container(), "h", 1024, pub, len));
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Arrays.copyOf(pub, len))));
        rsa.update("data".getBytes());
        // digest returns the bare SHA-256 value. The JDK verifier expects a PKCS#1 v1.5 signature
        // over that hash's DigestInfo, so signRsa has to add that wrapping.
        assertTrue(rsa.verify(sign(false, digest(AlgorithmConstants.SGD_SHA256, null, "data"))));

        open();
        byte[] again = new byte[300];
        Integer againLen = 300;
        // After reopening, the exported RSA public key must be byte-for-byte the one generated
        // before.
        assertEquals(0, device.exportRsaPublicKey(container(), true, again, againLen));
        assertArrayEquals(Arrays.copyOf(pub, len), Arrays.copyOf(again, againLen));
    }

    private static AsymmetricCipherKeyPair generate() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(SM2, new SecureRandom()));
        return generator.generateKeyPair();
    }

    @Test
    public void signedDataParseGivesTheContentAndRefusesItTampered() throws Exception {
        byte[] spki = genSm2();
        byte[] cert = issue(spki);
        byte[] sig = sign(true, digest(1, spki, "text"));
        SignPackerImpl packer = new SignPackerImpl();
        String attached = packer.packAttachedSignature(sig, sig.length, cert, "text", AlgorithmConstants.SGD_SM2_1);
        // Pkcs7ApiImpl is built over this device with null as its second argument, and it returns
        // the content Base64-encoded.
        assertEquals(Base64Util.encode("text".getBytes()), new Pkcs7ApiImpl(device, null).getP7SignDataInfo(attached, 0, 1));
        byte[] der = Base64Util.decode(attached);
        // Every "tex" in the DER becomes "Tex". This changes the encapsulated "text" without
        // changing any length, so only the signature can reveal it. i stops 3 short of the end so
        // der[i + 2] stays in range.
        for (int i = 0; i < der.length - 3; i++) {
            if (der[i] == 't' && der[i + 1] == 'e' && der[i + 2] == 'x') {
                der[i] = 'T';
            }
        }
        assertNull(packer.parseAttached(der));
    }

    @Test
    public void gmKeyImportTakesTheEncryptionKeyThatTheSignKeyOpens() throws Exception {
        byte[] spki = genSm2();
        // ENC_GM: the encryption key pair under an SM4 key that is SM2-encrypted for the sign key
        AsymmetricCipherKeyPair enc = generate();
        byte[] sm4Key = new byte[16];
        new SecureRandom().nextBytes(sm4Key);
        // d is padded to 32 bytes, which is two SM4 blocks, each encrypted in place on its own as
        // ECB does.
        byte[] d = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) enc.getPrivate()).getD());
        SM4Engine sm4 = new SM4Engine();
        sm4.init(true, new KeyParameter(sm4Key));
        sm4.processBlock(d, 0, d, 0);
        sm4.processBlock(d, 16, d, 16);
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(spki), new SecureRandom()));
        // In C1C3C2 mode the 16-byte key encrypts to 113 bytes. Bytes 0..64 are C1 (0x04 then
        // 32-byte x and y), 65..96 are the 32-byte C3, and 97..112 are the 16-byte C2.
        byte[] cipher = sm2.processBlock(sm4Key, 0, 16);
        byte[] q = ((ECPublicKeyParameters) enc.getPublic()).getQ().getEncoded(false);
        // The layout is little-endian. The ints 1, SGD_SM4_ECB and 256 fill bytes 0..12. Each
        // 32-byte value sits in the second half of a 64-byte field, so the positions skip 32 zero
        // bytes each time. The encrypted d goes at 44, then 256 at 76, public x at 112 and y at
        // 176 (skipping q's 0x04), C1 x at 240, C1 y and C3 from 304, length 16 at 368 and C2 at
        // 372, ending at 388.
        ByteBuffer blob = ByteBuffer.allocate(388).order(ByteOrder.LITTLE_ENDIAN);
        blob.putInt(1).putInt(AlgorithmConstants.SGD_SM4_ECB).putInt(256).position(44);
        blob.put(d).putInt(256).position(112);
        blob.put(q, 1, 32).position(176);
        blob.put(q, 33, 32).position(240);
        blob.put(cipher, 1, 32).position(304);
        blob.put(cipher, 33, 64).putInt(16).put(cipher, 97, 16);
        assertEquals(0, device.importEncKey(container(), "h", blob.array(), 388));

        // The same C1C3C2 engine encrypts "sealed" (6 bytes) under the imported public key. Only a
        // correct import lets the device decrypt it with key "h".
        sm2.init(true, new ParametersWithRandom(enc.getPublic(), new SecureRandom()));
        byte[] secret = sm2.processBlock("sealed".getBytes(), 0, 6);
        byte[] plain = new byte[64];
        Integer plainLen = 300;
        assertEquals(0, device.decrypt(container(), "h", false, secret, secret.length, plain, plainLen));
        assertEquals("sealed", new String(plain, 0, plainLen));
    }
}
