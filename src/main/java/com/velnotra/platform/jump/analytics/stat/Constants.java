package com.velnotra.platform.jump.analytics.stat;

/**
 * The analytics SDK's settings, written by StatisticsReporterConfig.
 */
public class Constants {
    // 自动flush的时间间隔, ms
    public static int FLUSH_INTERVAL = 15 * 1000;
    // 本地事件的最大条数
    public static int MAX_LOCAL_SIZE = 1000;
    // session间隔, ms
    public static int SESSION_EXCEED = 30 * 1000;
    // 一次上传的最大尺寸, B
    public static int UPLOAD_LIMIT_SIZE = 50 * 1024;
}
