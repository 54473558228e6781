package com.renlelio.mkey.sof.symmetric;

/**
 * 无密码调用的对称加密句柄
 */
public interface SymmetricWithoutPin {
}
