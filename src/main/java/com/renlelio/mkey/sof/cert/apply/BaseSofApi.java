package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.core.service.impl.Pkcs7ApiImpl;
import com.renlelio.mkey.sof.entity.AsymdencryptResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.PriKeyDecryptCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;

import java.nio.charset.StandardCharsets;

/**
 * 私钥解密：decrypts Base64 data (RSA PKCS#1 v1.5 or SM2 C1C3C2) with the private key of the
 * container that the PKCS7 handle names (Pkcs7ApiImpl.setContainer), its encryption key else its
 * sign key; the content is answered as UTF-8 text, or null.
 */
public class BaseSofApi {

    public void finalize() {
    }

    public String priKeyDecrypt(String pin, String encryptData) {
        String pinHash = BaseSignApi.checkPin(pin);
        return pinHash == null ? null : decrypt(pinHash, encryptData);
    }

    /** Asks the user for the PIN; the content comes in AsymdencryptResultVo.getPlainData(). */
    public void priKeyDecryptAsync(String encryptData, PriKeyDecryptCallBack callBack) {
        SofSingleton.getInstance().getDeviceInfoStore().checkPin(report(encryptData, callBack));
    }

    public String priKeyDecryptByAlias(String pin, String encryptData) {
        return priKeyDecrypt(pin, encryptData);
    }

    /** As priKeyDecryptAsync with the cached PIN. */
    public void priKeyDecryptByAliasAsync(String encryptData, PriKeyDecryptCallBack callBack) {
        SofSingleton.getInstance().getDeviceInfoStore().checkCachedPin(report(encryptData, callBack));
    }

    private CheckPinResultCallBack report(final String encryptData, final PriKeyDecryptCallBack callBack) {
        return new CheckPinResultCallBack() {
            @Override
            public void checkPinResultCallBack(Context context, PinResultVo pinResult) {
                AsymdencryptResultVo result = new AsymdencryptResultVo();
                result.setResultCode(pinResult.getResultCode());
                result.setResultDesc(pinResult.getResultDesc());
                if (pinResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                    String plain = decrypt(pinResult.getSetPin(), encryptData);
                    ResultCodeConstant code = plain == null ? ResultCodeConstant.SAR_IN_DATA_ERR : ResultCodeConstant.SAR_OK;
                    result.setResultCode(code.getResultCode());
                    result.setResultDesc(code.getResultDesc());
                    result.setPlainData(plain);
                }
                callBack.priKeyDecryptCallBack(result);
            }
        };
    }

    /** The UTF-8 content of the Base64 data decrypted with the container's key; null if it cannot be. */
    String decrypt(String pinHash, String encryptData) {
        byte[] plain = ((Pkcs7ApiImpl) SofSingleton.getInstance().getPkcs7Api()).decrypt(pinHash, decode(encryptData));
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] decode(String base64) {
        try {
            return Base64Util.decode(base64);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
