/*
 * Stand-in for the cloud authentication SDK's controller
 * (com.symetor.cloudauthentication.controller.CloudAuthenticationController): ID card OCR and face liveness
 * on the camera, a device that is not rebuilt. Only the members the app calls. Its capture screen has no camera:
 * it closes at once with RESULT_CANCELED. An ID card result is taken as it comes; a face capture that did not end
 * with RESULT_OK fails (ScanBankCardActivityResult throws, as MainActivity's request 3 expects of a failed check).
 */
package com.symetor.cloudauthentication.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CloudAuthenticationController {
    private static final CloudAuthenticationController INSTANCE = new CloudAuthenticationController();

    public static CloudAuthenticationController getInstance() {
        return INSTANCE;
    }

    /** No OCR service here, so there is nothing to set up. */
    public void initOcr(Context context, String appId) {
    }

    /** Opens the ID card capture for the request code (quality in percent, side 1 = the front). */
    public void startScanIDCardActivity(Context context, int requestCode, int quality, int side) {
        ((Activity) context).startActivityForResult(new Intent(context, ScanActivity.class), requestCode);
    }

    /** Opens the face liveness capture for the request code. */
    public void startLivenessActivity(Context context, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, ScanActivity.class), requestCode);
    }

    public void ScanIDCardActivityResult(int resultCode, Intent data) {
    }

    public void ScanBankCardActivityResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            throw new IllegalStateException("face check not passed: " + resultCode);
        }
    }

    /** The capture screen: no camera here, so nothing is captured. */
    public static class ScanActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
