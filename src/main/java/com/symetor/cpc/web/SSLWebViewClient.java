package com.symetor.cpc.web;

import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

/**
 * Lets the pages load from the server whose certificate is the app's pinned one (assets/ccb.cer), also where
 * the system does not trust it; any other certificate error stops the load.
 */
public class SSLWebViewClient extends WebViewClient {
    private final Context context;

    public SSLWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        byte[] presented = SslCertificate.saveState(error.getCertificate()).getByteArray("x509-certificate");
        try (InputStream in = context.getAssets().open("ccb.cer")) {
            byte[] pinned = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
            if (Arrays.equals(pinned, presented)) {
                handler.proceed();
                return;
            }
        } catch (Exception e) {
            Log.e("SSLWebViewClient", e.toString());
        }
        handler.cancel();
    }
}
