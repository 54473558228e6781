package com.renlelio.eseal.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;

/**
 * Listener for key-library results. ESMKeyServiceImpl keeps it in one static field, so the
 * listener set last receives every result.
 */
public interface MKeyInterfaces {

    /***
     * 初始化功能返回数据
     * @param resultVo 返回参数
     */
    void MKeyInitCallBack(ResultVo resultVo);

    /**
     * 申请证书返回
     * @param resultVo 返回参数
     */
    void MKeyApplyCallBack(ApplyCertResultVo resultVo);

    /**
     * 签名返回
     * @param resultVo
     */
    void MKeySignDataCallBack(SignResultVo resultVo);
}
