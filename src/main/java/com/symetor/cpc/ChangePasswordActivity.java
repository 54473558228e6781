package com.symetor.cpc;

import android.os.Bundle;

/**
 * The portal's account page (password change, deregistration), started by WebAppInterface.logoff for
 * request 5; when it closes MainActivity tells its page (changePassword()).
 */
public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage("wxapp/appChangePassword");
    }
}
