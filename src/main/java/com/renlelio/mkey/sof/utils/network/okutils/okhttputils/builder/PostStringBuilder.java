/*
 * Collects a tag, url and body text through chained setters. build then turns them into an okhttp
 * POST wrapped in a RequestCall.
 */
package com.renlelio.mkey.sof.utils.network.okutils.okhttputils.builder;

import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a POST with a string body; no content gives an empty body.
 */
public class PostStringBuilder {

    private static final MediaType TEXT_PLAIN = MediaType.get("text/plain;charset=utf-8");

    private Object tag;
    private String url;
    /**
     * Starts empty, so a builder that never calls content still sends a zero-length body.
     */
    private String content = "";

    public PostStringBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        // build uses url exactly as set; nothing here gives it a default value.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(content, TEXT_PLAIN));
        // The tag is attached only when one was set, so untagged requests carry no tag object.
        if (tag != null) {
            builder.tag(tag);
        }
        return new RequestCall(builder.build());
    }
}
