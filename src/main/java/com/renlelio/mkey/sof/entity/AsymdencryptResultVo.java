package com.renlelio.mkey.sof.entity;

/**
 * 私钥解密结果
 */
public class AsymdencryptResultVo extends ResultVo {

}
