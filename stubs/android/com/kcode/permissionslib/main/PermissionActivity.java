/*
 * Stand-in for the permissions library's invisible asking screen (com.kcode.permissionslib.main). It asks for
 * the permissions (after showing the rationale where the system advises it), reports to the pending callback and
 * closes.
 */
package com.kcode.permissionslib.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionActivity extends Activity {
    static final String PERMISSIONS = "permissions";
    static final String RATIONALE = "rationale";
    static OnRequestPermissionsCallBack pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] permissions = getIntent().getStringArrayExtra(PERMISSIONS);
        String rationale = getIntent().getStringExtra(RATIONALE);
        boolean explain = false;
        for (String permission : permissions) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (explain && rationale != null) {
            new AlertDialog.Builder(this).setMessage(rationale).setCancelable(false)
                    .setPositiveButton("确定", (d, w) -> ActivityCompat.requestPermissions(this, permissions, 1)).show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnRequestPermissionsCallBack callBack = pending;
        pending = null;
        finish();
        for (String permission : getIntent().getStringArrayExtra(PERMISSIONS)) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                callBack.onDenied(permission);
                return;
            }
        }
        callBack.onGrant();
    }
}
