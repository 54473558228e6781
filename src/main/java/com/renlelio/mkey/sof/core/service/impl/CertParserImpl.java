/*
 * Reads certificates with Bouncy Castle into CertInfo and builds the public key structures sent to
 * the certificate server. Every byte input is read through first, which takes the first DER object
 * of a buffer, and each public method catches all exceptions and returns null. For a type 2
 * structure, buildPublicKeyBlob turns the subject string into an X500Name and hands a DeviceSigner
 * to the PKCS#10 builder; the builder writes the request body into the signer's stream and then
 * asks for the signature, which the signer gets by digesting and signing that body on the device
 * through DeviceApi.
 */
package com.renlelio.mkey.sof.core.service.impl;

import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.core.service.api.CertParser;
import com.renlelio.mkey.sof.core.service.api.DeviceApi;
import com.renlelio.mkey.sof.entity.CertDN;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.utils.Base64Util;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * X.509 certificates read into CertInfo (dates yyyyMMddHHmmss in local time, serial in upper-case
 * hex, publicKey the Base64 DER SubjectPublicKeyInfo), and the public key structures sent to the
 * certificate server: type 1 the SubjectPublicKeyInfo, type 2 a PKCS#10 request signed by the
 * container's sign key through the device (SM3withSM2 for an SM2 key, SHA256withRSA for RSA).
 */
public class CertParserImpl implements CertParser {

    /**
     * Used only by DeviceSigner, for the digest and signature calls that build a type 2 request.
     */
    private final DeviceApi deviceApi;

    public CertParserImpl(DeviceApi deviceApi) {
        this.deviceApi = deviceApi;
    }

    /** The first DER object of the first len bytes (all when len is null); callers pass whole buffers. */
    private static ASN1Primitive first(byte[] data, Integer len) throws IOException {
        // A len longer than data pads the copy with zeros and a negative one throws; only the
        // first object is read, so any trailing bytes are ignored.
        return new ASN1InputStream(len == null ? data : Arrays.copyOf(data, len)).readObject();
    }

