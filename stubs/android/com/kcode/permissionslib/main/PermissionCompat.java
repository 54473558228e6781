/*
 * Stand-in for the permissions library's request (com.kcode.permissionslib.main.PermissionCompat), which no
 * registry serves. Only the members WebAppInterface.requestPer calls. request() calls onGrant at once when all
 * permissions are granted; otherwise it asks the user through PermissionActivity and reports the answer.
 */
package com.kcode.permissionslib.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionCompat {
    private final Context context;
    private final String[] permissions;
    private final String rationale;
    private final OnRequestPermissionsCallBack callBack;

    private PermissionCompat(Builder builder) {
        context = builder.context;
        permissions = builder.permissions;
        rationale = builder.rationale;
        callBack = builder.callBack;
    }

    public void request() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionActivity.pending = callBack;
                context.startActivity(new Intent(context, PermissionActivity.class)
                        .putExtra(PermissionActivity.PERMISSIONS, permissions)
                        .putExtra(PermissionActivity.RATIONALE, rationale)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        callBack.onGrant();
    }

    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];
        private String rationale;
        private OnRequestPermissionsCallBack callBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /** The explanation shown before asking again for a permission that the user refused before. */
        public Builder addPermissionRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionCompat build() {
            return new PermissionCompat(this);
        }
    }
}
