package com.symetor.cpc.utils;

import com.renlelio.eseal.util.LogUtil;

/**
 * The app shell's name for the e-seal SDK's logger.
 */
public class LogHelper {

    public static void e(String tag, String msg) {
        LogUtil.log(tag, msg);
    }
}
