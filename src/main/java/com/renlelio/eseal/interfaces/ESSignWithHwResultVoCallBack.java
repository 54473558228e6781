/*
 * Two signWithHwResultVo overloads each pass a Context, together with either one
 * ESSignWithHwResultVo or a list of ESSignBitmapInfo; an implementer must supply both.
 */
package com.renlelio.eseal.interfaces;

import android.content.Context;

import com.renlelio.eseal.bean.ESSignBitmapInfo;
import com.renlelio.eseal.bean.ESSignWithHwResultVo;

import java.util.List;

public interface ESSignWithHwResultVoCallBack {
    /**
     * 手写签名返回界面信息
     *
     * @param context              界面对象
     * @param esSignWithHwResultVo 返回信息(一次返回)
     */
    void signWithHwResultVo(Context context, ESSignWithHwResultVo esSignWithHwResultVo);

    void signWithHwResultVo(Context context, List<ESSignBitmapInfo> esSignBitmapInfos);
}
