/*
 * Wraps a signature the device has already made into Base64 DER CMS signed data, and reads such
 * data back. pack gives the generator a ContentSigner that ignores the bytes fed to it and returns
 * the given signature. The output is therefore only valid if the device signed exactly the UTF-8
 * bytes of data. parseAttached checks the signature against the embedded certificate before
 * returning its items, while parseDetached returns them unchecked because the content is absent.
 */
package com.renlelio.mkey.sof.core.service.impl;

import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.core.service.api.SignPacker;
import com.renlelio.mkey.sof.entity.P7SignDataInfo;
import com.renlelio.mkey.sof.utils.Base64Util;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

/**
 * PKCS#7 (CMS) signed data around a signature the device made over the data itself (no signed
 * attributes), with the signer's certificate. Standard CMS content types; SM2 signs as
 * SM3withSM2 (1.2.156.10197.1.501, digest SM3), RSA as rsaEncryption with the digest named in
 * the PKCS#1 signature (SHA-1 or SHA-256). The data is the UTF-8 bytes of the string.
 */
public class SignPackerImpl implements SignPacker {

    @Override
    public String packAttachedSignature(byte[] signature, Integer signatureLen, byte[] cert, String data, Integer signAlg) {
        // signatureLen trims a device buffer to the bytes actually written, e.g. 72 bytes written
        // into a 128-byte array gives copyOf(signature, 72); null keeps the whole array.
        return pack(signatureLen == null ? signature : Arrays.copyOf(signature, signatureLen), cert, data, signAlg, true);
    }

    @Override
    public String packDetachedSignature(byte[] signature, byte[] cert, String data, Integer signAlg) {
        return pack(signature, cert, data, signAlg, false);
    }

    private static String pack(byte[] signature, byte[] cert, String data, Integer signAlg, boolean attached) {
        try {
            // The holder supplies both the RSA public key below and the issuer and serial number
            // written into the SignerInfo.
            X509CertificateHolder holder = new X509CertificateHolder(cert);
            AlgorithmIdentifier signatureAlg;
            AlgorithmIdentifier digestAlg;
            // Only the SM2 and RSA constants are handled; a null or any other signAlg yields null
            // without building anything.
            if (signAlg != null && signAlg == AlgorithmConstants.SGD_SM2_1) {
                signatureAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
                digestAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm3);
            } else if (signAlg != null && signAlg == AlgorithmConstants.SGD_RSA) {
                PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());
                // Initialising for decryption with the public key runs the PKCS#1 v1.5 check.
                // processBlock recovers the DigestInfo the device signed, and it throws if the
                // signature was not made by this certificate's key.
                rsa.init(false, PublicKeyFactory.createKey(holder.getSubjectPublicKeyInfo()));
                signatureAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
                // The digest algorithm is read from the signature rather than passed in: with a
                // 2048-bit key the 256-byte signature opens to a 51-byte DigestInfo (a 19-byte
                // SHA-256 header plus a 32-byte hash), which gives the SHA-256 identifier.
                digestAlg = DigestInfo.getInstance(rsa.processBlock(signature, 0, signature.length)).getAlgorithmId();
            } else {
                return null;
            }
            ContentSigner signer = new ContentSigner() {
                @Override
                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    return signatureAlg;
                }

                @Override
                public OutputStream getOutputStream() {
                    // A fresh stream on each call swallows whatever the generator writes, because
                    // the signature is not computed here.
                    return new ByteArrayOutputStream();
                }

                @Override
                public byte[] getSignature() {
                    return signature;
                }
            };
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            // Direct signature leaves out signed attributes, so the stored signature stands over
            // the content itself; setContentDigest fixes the digest algorithm written into the
            // SignerInfo.
            generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider())
                    .setDirectSignature(true).setContentDigest(digestAlg).build(signer, holder));
            generator.addCertificate(holder);
            // When attached is true the content goes inside the structure. When it is false only
            // the signature and certificate remain, and the verifier must supply the data.
            return Base64Util.encode(generator.generate(
                    new CMSProcessableByteArray(data.getBytes(StandardCharsets.UTF_8)), attached).getEncoded());
        } catch (Exception e) {
            return null;
        }
    }

    /** The signature, content and certificate (Base64) once the signature verifies over the content; else null. */
    @Override
    public P7SignDataInfo parseAttached(byte[] signedData) {
        return parse(signedData, true);
    }

    /** The signature and certificate (Base64) of signed data; the caller verifies them over its data. */
    @Override
    public P7SignDataInfo parseDetached(byte[] signedData) {
        return parse(signedData, false);
    }

    @SuppressWarnings("unchecked")
    private static P7SignDataInfo parse(byte[] signedData, boolean attached) {
        try {
            CMSSignedData cms = new CMSSignedData(signedData);
            Collection<SignerInformation> signers = cms.getSignerInfos().getSigners();
            // Exactly one signer is accepted. For attached parsing the content must also be
            // present, since it is both verified and returned.
            if (signers.size() != 1 || (attached && cms.getSignedContent() == null)) {
                return null;
            }
            SignerInformation signer = signers.iterator().next();
            // Certificates are matched to the signer identifier and the first match is taken; data
            // without its signer's certificate gives null.
            Collection<X509CertificateHolder> certs = cms.getCertificates().getMatches(signer.getSID());
            if (certs.isEmpty()) {
                return null;
            }
            X509CertificateHolder cert = certs.iterator().next();
            // Checks the signature over the encapsulated content with the matched certificate's
            // key; both a false result and a thrown verification error give null.
            if (attached && !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(Pkcs7ApiImpl.BC).build(cert))) {
                return null;
            }
            P7SignDataInfo info = new P7SignDataInfo();
            info.setSignBlob(Base64Util.encode(signer.getSignature()));
            info.setCert(Base64Util.encode(cert.getEncoded()));
            if (attached) {
                // The content is returned Base64 encoded, so callers decode it to get the original
                // bytes.
                info.setPlainData(Base64Util.encode((byte[]) cms.getSignedContent().getContent()));
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
