package com.velnotra.platform.jump.analysis;

/**
 * 自定义请求回调接口
 */

public interface ICustom {

    //url
    String getURL();

    //编码
    String encode(String stringRaw);
}
