package com.renlelio.mkey.sof.pkcs;

/**
 * 带密码调用的PKCS7句柄
 */
public interface PKCS7WithPin {
}
