package com.renlelio.mkey.sof.asymmetric;

/**
 * 带密码调用的非对称加密句柄
 */
public interface AsymmetricWithPin {
}
