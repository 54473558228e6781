/*
 * Single-method listener through which a caller receives one ESResultVo.
 */
package com.renlelio.eseal.interfaces;

import com.renlelio.eseal.bean.ESResultVo;

public interface ESFaceCallBack {
    void callBack(ESResultVo esResultVo);
}
