/*
 * Exposes the base class's envelope-decryption operations unchanged. The synchronous decrypt
 * methods return whatever the super call returns. The two asynchronous methods pass the base class
 * a fresh DisEnvDataCallBack that forwards each DisEnvResultVo to the caller's callback as is.
 */
package com.renlelio.mkey.sof.cert.apply;

import com.renlelio.mkey.sof.entity.DisEnvResultVo;
import com.renlelio.mkey.sof.interfaces.DisEnvDataCallBack;

public class DisEnvApiImpl extends BaseSignApi {
    @Override
    public void disEnvelopeAsync(String base64String, final DisEnvDataCallBack callBack) {
        super.disEnvelopeAsync(base64String, new DisEnvDataCallBack() {

            @Override
            public void disEnvDataCallBack(DisEnvResultVo resultVo) {
                // The caller's callback is touched only here, so a null callBack fails when the
                // result is delivered, not when disEnvelopeAsync is called.
                callBack.disEnvDataCallBack(resultVo);
            }
        });
    }

    @Override
    public String decryptEnvelope(String base64String, String pin) {
        return super.decryptEnvelope(base64String, pin);
    }

    @Override
    public void disEnvelopeByAlias(String base64String, final DisEnvDataCallBack callBack) {
        super.disEnvelopeByAlias(base64String, new DisEnvDataCallBack() {

            @Override
            public void disEnvDataCallBack(DisEnvResultVo resultVo) {
                callBack.disEnvDataCallBack(resultVo);
            }
        });
    }

    @Override
    public String decryptEnvelopeWithKey(String pin,String cryptedSymmetricKey, String envelope) {
        return super.decryptEnvelopeWithKey(pin,cryptedSymmetricKey, envelope);
    }

    @Override
    public String decryptEnvelopeSegment(String pin, int offset, int length) {
        return super.decryptEnvelopeSegment(pin, offset, length);
    }
}
