package com.renlelio.eseal.interfaces;

import com.renlelio.eseal.bean.ESResultVo;

/**
 * 电子签章返回
 */
public interface ESResultVoCallBack {

    /**
     * 电子签章返回
     *
     * @param esResultVo
     */
    void esResultVoCallBack(ESResultVo esResultVo);
}
