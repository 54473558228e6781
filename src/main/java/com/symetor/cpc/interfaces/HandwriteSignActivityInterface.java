/*
 * Callback contract through which the signing screen reports a failed or a successful signature
 * result to its caller.
 */
package com.symetor.cpc.interfaces;

import com.symetor.cpc.sdkresultvo.ElectronicSignResult;

/**签名页面回调接口
 */
public interface HandwriteSignActivityInterface {

	public void callBackFail(ElectronicSignResult vo);
	public void callBackSucess(ElectronicSignResult vo);
}
