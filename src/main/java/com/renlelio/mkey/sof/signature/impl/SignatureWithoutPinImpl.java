/*
 * Signs bytes by loading a fixed set of container, key and algorithm values into the supplied
 * SignApi on every call. Each signature therefore uses the values given at construction, whatever
 * SignApi held before. setContext must come before signDataWithByte: it stores the Context and
 * initialises SignApi with it, and that same Context is later cast to SignDataCallBack to receive
 * the result.
 */
package com.renlelio.mkey.sof.signature.impl;

import android.content.Context;

import com.renlelio.mkey.sof.api.SignApi;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;

/**
 * 无密码调用的签名实现类：每次签名前把容器参数交给 SignApi，再用缓存的PIN签名（P1）。
 * The Context passed to setContext receives the result, so it must implement SignDataCallBack.
 */
public class SignatureWithoutPinImpl implements SignatureWithoutPin {

    private final SignApi signApi;
    private final String sessionId;
    private final String appName;
    private final String account;
    private final Long appHandle;
    private final String containerName;
    private final Long keyHandle;
    private final String asyAlgName;
    private final String signAlgName;
    /**
     * The only mutable field; it is null until setContext runs.
     */
    private Context context;

    /** The arguments are those of SignApi.signWithParams, in its order. */
    public SignatureWithoutPinImpl(SignApi signApi, String sessionId, String appName, String account, Long appHandle,
            String containerName, Long keyHandle, String asyAlgName, String signAlgName) {
        this.signApi = signApi;
        this.sessionId = sessionId;
        this.appName = appName;
        this.account = account;
        this.appHandle = appHandle;
        this.containerName = containerName;
        this.keyHandle = keyHandle;
        this.asyAlgName = asyAlgName;
        this.signAlgName = signAlgName;
    }

    @Override
    public SignatureWithoutPin setContext(Context context) {
        this.context = context;
        signApi.init(context);
        return this;
    }

    @Override
    public void signDataWithByte(byte[] data) {
        // These values are re-applied on every call, before the raw-bytes signature starts, so the
        // asynchronous sign runs against this instance's container and key.
        signApi.signWithParams(sessionId, appName, account, appHandle, containerName, keyHandle, asyAlgName, signAlgName);
        // The cast throws ClassCastException when the stored Context does not implement
        // SignDataCallBack.
        signApi.signRawBytesAsync(data, (SignDataCallBack) context);
    }
}
