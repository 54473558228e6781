package com.renlelio.mkey.sof.utils.network.okutils.okhttp3;

/**
 * The request a callback is told about: the okhttp3 request that is sent.
 */
public class Request {

    private final okhttp3.Request request;

    public Request(okhttp3.Request request) {
        this.request = request;
    }
}
