package com.renlelio.eseal.util;

public class LogUtil {


    // Logging is disabled; messages are discarded.
    public static int log(String tag, String msg) {
        return 6;
    }

}
