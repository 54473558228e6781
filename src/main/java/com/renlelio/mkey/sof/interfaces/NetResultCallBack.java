/*
 * Two-way outcome of a platform call; both success and failure receive a NetResultVo.
 */
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.NetResultVo;

/**
 * 证书平台接口结果回调
 */
public interface NetResultCallBack {

	void getSuccessResult(NetResultVo netResultVo);

	void getFailureResult(NetResultVo netResultVo);
}
