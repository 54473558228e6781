/*
 * Stand-in for the permissions library's callback (com.kcode.permissionslib.main), which no registry serves.
 */
package com.kcode.permissionslib.main;

public interface OnRequestPermissionsCallBack {
    /** Every permission asked for is granted. */
    void onGrant();

    /** The user refused this permission. */
    void onDenied(String deniedPermission);
}
