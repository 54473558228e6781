/*
 * Single-method listener; an implementer gets one ESResultVo per call to
 * signWithHwResultVoCallBack.
 */
package com.renlelio.eseal.interfaces;

import com.renlelio.eseal.bean.ESResultVo;

public interface ESSignWithHwCallBack {
    /**
     * 手写签名返回
     *
     * @param esResultVo
     */
    void signWithHwResultVoCallBack(ESResultVo esResultVo);
}
