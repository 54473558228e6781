/*
 * Stand-in for Tencent's X5 engine downloader (com.tencent.smtt.sdk.TbsDownloader). No X5 engine can be had
 * here, so there is never one to download.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {
    public static final boolean DOWNLOAD_OVERSEA_TBS = false;

    public static boolean needDownload(Context context, boolean oversea) {
        return false;
    }

    public static void startDownload(Context context) {
    }
}
