/*
 * Callback that receives a NetResultVo through one method on success and another on failure.
 */
package com.renlelio.eseal.net;

import com.renlelio.eseal.bean.NetResultVo;

/**
 * SDK的RESULT结果返回
 */
public interface ResultCallback {
	
	public void getSuccessResult(NetResultVo netResultVo);
	
	public void getFailureResult(NetResultVo netResultVo);

	
}
