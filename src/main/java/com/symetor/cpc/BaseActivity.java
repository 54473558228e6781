package com.symetor.cpc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.symetor.cloudauthentication.controller.CloudAuthenticationController;
import com.symetor.cpc.safe.AtyModule;
import com.symetor.cpc.utils.LoginUtils;
import com.symetor.cpc.web.SSLWebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's screens: each has a WebView (created in onCreate, before the subclass's own code), and the OCR /
 * face controller that MainActivity sets. Leaving a screen schedules the background warning, which the next
 * screen of the app cancels when it comes up (AtyModule), so it shows only when the app goes to the back.
 */
public class BaseActivity extends FragmentActivity {
    protected WebView webView;
    protected CloudAuthenticationController controller;
    /** The last face check's result: "image", the photo as Base64 text (bytes). */
    private final Map<String, Object> authData = new HashMap<>();
    /** The last handwritten signature: "image", the PNG as Base64 text (bytes). */
    private final Map<String, Object> expertSignData = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AtyModule.getInstance().removeNotify();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AtyModule.getInstance().delayNotify(this);
    }

    /**
     * Keeps the results of the face check (request 3) and of the handwriting pad (request 7).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 3 && data.getByteArrayExtra("image") != null) {
            authData.put("image", data.getByteArrayExtra("image"));
        } else if (requestCode == 7 && data.getStringExtra("Handwrite_PNGData") != null) {
            expertSignData.put("image", data.getStringExtra("Handwrite_PNGData").getBytes());
        }
    }

    /**
     * Shows the WebView full screen with a page of the portal (rootUrl + PAGE_URL_PREFIRX + page, with the
     * user's token as MainActivity passes it).
     */
    protected void loadPage(String page) {
        LoginUtils.init(this);
        String token = LoginUtils.getUser(this).get("TOKEN");
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new SSLWebViewClient(this));
        webView.loadUrl(LoginUtils.readLocationValue("rootUrl") + LoginUtils.readLocationValue("PAGE_URL_PREFIRX")
                + page + (token == null ? "" : "?token=" + token));
    }

    public WebView getWebView() {
        return webView;
    }

    public Map<String, Object> getAuthData() {
        return authData;
    }

    public Map<String, Object> getExpertSignData() {
        return expertSignData;
    }

    public CloudAuthenticationController getController() {
        return controller;
    }
}
