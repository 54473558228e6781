package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.core.service.impl.Pkcs7ApiImpl;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.DisEnvDataCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;

import java.nio.charset.StandardCharsets;

/**
 * 解数字信封：opens PKCS#7 enveloped data (Base64) with the keys of the container that the
 * PKCS7 handle names (Pkcs7ApiImpl.setContainer). The synchronous forms check the PIN passed and
 * answer the content (UTF-8), or null.
 */
public class BaseSignApi {

    private final Pkcs7ApiImpl pkcs7Api = (Pkcs7ApiImpl) SofSingleton.getInstance().getPkcs7Api();
    /** The last envelope given, for decryptEnvelopeSegment. */
    private String envelope;

    /** Asks the user for the PIN; the content comes in DisEnvResultVo.getPlainData(). */
    public void disEnvelopeAsync(String base64String, DisEnvDataCallBack callBack) {
        envelope = base64String;
        pkcs7Api.disEnvData(base64String, callBack);
    }

    /** As disEnvelopeAsync with the cached PIN. */
    public void disEnvelopeByAlias(String base64String, DisEnvDataCallBack callBack) {
        envelope = base64String;
        pkcs7Api.disEnvDataByAlias(base64String, callBack);
    }

    public String decryptEnvelope(String base64String, String pin) {
        envelope = base64String;
        String pinHash = checkPin(pin);
        return pinHash == null ? null : pkcs7Api.openEnvelope(base64String, pinHash);
    }

    /**
     * Opens the envelope with the content key given encrypted for the container's key
     * (Base64) instead of the one in its recipient information.
     */
    public String decryptEnvelopeWithKey(String pin, String cryptedSymmetricKey, String envelope) {
        this.envelope = envelope;
        String pinHash = checkPin(pin);
        if (pinHash == null) {
            return null;
        }
        try {
            final byte[] contentKey = pkcs7Api.decrypt(pinHash, Base64Util.decode(cryptedSymmetricKey));
            byte[] plain = contentKey == null ? null : Pkcs7ApiImpl.open(Base64Util.decode(envelope), encrypted -> contentKey);
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** length characters from offset of the content of the last envelope given; null out of range. */
    public String decryptEnvelopeSegment(String pin, int offset, int length) {
        String content = envelope == null ? null : decryptEnvelope(envelope, pin);
        if (content == null || offset < 0 || length < 0 || offset + length > content.length()) {
            return null;
        }
        return content.substring(offset, offset + length);
    }

    /** The PIN hash when pin is right, else null. */
    static String checkPin(String pin) {
        PinResultVo result = SofSingleton.getInstance().getDeviceInfoStore().verifyPin(pin, 0);
        return result.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode() ? result.getSetPin() : null;
    }
}
