package com.renlelio.mkey.sof.interfaces;

/**
 * 忘记 PIN 结果回调
 */
public interface ForgetPinResultCallBack {
}
