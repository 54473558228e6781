package com.renlelio.mkey.sof.utils.network.okutils.okhttp3;

/**
 * The call a failed request reports: the okhttp3 call that failed.
 */
public class Call {

    private final okhttp3.Call call;

    public Call(okhttp3.Call call) {
        this.call = call;
    }
}
