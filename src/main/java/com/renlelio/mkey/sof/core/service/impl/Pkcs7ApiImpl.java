package com.renlelio.mkey.sof.core.service.impl;

import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.core.service.api.DeviceApi;
import com.renlelio.mkey.sof.core.service.api.Pkcs7Api;
import com.renlelio.mkey.sof.entity.DisEnvResultVo;
import com.renlelio.mkey.sof.entity.P7SignDataInfo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.DisEnvDataCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.function.Function;

import javax.crypto.spec.SecretKeySpec;

/**
 * PKCS#7 (CMS) enveloped data: made for a recipient certificate (SM2 key transport with SM3 or
 * RSA PKCS#1 v1.5, content in SM4-CBC), opened with the private keys of the container set by
 * setContainer, through the device; and the items of signed data.
 */
public class Pkcs7ApiImpl implements Pkcs7Api {

    static final Provider BC = new BouncyCastleProvider();

    private final DeviceApi deviceApi;
    private final DeviceInfoStore pinStore;
    private Long appHandle;
    private String containerName;

    public Pkcs7ApiImpl(DeviceApi deviceApi, DeviceInfoStore pinStore) {
        this.deviceApi = deviceApi;
        this.pinStore = pinStore;
    }

    /** The container whose encryption key (else sign key) opens envelopes. */
    public void setContainer(Long appHandle, String containerName) {
        this.appHandle = appHandle;
        this.containerName = containerName;
    }

    /**
     * Envelopes the UTF-8 bytes of data for the Base64 DER certificate certInfo; Base64 DER, or
     * null when certInfo is no certificate. An envelope has no digest: digestAlg is not used.
     */
    @Override
    public String envData(String data, String certInfo, String digestAlg) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                    .generateCertificate(new ByteArrayInputStream(Base64Util.decode(certInfo)));
            CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
            generator.addRecipientInfoGenerator(cert.getPublicKey() instanceof ECPublicKey
                    ? new JceKeyTransRecipientInfoGenerator(cert, new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt_with_sm3)).setProvider(BC)
                    : new JceKeyTransRecipientInfoGenerator(cert).setProvider(BC));
            return Base64Util.encode(generator.generate(new CMSProcessableByteArray(data.getBytes(StandardCharsets.UTF_8)),
                    new JceCMSContentEncryptorBuilder(CMSAlgorithm.SM4_CBC).setProvider(BC).build()).getEncoded());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One item of the Base64 signed data, in Base64: the content when isData is 1, else the
     * signer's certificate when selfCert is 1, else the signature. Null when the data is not
     * signed data or (with content) its signature fails.
     */
    @Override
    public String getP7SignDataInfo(String signData, int selfCert, int isData) {
        P7SignDataInfo info;
        try {
            byte[] der = Base64Util.decode(signData);
            SignPackerImpl packer = new SignPackerImpl();
            info = new CMSSignedData(der).getSignedContent() != null ? packer.parseAttached(der) : packer.parseDetached(der);
        } catch (Exception e) {
            return null;
        }
        return info == null ? null : isData == 1 ? info.getPlainData() : selfCert == 1 ? info.getCert() : info.getSignBlob();
    }

    /** Asks for the PIN (DeviceInfoStore.checkPin), then opens the envelope. */
    @Override
    public void disEnvData(final String envData, final DisEnvDataCallBack callBack) {
        pinStore.checkPin((context, pinResult) -> callBack.disEnvDataCallBack(disEnv(envData, pinResult)));
    }

    /** As disEnvData with the cached PIN (DeviceInfoStore.checkCachedPin). */
    @Override
    public void disEnvDataByAlias(final String envData, final DisEnvDataCallBack callBack) {
        pinStore.checkCachedPin((context, pinResult) -> callBack.disEnvDataCallBack(disEnv(envData, pinResult)));
    }

    private DisEnvResultVo disEnv(String envData, PinResultVo pinResult) {
        DisEnvResultVo result = new DisEnvResultVo();
        if (pinResult.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
            result.setResultCode(pinResult.getResultCode());
            result.setResultDesc(pinResult.getResultDesc());
            return result;
        }
        String plain = openEnvelope(envData, pinResult.getSetPin());
        ResultCodeConstant code = plain == null ? ResultCodeConstant.SAR_IN_DATA_ERR : ResultCodeConstant.SAR_OK;
        result.setResultCode(code.getResultCode());
        result.setResultDesc(code.getResultDesc());
        result.setPlainData(plain);
        return result;
    }

    /** The content (UTF-8) of the Base64 envelope, opened with the container's keys; null if it cannot be. */
    public String openEnvelope(String envData, String pinHash) {
        try {
            byte[] plain = open(Base64Util.decode(envData), encryptedKey -> decrypt(pinHash, encryptedKey));
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** data decrypted with the container's encryption key, else its sign key; null if neither opens it. */
    public byte[] decrypt(String pinHash, byte[] data) {
        Long container = Long.valueOf(0x1000);
        if (data == null || deviceApi.openContainer(appHandle, containerName, container) != 0) {
            return null;
        }
        for (boolean sign : new boolean[]{false, true}) {
            byte[] plain = new byte[data.length];
            Integer plainLen = Integer.valueOf(0x1000);
            if (deviceApi.decrypt(container, pinHash, sign, data, data.length, plain, plainLen) == 0) {
                return java.util.Arrays.copyOf(plain, plainLen);
            }
        }
        return null;
    }

    /** Opens CMS enveloped data: unwrap turns a recipient's encrypted content key into the key, or null. */
    public static byte[] open(byte[] envelope, Function<byte[], byte[]> unwrap) throws CMSException {
        for (RecipientInformation recipient : new CMSEnvelopedData(envelope).getRecipientInfos().getRecipients()) {
            try {
                return recipient.getContent(new JceKeyTransEnvelopedRecipient(null) {
                    @Override
                    protected Key extractSecretKey(AlgorithmIdentifier keyAlg, AlgorithmIdentifier contentAlg, byte[] encryptedKey)
                            throws CMSException {
                        byte[] key = unwrap.apply(encryptedKey);
                        if (key == null) {
                            throw new CMSException("the content key does not open");
                        }
                        return new SecretKeySpec(key, contentAlg.getAlgorithm().getId());
                    }
                }.setProvider(BC));
            } catch (CMSException e) {
                // the next recipient
            }
        }
        return null;
    }
}
