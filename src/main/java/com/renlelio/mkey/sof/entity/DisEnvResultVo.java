package com.renlelio.mkey.sof.entity;

/**
 * 解数字信封结果
 */
public class DisEnvResultVo extends ResultVo {

}
