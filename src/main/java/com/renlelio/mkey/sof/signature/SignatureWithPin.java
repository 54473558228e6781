package com.renlelio.mkey.sof.signature;

/**
 * 带密码调用的签名句柄
 */
public interface SignatureWithPin {
}