    @Override
    public CertInfo parseCert(byte[] cert) {
        try {
            // Any parse failure, including bytes that are not a certificate, ends in the catch
            // below and gives null.
            X509CertificateHolder holder = new X509CertificateHolder(Certificate.getInstance(first(cert, null)));
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            CertInfo info = new CertInfo();
            info.setSubject(dn(holder.getSubject()));
            info.setIssuer(dn(holder.getIssuer()));
            info.setSubjectCN(info.getSubject().getCommonName());
            info.setVersion(String.valueOf(holder.getVersionNumber()));
            // The serial is hex without leading zeros, e.g. serial 255 gives "FF" and 4096 gives
            // "1000".
            info.setSerial(holder.getSerialNumber().toString(16).toUpperCase(Locale.US));
            // Dates use the default time zone of the device, not UTC.
            info.setStartDate(format.format(holder.getNotBefore()));
            info.setEndDate(format.format(holder.getNotAfter()));
            info.setPublicKey(Base64Util.encode(holder.getSubjectPublicKeyInfo().getEncoded()));
            info.setSignAlg(new DefaultAlgorithmNameFinder().getAlgorithmName(holder.getSignatureAlgorithm()));
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** commonName is the CN attribute, CN the country (see CertDN). */
    private static CertDN dn(X500Name name) {
        CertDN dn = new CertDN();
        dn.setCommonName(value(name, BCStyle.CN));
        dn.setOU(value(name, BCStyle.OU));
        dn.setOrg(value(name, BCStyle.O));
        dn.setL(value(name, BCStyle.L));
        dn.setS(value(name, BCStyle.ST));
        dn.setCN(value(name, BCStyle.C));
        dn.setEmail(value(name, BCStyle.E));
        return dn;
    }

    private static String value(X500Name name, ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        // Only the first RDN of the type is used, and only its first attribute, so a second CN or
        // OU in the name is ignored.
        return rdns.length == 0 ? null : text(rdns[0].getFirst().getValue());
    }

    private static String text(ASN1Encodable value) {
        // Bit strings also implement ASN1String; they are excluded so that only character strings
        // come back as text and anything else gives null.
        return value instanceof ASN1String && !(value instanceof ASN1BitString) ? ((ASN1String) value).getString() : null;
    }

    /** A string-valued extension as text, any other value as the Base64 of its DER; null when absent. */
    @Override
    public String getExtInfo(byte[] cert, Integer certLen, String oid) {
        try {
            // certLen trims the buffer before parsing, so a buffer larger than the certificate can
            // be passed with the real length.
            Extension extension = new X509CertificateHolder(Certificate.getInstance(first(cert, certLen)))
                    .getExtension(new ASN1ObjectIdentifier(oid));
            if (extension == null) {
                return null;
            }
            byte[] value = extension.getExtnValue().getOctets();
            // The extension octets are parsed as DER again; octets that are not valid DER throw,
            // and the whole call then gives null.
            String text = text(first(value, null));
            // A non-string value such as a sequence comes back as the Base64 of the raw extension
            // octets, not of the parsed object.
            return text != null ? text : Base64Util.encode(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Type 1: the SubjectPublicKeyInfo of pubKey. Type 2: a PKCS#10 request for pubKey with the
     * subject ("attribute,value;" pairs such as "commonName,Li;countryName,CN;", or a plain common
     * name) signed by the container's sign key. pubKey is a SubjectPublicKeyInfo whether it comes
     * from a certificate or from key generation, and its own type picks the signature; asyAlg and
     * pubKeyFromCert change nothing. Other types, and failures, give null.
     */
    @Override
    public String buildPublicKeyBlob(Long containerHandle, String pinHash, int pubKeyBlobType, byte[] pubKey,
            Integer pubKeyLen, String subject, int asyAlg, int pubKeyFromCert) {
        try {
            // Parsed before the type is checked, so an unreadable key gives null even for an
            // unsupported type.
            SubjectPublicKeyInfo key = SubjectPublicKeyInfo.getInstance(first(pubKey, pubKeyLen));
            if (pubKeyBlobType == 1) {
                return Base64Util.encode(key.getEncoded());
            }
            if (pubKeyBlobType != 2) {
                return null;
            }
            // The signer is made for each request because it collects the request body in its own
            // stream.
            return Base64Util.encode(new PKCS10CertificationRequestBuilder(subject(subject), key)
                    .build(new DeviceSigner(containerHandle, pinHash, key)).getEncoded());
        } catch (Exception e) {
            return null;
        }
    }

    private static X500Name subject(String subject) {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        // A string without a comma is used whole as the common name; a plain name that contains a
        // comma is read as pairs instead.
        if (subject != null && !subject.contains(",")) {
            builder.addRDN(BCStyle.CN, subject);
        } else if (subject != null) {
            // Example: "commonName,Li;countryName,CN;" splits into "commonName,Li" and
            // "countryName,CN" (split drops the trailing empty piece), giving CN=Li then C=CN in
            // that order.
            for (String pair : subject.split(";")) {
                int comma = pair.indexOf(',');
                // A piece with no comma, or one that starts with a comma, is skipped; the value
                // after the first comma is kept untrimmed and may contain further commas.
                if (comma > 0) {
                    String name = pair.substring(0, comma).trim().toLowerCase(Locale.US);
                    // Long attribute names are mapped to their short forms; any other name goes to
                    // attrNameToOID as given, and a name it does not know throws, so
                    // buildPublicKeyBlob returns null.
                    builder.addRDN(BCStyle.INSTANCE.attrNameToOID(switch (name) {
                        case "commonname" -> "cn";
                        case "organizationalunitname" -> "ou";
                        case "organizationname" -> "o";
                        case "localityname" -> "l";
                        case "stateorprovincename" -> "st";
                        case "countryname" -> "c";
                        default -> name;
                    }), pair.substring(comma + 1));
                }
            }
        }
        return builder.build();
    }

    /** Signs what the request builder writes: digest and signature by the device, with the container's sign key. */
    private final class DeviceSigner implements ContentSigner {
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();
        private final Long containerHandle;
        private final String pinHash;
        private final byte[] publicKey;
        private final boolean sm2;

        DeviceSigner(Long containerHandle, String pinHash, SubjectPublicKeyInfo key) throws IOException {
            this.containerHandle = containerHandle;
            this.pinHash = pinHash;
            this.publicKey = key.getEncoded();
            // Any EC public key takes the SM2 path; every other key type is signed as RSA.
            this.sm2 = X9ObjectIdentifiers.id_ecPublicKey.equals(key.getAlgorithm().getAlgorithm());
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {
            // RSA carries explicit NULL parameters in the algorithm identifier, while the SM2
            // identifier has none.
            return sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3)
                    : new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        }

        @Override
        public OutputStream getOutputStream() {
            // The builder writes the DER request body here before it calls getSignature, so the
            // stream holds the whole body at that point.
            return data;
        }

        @Override
        public byte[] getSignature() {
            Long hashHandle = Long.valueOf(0x1000);
            byte[] hash = new byte[64];
            Integer hashLen = Integer.valueOf(0x1000);
            byte[] signature = new byte[1024];
            Integer signatureLen = Integer.valueOf(0x1000);
            byte[] input = data.toByteArray();
            // For SM2 the public key is passed to the digest setup; for SHA-256 no key is given,
            // and no user id is passed in either case.
            int result = deviceApi.initDigest(sm2 ? AlgorithmConstants.SGD_SM3 : AlgorithmConstants.SGD_SHA256,
                    sm2 ? publicKey : null, publicKey.length, null, 0, hashHandle);
            if (result == 0) {
                result = deviceApi.hashData(hashHandle, input, input.length, hash, hashLen);
                // The hash is closed whenever initDigest succeeded, even if hashData failed.
                deviceApi.closeHash(hashHandle);
            }
            if (result == 0) {
                result = sm2 ? deviceApi.signSm2(containerHandle, pinHash, hash, hashLen, signature, signatureLen)
                        : deviceApi.signRsa(containerHandle, pinHash, hash, hashLen, signature, signatureLen);
            }
            if (result != 0) {
                // Caught in buildPublicKeyBlob, which then returns null; the code is shown in hex,
                // e.g. 255 becomes "ff".
                throw new IllegalStateException("device signature failed: " + Integer.toHexString(result));
            }
            // The returned signature is cut or zero-padded to signatureLen bytes.
            return Arrays.copyOf(signature, signatureLen);
        }
    }
}
