package com.symetor.cpc;

import android.os.Bundle;

/**
 * The portal's bank account page, started by WebAppInterface.bankCollect for request 4. The page talks to the
 * app through its own "Login" bridge and closes itself with bankFinish(status), which returns result 30 with
 * "responseStatus".
 */
public class BankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.addJavascriptInterface(new WebAppInterface(this), "Login");
        loadPage("wxapp/appBank");
    }
}
