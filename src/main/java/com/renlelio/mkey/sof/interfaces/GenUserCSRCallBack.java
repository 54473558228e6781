/*
 * Receives the generated personal CSR and application number as GenCSRResultVo.
 */
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.GenCSRResultVo;

/**
 * 个人 CSR 生成结果回调
 */
public interface GenUserCSRCallBack {

	void genUserCSRCallBack(GenCSRResultVo resultVo);
}
