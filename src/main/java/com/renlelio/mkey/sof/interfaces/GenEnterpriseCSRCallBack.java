/*
 * Receives the generated enterprise CSR and application number as GenCSRResultVo.
 */
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.GenCSRResultVo;

/**
 * 企业 CSR 生成结果回调
 */
public interface GenEnterpriseCSRCallBack {

	void genEnterpriseCSRCallBack(GenCSRResultVo resultVo);
}
