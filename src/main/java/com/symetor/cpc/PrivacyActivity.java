package com.symetor.cpc;

import android.content.Intent;
import android.os.Bundle;

import com.symetor.cpc.utils.LoginUtils;

/**
 * The launcher. Until the user has agreed, it shows the portal's privacy page with the "Login" bridge, whose
 * isAgreePrivacy records the consent and calls inToMain; once agreed it goes on to MainActivity at once.
 */
public class PrivacyActivity extends BaseActivity {
    public static PrivacyActivity privacyActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        privacyActivity = this;
        LoginUtils.init(this);
        if ("false".equals(LoginUtils.readLocationValue("isFirstOpen"))) {
            inToMain();
            return;
        }
        webView.addJavascriptInterface(new WebAppInterface(this), "Login");
        loadPage("wxapp/appPrivacy");
    }

    public void inToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
