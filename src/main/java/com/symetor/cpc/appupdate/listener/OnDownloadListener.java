package com.symetor.cpc.appupdate.listener;

import java.io.File;

/**
 * The course of an update download (called on the main thread).
 */
public interface OnDownloadListener {
    void start();

    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error(Exception e);
}
