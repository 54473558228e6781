package com.symetor.stubs.start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the WebView's browser engine under Robolectric (named in src/test/resources/robolectric.properties,
 * so every test and the start command have it). Robolectric runs no page; this plays what the engine does around
 * it: a page load succeeds (the clients hear it start, reach 100% and finish), and a javascript: URL runs in the
 * loaded page, which stays the WebView's page (getUrl), and is kept for the page's side to read (scripts).
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {
    private final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && url.startsWith("javascript:")) {
            synchronized (scripts) {
                scripts.add(url);
            }
            return;
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, additionalHttpHeaders);
    }

    /** The javascript: URLs that ran since the last call, in order. */
    public List<String> scripts() {
        synchronized (scripts) {
            List<String> ran = new ArrayList<>(scripts);
            scripts.clear();
            return ran;
        }
    }
}
