package com.symetor.cpc.appupdate.config;

import android.support.v4.content.FileProvider;

/**
 * Serves the downloaded update to the installer under the authority the update is given (the package name);
 * a class of its own because the app's FileProvider holds the other authority.
 */
public class ApkFileProvider extends FileProvider {
}
