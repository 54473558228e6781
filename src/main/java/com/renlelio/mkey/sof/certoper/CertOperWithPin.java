package com.renlelio.mkey.sof.certoper;

/**
 * 带密码调用的证书操作句柄
 */
public interface CertOperWithPin {
}
