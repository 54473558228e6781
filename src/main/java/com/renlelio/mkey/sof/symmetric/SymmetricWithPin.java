package com.renlelio.mkey.sof.symmetric;

/**
 * 带密码调用的对称加密句柄
 */
public interface SymmetricWithPin {
}
