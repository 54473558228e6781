package com.renlelio.eseal.service;

import android.content.Context;

import com.renlelio.mkey.sof.entity.ResultVo;

public interface MKeyOperator {

    /**
     * 获取证书
     */
    String  getUserCert();

    /**
     * 删除密钥
     * @param context 上下文
     *                true:成功
     *                false:失败
     */
    boolean deleteKey(Context context);

    /**
     * 清除内存中的密码
     * @param key
     */
    boolean clearPinCache(String key);

    /**
     * Returns the key library's last error. It is used to build a failure result when a library
     * instance could not be created.
     */
    ResultVo getLastError();
}
